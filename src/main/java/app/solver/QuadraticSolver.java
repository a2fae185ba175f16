package app.solver;

import java.util.Arrays;
import java.util.List;

public class QuadraticSolver {
    private double quadraticCoeff = 1.0d;
    private double linearCoeff = 1.0d;
    private double constantTerm;

    public QuadraticSolver(String expression, double rhs) {
        // Splits on + and * except after e or E. "2*pow(x,2)+3*x" gives ["2","pow(x,2)","3","x"],
        // and the term just before a power of x is its coefficient, default 1.
        List<String> terms = Arrays.asList(expression.split("(?<=[^eE])[+*]"));
        int pos = terms.indexOf("pow(x,2)");
        int xpos = terms.indexOf("x");
        // A coefficient is the term right before its power of x
        if (pos > 0 && pos - 1 != xpos) {
            this.quadraticCoeff = EquationSolver.evaluate(terms.get(pos - 1));
        }
        if (xpos > 0 && xpos - 1 != pos) {
            this.linearCoeff = EquationSolver.evaluate(terms.get(xpos - 1));
        }
        // Moves the right side across, giving a·x²+b·x−rhs = 0.
        this.constantTerm = rhs * -1.0d;
    }

    public double solveRoot() {
        // Returns only the + root of the quadratic formula. A negative discriminant gives NaN.
        return ((-this.linearCoeff) + Math.sqrt((this.linearCoeff * this.linearCoeff) - ((this.quadraticCoeff * 4.0d) * this.constantTerm))) / (this.quadraticCoeff * 2.0d);
    }
}
