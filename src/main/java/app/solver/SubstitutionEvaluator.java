/*
 * Undoes the operations peeled off x, in list order, starting from the known value. evaluate sends
 * each term that starts with three letters to applyFunction and every other term to applyOperator.
 * Each one replaces the shared accumulator with the input that would have produced it. The list is
 * expected with the outermost operation first, as EquationSolver builds it.
 */
package app.solver;

import android.util.Log;

import java.util.List;

public class SubstitutionEvaluator {
    private List terms;
    private String term;
    private double accumulator;

    SubstitutionEvaluator(List terms, double rhs) {
        this.terms = terms;
        this.accumulator = rhs;
    }

    /**
     * For "x+c" or "c+x", subtracts c.
     */
    private void subtractTerm(double operand) {
        this.accumulator -= operand;
    }

    /**
     * "x/c = v" gives v·c, while "c/x = v" gives c/v: "6.0/x" with accumulator 2 gives 3.
     */
    private void applyDivision(boolean xFirst, double operand) {
        if (xFirst) {
            this.accumulator *= operand;
        } else {
            this.accumulator = operand / this.accumulator;
        }
    }

    private void applyFunction() {
        // Each name maps to its inverse. sin, cos and tan take their arc functions, log takes exp,
        // and rad and deg swap units; an unknown name leaves the accumulator unchanged.
        switch (this.term.substring(0, 3)) {
            case "sin":
                this.accumulator = Math.asin(this.accumulator);
                return;
            case "cos":
                this.accumulator = Math.acos(this.accumulator);
                return;
            case "tan":
                this.accumulator = Math.atan(this.accumulator);
                return;
            case "pow":
                applyPowOrLog();
                return;
            case "log":
                this.accumulator = Math.exp(this.accumulator);
                return;
            case "rad":
                this.accumulator = Math.toDegrees(this.accumulator);
                return;
            case "deg":
                this.accumulator = Math.toRadians(this.accumulator);
                return;
            default:
                return;
        }
    }

    /**
     * "c*x = v" gives v/c; a zero c gives an infinite or NaN double.
     */
    private void divideByTerm(double operand) {
        this.accumulator /= operand;
    }

    /**
     * The operator next to x is the one undone, and the rest of the term is its operand, so
     * "x*-2" counts as multiplication, "1/2*x" divides by 0.5 and "x-1.0E-5" adds 1.0E-5. "-x" has
     * no operand and negates. "(x)" has no operator and changes nothing.
     */
    private void applyOperator() {
        boolean xFirst = this.term.startsWith("x");
        // A term starting with x has its operator at the second character; otherwise the operator
        // sits just before the trailing x, as the '*' at index 3 of "2.0*x".
        int operatorIndex = xFirst ? 1 : this.term.length() - 2;
        char operator = this.term.charAt(operatorIndex);
        if ("*/+-".indexOf(operator) < 0) {
            return;
        }
        String operand = xFirst ? this.term.substring(2) : this.term.substring(0, operatorIndex);
        // The operand is empty only for "-x". It counts as 0 so that addTerm negates the value.
        double value = operand.isEmpty() ? 0.0d : EquationSolver.evaluate(operand);
        switch (operator) {
            case '*':
                divideByTerm(value);
                break;
            case '/':
                applyDivision(xFirst, value);
                break;
            case '+':
                subtractTerm(value);
                break;
            case '-':
                addTerm(xFirst, value);
                break;
            default:
                break;
        }
    }

    private void applyPowOrLog() {
        // Takes the text between "pow(" and the closing bracket and splits it at the comma:
        // "pow(x,3)" gives "x" and "3".
        String[] operands = this.term.substring(4, this.term.length() - 1).split(",");
        if (operands[0].equals("x")) {
            Double exponent = Double.valueOf(operands[1]);
            // A non-negative value, or an exponent of 1, takes the plain root: "pow(x,2)" with 9
            // gives 3. A negative value under an even exponent gives NaN, and under an odd one the
            // root of its magnitude is negated: "pow(x,3)" with -8 gives -2.
            if (this.accumulator >= 0.0d || exponent.doubleValue() == 1.0d) {
                this.accumulator = Math.pow(this.accumulator, 1.0d / exponent.doubleValue());
            } else if (Double.valueOf(operands[1]).doubleValue() % 2.0d == 0.0d) {
                this.accumulator = Double.NaN;
            } else {
                this.accumulator = Math.pow(this.accumulator * -1.0d, 1.0d / exponent.doubleValue()) * -1.0d;
            }
        } else {
            // When x is the exponent, the logarithm in the given base is taken: "pow(2,x)" with 8
            // gives ln 8 / ln 2 = 3.
            this.accumulator = Math.log(this.accumulator) / Math.log(Double.valueOf(operands[0]).doubleValue());
        }
    }

    private void addTerm(boolean xFirst, double operand) {
        // For "x-c" the result is v+c, for "c-x" it is c−v, and for "-x" (operand 0) it is −v.
        if (xFirst) {
            this.accumulator += operand;
        } else {
            this.accumulator = operand - this.accumulator;
        }
    }

    private boolean isFunction() {
        // A term counts as a function when it starts with three letters, e.g. "sin(x)".
        return this.term.matches("[a-zA-Z]{3}.*");
    }

    public double evaluate() {
        for (Object entry : this.terms) {
            this.term = (String) entry;
            Log.d("EquationSolver", "Evaluate substitute:\t\t" + this.term + " = " + this.accumulator);
            if (isFunction()) {
                applyFunction();
            } else {
                applyOperator();
            }
        }
        return this.accumulator;
    }
}
