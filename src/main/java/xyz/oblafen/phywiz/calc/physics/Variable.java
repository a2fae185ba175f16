/*
 * Describes a physical quantity by name, symbol and unit, persisted through Sugar ORM. It also
 * holds per-use state, namely a numeric value, the text the user typed and a known flag, which are
 * marked @Ignore and so never reach the table. Display getters turn the symbol and unit from
 * LaTeX, the value from a double, and the typed text through exponent formatting into HTML, then
 * into Spanned. Parceling carries all seven fields, so this state survives being passed between
 * Android components.
 */
package xyz.oblafen.phywiz.calc.physics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.orm.SugarRecord;

import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

import xyz.oblafen.phywiz.calc.handlers.NumberFormatter;

public class Variable extends SugarRecord implements Parcelable {
	public static final Parcelable.Creator<Variable> CREATOR = new Parcelable.Creator<Variable>() {
		public Variable createFromParcel(Parcel in) {
			return new Variable(in);
		}

		public Variable[] newArray(int size) {
			return new Variable[size];
		}
	};

	/**
	 * Marked unique for the ORM's table, so two variables cannot share a name.
	 */
	@Unique
	private String name;

	private String symbol;
	private String unit;
	@Ignore
	private Double value = 0d;
	@Ignore
	private String userEnteredValue;

	/**
	 * Starts false; Problem.save sets it true for each problem variable and back to false for
	 * sides marked with "?".
	 */
	@Ignore
	private Boolean known = false;

	public Variable() {
		super();
	}

	/**
	 * The constructors without an id argument leave the id null until the record is saved or
	 * parceled.
	 */
	public Variable(long id, String name, String symbol, String unit) {
		super();
		this.setId(id);
		this.name = name;
		this.symbol = symbol;
		this.unit = unit;
	}

	/**
	 * Reads in writeToParcel's order, so any change to one must be matched in the other.
	 */
	public Variable(Parcel in) {
		super();
		this.setId(in.readLong());
		this.name = in.readString();
		this.symbol = in.readString();
		this.unit = in.readString();
		this.value = in.readDouble();
		this.userEnteredValue = in.readString();
		this.known = in.readByte() == 1;
	}

	public Variable(String name, String symbol, String unit) {
		super();
		this.name = name;
		this.symbol = symbol;
		this.unit = unit;
	}

	public Variable(String name, String symbol, String unit, Double value) {
		super();
		this.name = name;
		this.symbol = symbol;
		this.unit = unit;
		this.value = value;
	}

	/**
	 * Takes id, name, symbol and an optional unit. A three-element row gets an empty unit instead
	 * of null, so the unit getters always have a string for rows built this way.
	 */
	public Variable(String[] variableData) {
		super();
		this.setId(Long.valueOf(variableData[0]));
		this.name = variableData[1];
		this.symbol = variableData[2];
		this.unit = (variableData.length > 3 ? variableData[3] : "");
	}

	/**
	 * Private because the public Spanned form, getValueHtml, is what callers use.
	 */
	private String getFormattedValue() {
		return NumberFormatter.doubleToHtml(this.value);
	}

	public int describeContents() {
		return 0;
	}

	public String getFormattedSymbol() {
		return NumberFormatter.latexToHtml(this.symbol);
	}

	public String getFormattedUnit() {
		return NumberFormatter.latexToHtml(this.unit);
	}

	public String getFormattedUserEnteredValue() {
		return NumberFormatter.exponentToHtml(this.userEnteredValue);
	}

	public String getIdString() {
		return String.valueOf(this.getId());
	}

	public String getName() {
		return this.name;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public Spanned getSymbolHtml() {
		return Html.fromHtml(this.getFormattedSymbol());
	}

	public String getUnit() {
		return this.unit;
	}

	public Spanned getUnitHtml() {
		return Html.fromHtml(this.getFormattedUnit());
	}

	public String getUserEnteredValue() {
		return this.userEnteredValue;
	}

	public Spanned getUserEnteredValueHtml() {
		return Html.fromHtml(this.getFormattedUserEnteredValue());
	}

	public Double getValue() {
		return this.value;
	}

	public Spanned getValueHtml() {
		return Html.fromHtml(this.getFormattedValue());
	}

	/**
	 * Formats the value and unit separately and joins them with a space before parsing, so both
	 * render as one Spanned.
	 */
	public Spanned getValueUnitHtml() {
		return Html.fromHtml(NumberFormatter.doubleToHtml(this.getValue()) + " " + NumberFormatter.latexToHtml(this.getUnit()));
	}

	public Boolean isKnown() {
		return this.known;
	}

	public void setKnown(Boolean known) {
		this.known = known;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUserEnteredValue(String userEnteredValue) {
		this.userEnteredValue = userEnteredValue;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	/**
	 * A null id is written as 0 and also set on this object. value and known are unboxed for
	 * writeDouble and the ternary, so they must not be null when parceling.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		if (this.getId() == null) {
			this.setId(0L);
		}
		dest.writeLong(this.getId());
		dest.writeString(this.name);
		dest.writeString(this.symbol);
		dest.writeString(this.unit);
		dest.writeDouble(this.value);
		dest.writeString(this.userEnteredValue);
		dest.writeByte((byte) (this.known ? 1 : 0));
	}
}
