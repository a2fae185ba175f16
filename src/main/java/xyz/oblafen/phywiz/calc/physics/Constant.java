/*
 * Stores a named physical constant with its symbol, unit and numeric value through Sugar ORM, and
 * renders those fields for display. Symbol and unit pass through NumberFormatter.latexToHtml and
 * the value through doubleToHtml. The Spanned getters then wrap that HTML with Html.fromHtml for
 * Android text views.
 */
package xyz.oblafen.phywiz.calc.physics;

import android.text.Html;
import android.text.Spanned;

import com.orm.SugarRecord;

import com.orm.dsl.Unique;

import xyz.oblafen.phywiz.calc.handlers.NumberFormatter;

public class Constant extends SugarRecord {

    /**
     * Marked unique for the ORM's table, so two constants cannot share a name.
     */
    @Unique
    private String name;
    private String symbol;
    private String unit;
    private Double value = 0d;

    public Constant() {
        super();
    }

    /**
     * Expects at least five strings in the order id, name, symbol, unit, value. A non-numeric id
     * or value makes Long.valueOf or Double.valueOf throw NumberFormatException, and a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public Constant(String[] constantData) {
        super();

        this.setId(Long.valueOf(constantData[0]));
        this.name = constantData[1];
        this.symbol = constantData[2];
        this.unit = constantData[3];
        this.value = Double.valueOf(constantData[4]);
    }

    private String getUnit() {
        return unit;
    }

    public String getFormattedSymbol() {
        return NumberFormatter.latexToHtml(this.getSymbol());
    }

    public String getFormattedUnit() {
        return NumberFormatter.latexToHtml(this.getUnit());
    }

    public String getFormattedValue() {
        return NumberFormatter.doubleToHtml(this.getValue());
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public Spanned getSymbolHtml() {
        return Html.fromHtml(this.getFormattedSymbol());
    }

    public Spanned getUnitHtml() {
        return Html.fromHtml(this.getFormattedUnit());
    }

    public Double getValue() {
        return value;
    }

    public Spanned getValueHtml() {
        return Html.fromHtml(this.getFormattedValue());
    }

    /**
     * The value and unit are formatted separately and joined with a space before parsing, so both
     * render as one Spanned.
     */
    public Spanned getValueUnitHtml() {
        return Html.fromHtml(NumberFormatter.doubleToHtml(this.getValue()) + " " + NumberFormatter.latexToHtml(this.getUnit()));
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

    public void setValue(Double value) {
        this.value = value;
    }
}
