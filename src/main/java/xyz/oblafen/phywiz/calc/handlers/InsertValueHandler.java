package xyz.oblafen.phywiz.calc.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * A keypad entry kept as two string parts, each with its own sign flag: the main value (index 0)
 * and the exponent (index 1). A loaded constant turns the entered number into a multiplier.
 */
public class InsertValueHandler implements Parcelable {
    public static final Parcelable.Creator<InsertValueHandler> CREATOR = new InsertValueHandlerCreator();

    /**
     * 0 edits the main value and 1 edits the exponent. Only while it is 1 is the exponent shown
     * and used.
     */
    private int activeIndex = 0;
    private String[] values = new String[]{"0", "0"};
    private boolean[] negative = new boolean[]{false, false};
    private boolean isConstant = false;
    private String constantSymbol;
    private double constantValue;

    /**
     * Default constructor to manipulate strings.
     */
    public InsertValueHandler() {
    }

    /**
     * Constructor to restore an entry handler.
     *
     * @param in The handler to restore from.
     */
    public InsertValueHandler(Parcel in) {
        activeIndex = in.readInt();
        // Fills the existing two-element arrays in place. The reads follow writeToParcel's order.
        in.readStringArray(values);
        in.readBooleanArray(negative);
        isConstant = in.readByte() != 0;
        // The symbol and value are in the parcel only when this flag is set.
        if (isConstant) {
            constantSymbol = in.readString();
            constantValue = in.readDouble();
        }
    }


    /**
     * Appends a digit to the main portion of the entry.
     *
     * @param digit the digit to add.
     */
    public void appendDigit(String digit) {
        // A lone "0" is replaced, so "0" then "5" gives "5", not "05". "0." is not "0", so digits
        // are appended to it.
        if (values[activeIndex].equals("0"))
            values[activeIndex] = digit;
        else values[activeIndex] += digit;
    }

    /**
     * Appends a decimal point to the active text box.
     */
    public void appendDecimalPoint() {
        // Check no decimal point exists, and ensure
        // that the active aren't in exponent operating
        if (!values[activeIndex].contains(".") &&
                !isExponentSelected()) {
            // Allows at most one point per part, and never one in the exponent.
            values[activeIndex] += ".";
        }
    }

    /**
     * Load an existing value as input for stored user entry.
     *
     * @param variable The existing value to load.
     */
    public void loadVariable(Variable variable) {
        String value = variable.getUserEnteredValue(); // check for stored user value first
        if (value == null)
            value = Double.toString(variable.getValue()); // transform from double to string
        // Double.toString can give e.g. "1.5E-7". That splits into main "1.5" and exponent "-7",
        // and the exponent becomes active.
        if (value.contains("E")) {
            // Split text if it has an exponent
            activeIndex = 1;
            values[0] = value.substring(0, value.indexOf("E"));
            values[1] = value.substring(value.indexOf("E") + 1);
        } else {
            // Set main value if not
            values[0] = value;
        }
        // Move leading minus signs into the sign flags: the display form "- 2.5" and
        // Double.toString's "-2.5" both carry one
        if (values[0].startsWith("-")) {
            negative[0] = true;
            values[0] = values[0].substring(values[0].startsWith("- ") ? 2 : 1);
        }
        // For example, "-7" becomes exponent "7" with its sign flag set.
        if (values[1].startsWith("-")) {
            negative[1] = true;
            values[1] = values[1].substring(1);
        }
    }

    /**
     * Set the active box.
     *
     * @param isExponent if activeIndex is 1 (exponent)
     */
    public void selectExponent(boolean isExponent) {
        activeIndex = isExponent ? 1 : 0;
    }

    /**
     * Toggles the sign of the active entry displayed.
     */
    public void toggleSign() {
        negative[activeIndex] = !negative[activeIndex];
    }

