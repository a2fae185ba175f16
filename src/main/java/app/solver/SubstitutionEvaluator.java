package app.solver;

import android.util.Log;

import java.util.List;

/**
 * Applies the inverse of each substituted operation to the value, outermost first, turning f(x) =
 * v into x.
 */
public class SubstitutionEvaluator {
    private List terms;
    private String term;
    private double accumulator;

    SubstitutionEvaluator(List terms, double rhs) {
        this.terms = terms;
        this.accumulator = rhs;
    }

    /**
     * For "x+c" or "c+x", subtracts c, the first part that is not x.
     */
    private void subtractTerm() {
        for (String s : this.term.split("\\+")) {
            if (!s.equals("x")) {
                this.accumulator -= Double.valueOf(s).doubleValue();
                return;
            }
        }
    }

    /**
     * For "x/c" the result is v·c, and for "c/x" it is c/v.
     */
    private void applyDivision() {
        String[] operands = this.term.split("/");
        if (operands[0].equals("x")) {
            this.accumulator *= Double.valueOf(operands[1]).doubleValue();
        } else {
            this.accumulator = Double.valueOf(operands[0]).doubleValue() / this.accumulator;
        }
    }

    /**
     * Each three-letter name is undone by its inverse, e.g. log by exp and rad by toDegrees.
     * Unknown names leave the value unchanged.
     */
    private void applyFunction() {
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

    private void divideByTerm() {
        // For "c*x" or "x*c", divides by c.
        for (String s : this.term.split("\\*")) {
            if (!s.equals("x")) {
                this.accumulator /= Double.valueOf(s).doubleValue();
                return;
            }
        }
    }

    /**
     * '*' and '/' are tested before '+' and '-', so "x*-2" counts as multiplication rather than
     * subtraction.
     */
    private void applyOperator() {
        if (this.term.contains("*")) {
            divideByTerm();
        } else if (this.term.contains("/")) {
            applyDivision();
        } else if (this.term.contains("+")) {
            subtractTerm();
        } else if (this.term.contains("-")) {
            addTerm();
        }
    }

    private void applyPowOrLog() {
        // "pow(x,n)" takes the n-th root. With a negative value, even n gives NaN and odd n
        // negates the root of the magnitude, e.g. pow(x,3) = -8 gives -2. "pow(b,x)" gives log
        // base b.
        String[] operands = this.term.substring(4, this.term.length() - 1).split(",");
        if (operands[0].equals("x")) {
            Double y = Double.valueOf(operands[1]);
            if (this.accumulator >= 0.0d || y.doubleValue() == 1.0d) {
                this.accumulator = Math.pow(this.accumulator, 1.0d / y.doubleValue());
            } else if (Double.valueOf(operands[1]).doubleValue() % 2.0d == 0.0d) {
                this.accumulator = Double.NaN;
            } else {
                this.accumulator = Math.pow(this.accumulator * -1.0d, 1.0d / y.doubleValue()) * -1.0d;
            }
        } else {
            this.accumulator = Math.log(this.accumulator) / Math.log(Double.valueOf(operands[0]).doubleValue());
        }
    }

    private void addTerm() {
        // For "x-c" the result is v+c, and for "c-x" it is c−v.
        String[] operands = this.term.split("-");
        if (operands[0].equals("x")) {
            this.accumulator += Double.valueOf(operands[1]).doubleValue();
        } else {
            this.accumulator = Double.valueOf(operands[0]).doubleValue() - this.accumulator;
        }
    }

    private boolean isFunction() {
        // A term counts as a function when its first three characters are letters, e.g. "sin(x)".
        return this.term.substring(0, 3).matches("[a-zA-Z]{3}");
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
