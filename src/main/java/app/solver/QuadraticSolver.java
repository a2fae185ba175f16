package app.solver;

public class QuadraticSolver {
    private double quadraticCoeff;
    private double linearCoeff;
    private double constantTerm;

    public QuadraticSolver(String expression, double rhs) {
        // Splits into signed terms at each + or - after a digit, x or ')', not an exponent's sign.
        // "1.0*x-0.5*2.0*pow(x,2)+3.0" gives "1.0*x", "-0.5*2.0*pow(x,2)" and "+3.0". A term's
        // coefficient is the term evaluated with its power of x, or x, taken as 1.
        for (String term : expression.split("(?<=[\\dx)])(?=[+\\-])")) {
            if (term.contains("pow(x,2)")) {
                this.quadraticCoeff += EquationSolver.evaluate(term.replace("pow(x,2)", "1"));
            } else if (term.contains("x")) {
                this.linearCoeff += EquationSolver.evaluate(term.replace("x", "1"));
            } else {
                this.constantTerm += EquationSolver.evaluate(term);
            }
        }
        // Moves the right side across, giving a·x²+b·x+c−rhs = 0.
        this.constantTerm -= rhs;
    }

    public double solveRoot() {
        // Returns only the + root of the quadratic formula. A negative discriminant gives NaN.
        return ((-this.linearCoeff) + Math.sqrt((this.linearCoeff * this.linearCoeff) - ((this.quadraticCoeff * 4.0d) * this.constantTerm))) / (this.quadraticCoeff * 2.0d);
    }
}