    /**
     * Erases a character of a string. If the string will be empty, it will
     * instead change to the default value.
     * <p>
     * If the string comprises of constants, the backspace function will have
     * different behaviour in order to unwrap the super-function.
     */
    public void backspace() {
        // Checks run in order. A multi-character part loses its last character. A lone "0" in the
        // exponent leaves exponent mode. A lone "0" in the main part drops a loaded constant.
        // Otherwise the part is reset to "0", so "12" goes to "1" and then "0".
        if (values[activeIndex].length() > 1)
            values[activeIndex] = values[activeIndex].substring(0, values[activeIndex].length() - 1);
        else if (isExponentSelected() && values[1].equals("0")) // check if the value need to disable exponent mode
            selectExponent(false);
        else if (isConstant() && !isExponentSelected() && values[0].equals("0"))
            isConstant = false;
        else values[activeIndex] = "0";
    }

    /**
     * Method to invoke to clear all previous entries.
     */
    public void reset() {
        // The constant's symbol and value are kept, but they go unused while isConstant is false.
        activeIndex = 0;
        values = new String[]{"0", "0"};
        negative = new boolean[]{false, false};
        isConstant = false;
    }

    /**
     * Returns the current display of entered numbers. This
     * does not do any conversion to exponent values.
     *
     * @return The current number above the keypad.
     */
    public String getDisplayText() {
        String[] modifiedValues = new String[]{values[0], values[1]};
        // The main sign is shown as "- " with a space, the exponent sign as "-" without one.
        // getValue builds its string without the space so Double.valueOf can parse it.
        if (negative[0])
            modifiedValues[0] = "- " + modifiedValues[0];
        if (negative[1])
            modifiedValues[1] = "-" + modifiedValues[1];
        if (!isExponentSelected())
            return modifiedValues[0];
        else return modifiedValues[0] + "E" + modifiedValues[1];
    }

    /**
     * Gets text entered from the keypad and applies formatting approporiate to scientific notation.
     *
     * @return The formatted version of charactered entered.
     */
    public String getFormattedDisplay() {
        return NumberFormatter.formatNumber(getDisplayText());
    }

    /**
     * Converts the display text to an exact double for calculation purposes.
     *
     * @return The finalised value as given by the user.
     */
    public double getValue() {
        // Example: main "2.5" and exponent "3", both negative, with the exponent active, gives
        // "-2.5E-3", i.e. -0.0025. The exponent is ignored unless it is active.
        String[] modifiedValues = new String[]{values[0], values[1]};
        if (negative[0])
            modifiedValues[0] = "-" + modifiedValues[0];
        if (negative[1])
            modifiedValues[1] = "-" + modifiedValues[1];
        String calculationString;
        if (!isExponentSelected())
            calculationString = modifiedValues[0];
        else
            calculationString = modifiedValues[0] + "E" + modifiedValues[1];
        // With a constant, the entered number multiplies it. loadConstant starts the entry at "1",
        // so the value equals the constant until the user edits it.
        if (!isConstant)
            return Double.valueOf(calculationString);
        else return Double.valueOf(calculationString) * constantValue;
    }

    /**
     * Checks whether the exponent box is the active one.
     *
     * @return Whether the exponent is activated.
     */
    public boolean isExponentSelected() {
        return activeIndex == 1;
    }

    /**
     * Loads a physical constant to appear as a superfunction.
     *
     * @param constant The constant to apply.
     */
    public void loadConstant(Constant constant) {
        reset();
        isConstant = true;
        constantSymbol = constant.getSymbol();
        constantValue = constant.getValue();
        values[0] = "1";
    }

    /**
     * Returns the symbol of a constant applied as a superfunction.
     *
     * @return The entered constant's symbol.
     */
    public String getFormattedSymbol() {
        return NumberFormatter.formatSymbol(constantSymbol);
    }

    /**
     * Checks to see if a constant is applied as a superfunction.
     *
     * @return If the constant is loaded.
     */
    public boolean isConstant() {
        return isConstant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activeIndex);
        dest.writeStringArray(values);
        dest.writeBooleanArray(negative);
        // The flag is written as byte 1 or 0. The constant fields follow only when it is 1,
        // matching the read in the Parcel constructor.
        dest.writeByte((byte) (isConstant ? 1 : 0));
        if (isConstant) {
            dest.writeString(constantSymbol);
            dest.writeDouble(constantValue);
        }
    }

}
