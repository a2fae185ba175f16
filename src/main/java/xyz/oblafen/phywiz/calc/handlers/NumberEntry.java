package xyz.oblafen.phywiz.calc.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * Keypad entry state. Index 0 holds the base and index 1 the exponent, each as a digit string with
 * its own sign flag.
 */
public class NumberEntry implements Parcelable {

    /**
     * A value of 1 is what exponent mode means.
     */
    private int activeIndex = 0;
    private String[] values = {"0", "0"};
    private boolean[] negatives = {false, false};

    private boolean constantMode = false;
    private String constantSymbol;
    private double constantValue;

    /**
     * Adds a decimal point to the active number.
     */
    public void addDecimalPoint() {
        if (!values[activeIndex].contains(".") && !inExponentMode()) {
            values[activeIndex] += ".";
        }
    }

    /**
     * Appends a digit to the active number.
     */
    public void appendDigit(String digit) {
        // A lone "0" is replaced, so typing 5 gives "5", not "05". "0." is kept and extended.
        if (values[activeIndex].equals("0")) {
            values[activeIndex] = digit;
        } else {
            values[activeIndex] += digit;
        }
    }

    /**
     * Removes the last digit from the active number.
     */
    public void backspace() {
        if (values[activeIndex].length() > 1) {
            values[activeIndex] = values[activeIndex].substring(0, values[activeIndex].length() - 1);
        } else {
            // On a single character, an exponent already at "0" leaves exponent mode. A base at
            // "0" in constant mode leaves constant mode. Otherwise the digit becomes "0". An
            // exponent of "7" therefore takes two presses to leave exponent mode.
            if (inExponentMode() && values[1].equals("0")) { // Turn off exponent mode
                setExponentMode(false);
            } else if (isConstantMode() && !inExponentMode() && values[0].equals("0")) {
                constantMode = false;
            } else { // Remove the last number, but never clear completely
                values[activeIndex] = "0";
            }
        }
    }

    private boolean inExponentMode() {
        return activeIndex == 1;
    }

    /**
     * Returns the numerical value, multiplied by the constant's value in constant mode.
     */
    public double getValue() {
        String[] signValues = {values[0], values[1]};
        String value;

        // Signs go on copies with no space, so Double.valueOf can parse them. A negative base
        // "2.5" and a negative exponent "3" give "-2.5E-3", i.e. -0.0025. The exponent counts only
        // in exponent mode.
        if (negatives[0]) { // Add negative sign to base value
            signValues[0] = "-" + signValues[0];
        }

        if (negatives[1]) { // Add negative sign to exponent
            signValues[1] = "-" + signValues[1];
        }

        if (!inExponentMode()) {
            value = signValues[0];
        } else {
            value = signValues[0] + "E" + signValues[1];
        }

        if (constantMode) {
            return Double.valueOf(value) * constantValue;
        }

        return Double.valueOf(value);
    }

    /**
     * Returns the number in a format that looks good.
     */
    public String getFormattedValue() {
        return NumberFormatter.exponentToHtml(getRawString());
    }

    /**
     * Returns the unformatted value (power 10 represented with 'E') as a string.
     */
    public String getRawString() {
        String[] signValues = {values[0], values[1]};
        String value;

        if (negatives[0]) { // Add negative sign to base value
            // The display form puts a space after "-". setFromVariable strips exactly this "- "
            // prefix when reading a value back.
            signValues[0] = "- " + signValues[0];
        }

        if (negatives[1]) { // Add negative sign to exponent
            signValues[1] = "-" + signValues[1];
        }

        if (!inExponentMode()) {
            value = signValues[0];
        } else {
            value = signValues[0] + "E" + signValues[1];
        }

        return value;

    }

    public String getSymbolHtml() {
        return NumberFormatter.latexToHtml(constantSymbol);
    }

    /**
     * @return true if the variable has been set as a constant.
     */
    public boolean isConstantMode() {
        return constantMode;
    }

    /**
     * Removes all previous input from memory.
     */
    public void reset() {
        activeIndex = 0;
        // constantSymbol and constantValue are left as they are. With constantMode false, getValue
        // ignores them and writeToParcel does not write them.
        values = new String[]{"0", "0"}; // Reset values
        negatives = new boolean[]{false, false}; // Reset signs
        constantMode = false;
    }

    /**
     * Sets the variable as a constant.
     * @param constant Constant whose value to be set as the number.
     */
    public void setConstant(Constant constant) {
        reset();
        constantMode = true;
        constantSymbol = constant.getSymbol();
        constantValue = constant.getValue();

        // The base starts at "1" so the value equals the constant.
        values[0] = "1"; // Start at 1; the constant's value is multiplied in
    }

    /**
     * Sets the scientific notation mode to enter numbers.
     * @param enabled True to set the scientific notation mode.
     */
    public void setExponentMode(boolean enabled) {
        activeIndex = enabled ? 1 : 0;
    }

    /**
     * Sets the value from the given variable.
     * @param variable Variable whose value to be set as the number.
     */
    public void setFromVariable(Variable variable) {
        // The stored user text takes precedence over the number, so the typed form is restored.
        String value = variable.getUserEnteredValue();

        if (value == null) {
            value = Double.toString(variable.getValue());
        }

        if (value.contains("E")) { // Value in exponent mode
            activeIndex = 1;
            int separatorIndex = value.indexOf("E");
            values[0] = value.substring(0, separatorIndex);
            values[1] = value.substring(separatorIndex + 1);
        } else { // Value in non-exponent mode
            values[0] = value;
        }

        // The display form "- 2.5" and Double.toString's "-2.5" both carry the sign.
        if (values[0].startsWith("-")) {
            negatives[0] = true;
            values[0] = values[0].substring(values[0].startsWith("- ") ? 2 : 1);
        }

        if (values[1].startsWith("-")) {
            negatives[1] = true;
            values[1] = values[1].substring(1);
        }
    }

    /**
     * Toggles whether the active number is negative or positive.
     */
    public void toggleSign() {
        negatives[activeIndex] = !negatives[activeIndex];
    }

    /* Creators */

    private NumberEntry(Parcel in) {
        activeIndex = in.readInt();
        // Reads must follow the order of writeToParcel. readStringArray and readBooleanArray fill
        // the existing two-element arrays and throw if the parcel holds another length.
        in.readStringArray(values);
        in.readBooleanArray(negatives);
        constantMode = in.readByte() != 0;
        if (constantMode) {
            constantSymbol = in.readString();
            constantValue = in.readDouble();
        }
    }

    public NumberEntry() {
        activeIndex = 0;
        constantMode = false;
    }

    public static final Creator<NumberEntry> CREATOR = new Creator<NumberEntry>() {
        @Override
        public NumberEntry createFromParcel(Parcel in) {
            return new NumberEntry(in);
        }

        @Override
        public NumberEntry[] newArray(int size) {
            return new NumberEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(activeIndex);
        parcel.writeStringArray(values);
        parcel.writeBooleanArray(negatives);
        parcel.writeByte((byte) (constantMode ? 1 : 0));
        if (constantMode) {
            parcel.writeString(constantSymbol);
            parcel.writeDouble(constantValue);
        }
    }
}
