/*
 * Solves an equation in one unknown x for a number. solve splits the formatted equation at '=',
 * evaluates the side without x and simplifies brackets on the other. It then either hands a side
 * with pow(x,2) and a second x to QuadraticSolver, or peels the operations around x off by
 * pattern, moves the remaining constant +/- terms across, and undoes the peeled operations with
 * SubstitutionEvaluator. Each step reads and rewrites the shared expression and value fields, so
 * their order matters.
 */
package app.solver;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evaluation.ExpressionEvaluator;
import format.EquationFormatter;
import net.sourceforge.jeval.EvaluationException;
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;

public class EquationSolver {
    // Matches a single operation applied directly to x, so it can be replaced by x and undone later.
    // Numbers multiplied or divided in a row before x count as one operand, as left-to-right order
    // reads them: "8.0/2.0*x" is (8.0/2.0)*x. A '-' after a digit, x or ')' subtracts, so it is no
    // sign of the operand: in "3.0-2.0*x" the term is "2.0*x".
    private static final Pattern termPattern = Pattern.compile("(?<=[^a-zA-Z]|^)(\\(x\\))|(x[*/][\\-]?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?)|((?:(?<![\\d.x)])-)?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?([*/]-?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?)*[*/]x)|(?<=[^*/])(x[+|\\-][\\-]?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?)|([\\-]?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?[+\\-]x)(?=[^*/])|(?<=[^\\d])(-x)|([a-zA-Z]{3}\\(x\\))|([a-zA-Z]{3}\\(x,[\\-]?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?\\))");
    private static ExpressionEvaluator evaluator = new ExpressionEvaluator();
    private String expression;
    private double value;
    private List substitutions;
    private String original;

    public EquationSolver(String equation) {
        this.original = EquationFormatter.format(equation);
    }

    private boolean hasAdditiveTerms() {
        return this.expression.contains("+") || this.expression.contains("-");
    }

    /**
     * On an evaluation error it logs, reports the exception and returns 0.0, so the caller cannot
     * tell a failure from a true zero.
     */
    public static double evaluate(String expr) {
        String normalized = normalizeSigns(expr);
        try {
            return evaluator.evaluate("eval(" + normalized + ")");
        } catch (EvaluationException e) {
            Log.e("EquationSolver", "Error evaluating:\t\t\t\t" + normalized);
            AnalyticsHandler.logException(e);
            return 0.0;
        }
    }

    private void shiftTerms() {
        // Starts from the known value and subtracts each term without x. For "x+3.0" with value
        // 7.0 this builds "7.0-(+3.0)", which gives 4.0. When the x term starts with '-', as in
        // "5.0-x" with value 2.0, the result -3.0 is negated to 3.0.
        StringBuilder sb = new StringBuilder(Double.toString(this.value));
        boolean xNegative = false;
        // Split before every + or - that follows a digit, x or ^
        String[] split = this.expression.split("(?<=[\\dx^])(?=[+\\-])");
        String xTerm = "";
        for (String str : split) {
            if (str.contains("x")) {
                if (str.startsWith("-")) {
                    xNegative = true;
                }
                xTerm = str;
            } else {
                sb.append("-(").append(str).append(")");
            }
        }
        Log.d("EquationSolver", "Shifted +/- terms:\t\t" + xTerm + " = " + sb);
        double result = evaluate(sb.toString());
        this.value = result;
        if (xNegative) {
            this.value = result * -1.0d;
        }
        Log.d("EquationSolver", "Evaluate terms:\t\t\t" + xTerm + " = " + this.value);
    }

    private void unwindSubstitutions() {
        this.value = new SubstitutionEvaluator(this.substitutions, this.value).evaluate();
    }

    private List substituteTerms() {
        // Each peeled term goes to the front of the list, so the last peeled, outermost operation
        // is undone first. "sin(2.0*x)" peels "2.0*x" and then "sin(x)", giving ["sin(x)",
        // "2.0*x"]: arcsine first, then division by 2.0.
        ArrayList terms = new ArrayList();
        while (!isIsolated()) {
            Matcher matcher = termPattern.matcher(this.expression);
            if (matcher.find()) {
                String group = matcher.group();
                // matcher.find() takes the leftmost match. In "2.0*x+3.0" that is "2.0*x", which
                // leaves "x+3.0" for shiftTerms.
                terms.add(0, group);
                this.expression = this.expression.replace(group, "x");
                Log.d("EquationSolver", "Substituted (" + group + "):\t\t" + this.expression + " = " + this.value);
            } else {
                Log.e("EquationSolver", "No match found, despite x not being on the first level:\t" + this.expression + " = " + this.value);
                return terms;
            }
        }
        return terms;
    }

