package xyz.oblafen.phywiz.calc.handlers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A class containing methods for formatting numbers and equations.
 */
public abstract class NumberFormatter {

    /* HTML formatters */

    /**
     * Converts an exponential HTML equation into a formatted HTML equation with superscript.
     */
    public static String exponentToHtml(String unformatted) {
        // Null and strings without "E" pass through unchanged. The first "E" splits mantissa from
        // exponent, so "1.5E-3" becomes "1.5 &times; 10" with "-3" in superscript.
        if (unformatted == null || !unformatted.contains("E")) return unformatted;
        return unformatted.substring(0, unformatted.indexOf("E"))
                + " &times; 10"
                + superscriptHtml(unformatted.substring(unformatted.indexOf("E") + 1));
    }

    /**
     * Converts a double into an HTML string.
     */
    public static String doubleToHtml(double number) {
        // Zero returns "0" rather than the "0.0" that String.valueOf gives. -0.0 also equals 0d
        // and ends here.
        if (number == 0d) return "0";
        return exponentToHtml(String.valueOf(number));
    }

    /**
     * Converts an html string containing LaTeX encoding into HTML.
     */
    public static String latexToHtml(String latex) {
        String unformatted = latex;

        // This pass turns each backslash command into an HTML entity before the "_" and "^" passes
        // run. A space anywhere after the backslash ends the name and is consumed, so "\alpha x"
        // becomes "&alpha;x". Failing that, "_" or "^" ends it and is kept.
        while (unformatted.contains("\\")) {
            String startString;
            String endString;

            // A string under three characters that still has a backslash comes back with its first
            // character dropped, so "\a" gives "a".
            if (unformatted.length() < 3) { // Too short to convert
                return unformatted.substring(1);
            }

            int startIndex = unformatted.indexOf("\\");
            if (start(unformatted, startIndex).contains(" ")) {
                int endIndex = start(unformatted, startIndex).indexOf(" ") + startIndex;
                startString = unformatted.substring(0, startIndex) + "&" + unformatted.substring(startIndex + 1, endIndex);
                endString = unformatted.substring(endIndex + 1);
                unformatted = startString + ";" + endString;
            } else if (start(unformatted, startIndex).contains("_")) {
                int endIndex = start(unformatted, startIndex).indexOf("_") + startIndex;
                startString = unformatted.substring(0, startIndex) + "&" + unformatted.substring(startIndex + 1, endIndex);
                endString = unformatted.substring(endIndex);
                unformatted = startString + ";" + endString;
            } else if (start(unformatted, startIndex).contains("^")) {
                int endIndex = start(unformatted, startIndex).indexOf("^") + startIndex;
                startString = unformatted.substring(0, startIndex) + "&" + unformatted.substring(startIndex + 1, endIndex);
                endString = unformatted.substring(endIndex);
                unformatted = startString + ";" + endString;
            } else {
                startString = unformatted.substring(0, startIndex) + "&" + unformatted.substring(startIndex + 1);
                endString = "";
                unformatted = startString + ";" + endString;
            }
        }

        // The text after the marker is wrapped up to the next space, which is consumed, or to the
        // end. Each round removes one marker, so the loop ends.
        while (unformatted.contains("_")) {
            int startIndex = unformatted.indexOf("_");
            String startString;
            String endString;

            if (start(unformatted, startIndex).contains(" ")) {
                int endIndex = start(unformatted, startIndex).indexOf(" ") + startIndex;
                startString = unformatted.substring(0, startIndex)
                        + subscriptHtml(unformatted.substring(startIndex + 1, endIndex));
                endString = unformatted.substring(endIndex + 1);
                unformatted = startString + endString;
            } else {
                startString = unformatted.substring(0, startIndex)
                        + subscriptHtml(unformatted.substring(startIndex + 1));
                endString = "";
                unformatted = startString + endString;
            }
        }

        while (unformatted.contains("^")) {
            int startIndex = unformatted.indexOf("^");
            String startString;
            String endString;

            if (start(unformatted, startIndex).contains(" ")) { // Exponent ends at a space
                int endIndex = start(unformatted, startIndex).indexOf(" ") + startIndex;
                startString = unformatted.substring(0, startIndex)
                        + superscriptHtml(unformatted.substring(startIndex + 1, endIndex));
                endString = unformatted.substring(endIndex + 1);
                unformatted = startString + endString;
            } else { // There is no space after the exponent
                startString = unformatted.substring(0, startIndex)
                        + superscriptHtml(unformatted.substring(startIndex + 1));
                endString = "";
                unformatted = startString + endString;
            }
        }

        // Braces are only removed at the end, so "x^{2}" gives x with "2" in superscript.
        return unformatted.replace("{", "").replace("}", "");
    }

    private static String subscriptHtml(String subscript) {
        return "<sub><small><small><b>" + subscript + "</b></small></small></sub>";
    }

    private static String superscriptHtml(String superscript) {
        return "<sup><small><small><b>" + superscript + "</b></small></small></sup>";
    }

    /* LaTeX formatters */

    /**
     * Converts an exponential LaTeX equation into a formatted LaTeX equation with superscript.
     */
    public static String exponentToLatex(String unformatted) {
        if (unformatted == null || !unformatted.contains("E")) return unformatted;
        return unformatted.substring(0, unformatted.indexOf("E"))
                + " \\times 10^{"
                + unformatted.substring(unformatted.indexOf("E") + 1)
                + "}";
    }

    /**
     * Converts a double into a LaTeX string.
     */
    public static String doubleToLatex(double number) {
        // Zero is not special-cased here, so 0.0 gives "0.0".
        return exponentToLatex(Double.toString(number));
    }

    /* Common number formatter */

    /**
     * Formats a double with a pattern chosen by its order of magnitude.
     */
    public static String formatDouble(double value) {
        // log10(0) is negative infinity, which would cast to Integer.MIN_VALUE and reach the
        // scientific pattern.
        if (value == 0d) return "0";

        // The cast truncates toward zero: 1500 gives 3, 0.5 gives 0 and 0.05 gives -1. Case 0
        // therefore spans roughly 0.1 to 10.
        int digits = (int) Math.log10(Math.abs(value));
        String pattern;
        switch (digits) {
            case 3:
                pattern = "####";
                break;
            case 2:
                pattern = "000.#";
                break;
            case 1:
                pattern = "0.0#";
                break;
            case 0:
                // Negatives in this band keep two decimals: 0.5 gives "0.5", but -0.5 gives
                // "-0.50".
                if (value > 0) {
                    pattern = "0.0##";
                } else {
                    pattern = "0.00##";
                }
                break;
            case -1:
                pattern = "0.####";
                break;
            default:
                // Anything else goes scientific. For example, 0.001 gives "1.0E-3", which the
                // exponent converters split at "E".
                pattern = "0.0##E0";
        }
        // US symbols keep "." as the decimal separator whatever the device language.
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
    }

    /* Utils */

    private static String start(String str, int index) {
        return str.substring(index);
    }
}
