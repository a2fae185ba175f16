package evaluation;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.jeval.Evaluator;
import net.sourceforge.jeval.function.Function;
import net.sourceforge.jeval.function.FunctionConstants;
import net.sourceforge.jeval.function.FunctionException;
import net.sourceforge.jeval.function.FunctionResult;
import net.sourceforge.jeval.EvaluationException;

/**
 * Evaluates the solver's expressions with JEval. JEval reads no E-notation with a signed exponent,
 * so such numbers, in the input and in the results of functions, are written out in full. Adds the
 * functions rad (degrees to radians) and deg (radians to degrees).
 */
public class ExpressionEvaluator {
    private static final Pattern SCIENTIFIC = Pattern.compile("(?<![A-Za-z])(\\d*\\.?\\d+)[eE]([\\-+]?\\d+)");
    private final Evaluator evaluator = new Evaluator();

    public ExpressionEvaluator() {
        for (String name : new String[]{"eval", "sin", "cos", "tan", "pow", "log"}) {
            Function function = evaluator.getFunction(name);
            evaluator.removeFunction(name);
            evaluator.putFunction(new PlainResult(name, function));
        }
        evaluator.putFunction(new PlainResult("rad", evaluator.getFunction("toRadians")));
        evaluator.putFunction(new PlainResult("deg", evaluator.getFunction("toDegrees")));
    }

    /**
     * "1.0E-5*2" gives "0.000010*2".
     */
    private static String plain(String expression) {
        Matcher matcher = SCIENTIFIC.matcher(expression);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, new BigDecimal(matcher.group()).toPlainString());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public double evaluate(String expression) throws EvaluationException {
        try {
            return evaluator.getNumberResult(plain(expression));
        } catch (EvaluationException | NumberFormatException e) {
            throw new EvaluationException(expression, e);
        }
    }

    /**
     * Runs a JEval function under another name and writes its number result without an exponent.
     */
    private static class PlainResult implements Function {
        private final String name;
        private final Function function;

        PlainResult(String name, Function function) {
            this.name = name;
            this.function = function;
        }

        public String getName() {
            return name;
        }

        public FunctionResult execute(Evaluator evaluator, String arguments) throws FunctionException {
            FunctionResult result = function.execute(evaluator, plain(arguments));
            if (result.getType() != FunctionConstants.FUNCTION_RESULT_TYPE_NUMERIC) {
                return result;
            }
            return new FunctionResult(plain(result.getResult()), FunctionConstants.FUNCTION_RESULT_TYPE_NUMERIC);
        }
    }
}