    private double solveQuadratic() {
        return new QuadraticSolver(this.expression, this.value).solveRoot();
    }

    private boolean hasBrackets() {
        return this.expression.contains("(");
    }

    private boolean isQuadratic() {
        // Needs a second x after the first: "pow(x,2)+3.0*x" qualifies, but "pow(x,2)" alone is
        // peeled like any function.
        return this.expression.contains("pow(x,2)") && this.expression.substring(this.expression.indexOf("x") + 1).contains("x");
    }

    private void solveKnownSide() {
        // "2.0*x+3.0=7.0" keeps "2.0*x+3.0" as the expression with value 7.0; with x to the right
        // of '=' the sides swap. With no x at all, indexOf gives -1, so the left side is kept.
        String[] split = this.original.split("=");
        if (knownOnLeft()) {
            this.expression = split[0];
            this.value = evaluate(split[1]);
        } else {
            this.value = evaluate(split[0]);
            this.expression = split[1];
        }
        Log.d("EquationSolver", "Solve known side:\t\t" + this.expression + " = " + this.value);
    }

    private String simplifyBrackets() {
        return new EquationSimplifier(this.expression).simplify();
    }

    private static String normalizeSigns(String str) {
        // Collapses sign pairs until none is left, so "3--2" becomes "3+2" and "3+-2" becomes
        // "3-2". A later loop drops any '+' after an exponent mark: "1.0E+5" becomes "1.0E5".
        while (str.matches(".*[+\\-]{2}.*")) {
            str = str.replace("++", "+").replace("--", "+").replace("+-", "-").replace("-+", "-");
        }
        while (str.toLowerCase().contains("e+")) {
            str = str.replace("E+", "E").replace("e+", "e");
        }
        return str;
    }

    // True when x appears before '='
    private boolean knownOnLeft() {
        return this.original.indexOf('x') < this.original.indexOf('=');
    }

    private boolean xAtTopLevel() {
        // Counts bracket depth up to the first x only; depth 0 means x sits outside every bracket.
        int xIndex = this.expression.indexOf("x");
        int depth = 0;
        for (int i = 0; i < xIndex; i++) {
            if (this.expression.charAt(i) == '(') {
                depth++;
            } else if (this.expression.charAt(i) == ')') {
                depth--;
            }
        }
        return depth == 0;
    }

    private boolean isIsolated() {
        return this.expression.equals("x") || (xIsolatedInTerm() && xAtTopLevel());
    }

    private boolean xIsolatedInTerm() {
        int xIndex = this.expression.indexOf("x");
        int start = (xIndex == 0 ? 0 : xIndex - 1);
        // Checks the characters on each side of x: x counts as isolated only when each neighbour
        // is '+', '-' or the string's edge. "x+3.0" and "5.0-x" pass, but "3.0+x*2.0" fails.
        return this.expression.substring(start, xIndex == this.expression.length() - 1 ? this.expression.length() : xIndex + 2).matches("([+\\-]x[+\\-])|(\\Ax[+\\-])|([+\\-]x\\Z)");
    }

    public double solve() {
        Log.d("EquationSolver", "Equation is:\t\t\t\t" + this.original);
        solveKnownSide();
        if (hasBrackets()) {
            this.expression = simplifyBrackets();
        }
        Log.d("EquationSolver", "Solve brackets:\t\t\t" + this.expression + " = " + this.value);
        if (isQuadratic()) {
            Log.d("EquationSolver", "Solve quadratic:\t\t\t" + this.expression + " = " + this.value);
            return solveQuadratic();
        }
        this.substitutions = substituteTerms();
        if (hasAdditiveTerms()) {
            shiftTerms();
        }
        if (!this.substitutions.isEmpty()) {
            unwindSubstitutions();
        }
        return this.value;
    }
}
