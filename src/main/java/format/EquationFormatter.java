package format;

/**
 * Brings a calculate equation, its placeholders already replaced by numbers and x, into the form
 * that the solver's patterns read: no whitespace and no run of signs.
 */
public class EquationFormatter {

    /**
     * "x * -(-2.0)" gives "x*-(-2.0)" and "5.0--3.0=x" gives "5.0+3.0=x": "++" and "--" become
     * "+", "+-" and "-+" become "-". An exponent's sign ("1.0E-5") is never part of a run.
     */
    public static String format(String equation) {
        String formatted = equation.replaceAll("\\s+", "");
        while (formatted.matches(".*[+\\-]{2}.*")) {
            formatted = formatted.replace("++", "+").replace("--", "+").replace("+-", "-").replace("-+", "-");
        }
        return formatted;
    }
}
