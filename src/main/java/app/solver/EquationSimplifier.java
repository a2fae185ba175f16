/*
 * Simplifies one side of an equation bracket group by bracket group. simplify evaluates text
 * without x outright; otherwise it drops one wrapping pair of brackets and scans characters,
 * tracking depth. Each time a top-level group closes, a fresh nested simplifier handles its
 * content and the result is spliced back, with the index moved so the scan goes on after it. For
 * example "(3+4)*x" becomes "7.0*x". The index, depth and group bounds are shared state across
 * scan, openParen, closeParen and simplifyGroup.
 */
package app.solver;

import android.util.Log;

public class EquationSimplifier {
    private int index = 0;
    /**
     * True only for a nested simplifier given a whole function call. It stops that call from being
     * widened again and lets calls with arguments pass unscanned.
     */
    private boolean inner = false;
    private int depth = 0;
    private int groupStart = 0;
    private int groupEnd = 0;
    private String expression;

    public EquationSimplifier(String expression) {
        this.expression = expression;
    }

    private boolean hasNoVariable() {
        return this.expression.indexOf('x') == -1;
    }

    private void scan() {
        while (hasMore()) {
            char c = currentChar();
            if (c == '(') {
                openParen();
            } else if (c == ')') {
                closeParen();
            }
            index++;
        }
    }

    private char currentChar() {
        return this.expression.charAt(this.index);
    }

    private String evaluateExpression() {
        return String.valueOf(EquationSolver.evaluate(this.expression));
    }

    private String groupContent() {
        return this.expression.substring(this.groupStart + 1, this.groupEnd);
    }

    /**
     * Tests only the first '(' and the first ')', so "(x+1)" is stripped but "(x+1)*(x+2)" is not,
     * because its first ')' is not last.
     */
    private boolean isParenthesized() {
        return this.expression.indexOf('(') == 0 && this.expression.indexOf(')') == this.expression.length() - 1;
    }

    private boolean hasMore() {
        return this.index < this.expression.length();
    }

    private boolean precededByFunctionName() {
        // Three lowercase letters just before the group's '(' mark a function call, as in "sin(".
        return this.groupStart >= 3 && this.expression.substring(this.groupStart - 3, this.groupStart).matches("[a-z]{3}");
    }

    private EquationSimplifier setInner(boolean enable) {
        this.inner = enable;
        return this;
    }

    private boolean atTopLevel() {
        return this.depth == 0;
    }

    private void closeParen() {
        this.depth--;
        if (atTopLevel()) {
            markGroupEnd();
            simplifyGroup();
        }
    }

    private void openParen() {
        if (atTopLevel()) {
            markGroupStart();
        }
        this.depth++;
    }

    private void stripOuterParens() {
        this.expression = this.expression.substring(1, this.expression.length() - 1);
    }

    private String replaceGroup(String replacement) {
        int start = this.groupStart + 1;
        int end = this.groupEnd;
        // A plain number drops the group's own brackets: replacing "3+4" in "(3+4)*x" with "7.0"
        // cuts from the '(' to past the ')'. Any other replacement keeps them.
        if (replacement.matches("[\\-]?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?") && start > 0 && end < this.expression.length() && this.expression.charAt(start - 1) == '(' && this.expression.charAt(end) == ')') {
            start--;
            end++;
        }
        return this.expression.substring(0, start) + replacement + this.expression.substring(end);
    }

    private void markGroupEnd() {
        this.groupEnd = this.index;
    }

    private void markGroupStart() {
        this.groupStart = this.index;
    }

    private void simplifyGroup() {
        // In "2*sin(x+1)" the group widens to "sin(x+1)". The nested simplifier then runs with
        // inner set, keeps "sin(" and ")", and simplifies only "x+1".
        boolean isFunctionCall = precededByFunctionName() && !this.inner;
        if (isFunctionCall) {
            // Widen the group to take in the three-letter function name and its brackets
            this.groupStart -= 4;
            this.groupEnd++;
        }
        String content = groupContent();
        String simplified = new EquationSimplifier(content).setInner(isFunctionCall).simplify();
        // The text from the closing bracket on keeps its length, so the scan resumes right after
        // the replacement, whether its brackets were kept or dropped.
        int tail = this.expression.length() - this.index;
        this.expression = replaceGroup(simplified);
        this.index = this.expression.length() - tail;
    }

    private boolean hasFunctionArgs() {
        // A function call with x and a comma, such as "pow(x,2)", is returned unscanned.
        return this.inner && this.expression.contains("x") && this.expression.contains(",");
    }

    public String simplify() {
        Log.d("EquationSolver", "Simplify this:\t\t\t\t" + this.expression);
        if (hasNoVariable()) {
            return evaluateExpression();
        }
        if (isParenthesized()) {
            stripOuterParens();
        }
        if (!hasFunctionArgs()) {
            scan();
        }
        return this.expression;
    }
}
