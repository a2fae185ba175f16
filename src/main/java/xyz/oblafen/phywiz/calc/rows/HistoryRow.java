/*
 * Stores one calculation history entry as a Sugar ORM record. The equation's variables are kept as
 * a Gson JSON string. The last variable supplies the display title, an HTML symbol and an HTML
 * value with unit. A text-only constructor builds an entry that holds just a title, and Type holds
 * the integer kinds NORMAL and HEADER.
 */
package xyz.oblafen.phywiz.calc.rows;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import java.util.List;

import xyz.oblafen.phywiz.calc.handlers.NumberFormatter;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * The History Row class is a data object used to hold history data
 */
public class HistoryRow extends SugarRecord {

    private long time;
    private int color;

    private String equationVariables;
    private String title;
    private String variableSymbol;
    private String variableValue;

    /**
     * The no-argument constructor lets the ORM create instances when it loads stored rows.
     */
    public HistoryRow() {
    }

    /**
     * The list must be non-empty, because its last element supplies the shown variable; the
     * creation time comes from the system clock.
     */
    public HistoryRow(int color, List<EquationVariable> equationVariables, Gson gson) {
        this.time = System.currentTimeMillis();
        this.color = color;
        this.equationVariables = gson.toJson(equationVariables);
        this.setVariable(equationVariables.get(equationVariables.size() - 1).getVariable());
    }

    public HistoryRow(String text) {
        this.title = text;
    }

    public int getColor() {
        return color;
    }

    public String getEquationVariables() {
        return equationVariables;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getVariableSymbol() {
        return variableSymbol;
    }

    public String getVariableValue() {
        return variableValue;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEquationVariables(String equationVariables) {
        this.equationVariables = equationVariables;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces any title set earlier with the variable's name. The value is the formatted number
     * with its exponent turned into HTML, then a space, then the unit converted from LaTeX to
     * HTML.
     */
    public void setVariable(Variable variable) {
        this.title = variable.getName();
        this.variableSymbol = NumberFormatter.latexToHtml(variable.getSymbol());
        this.variableValue = NumberFormatter.exponentToHtml(NumberFormatter.formatDouble(variable.getValue())) + " " + NumberFormatter.latexToHtml(variable.getUnit());
    }

    public void setVariableSymbol(String variableSymbol) {
        this.variableSymbol = variableSymbol;
    }

    public void setVariableValue(String value) {
        this.variableValue = value;
    }

    /**
     * Class which defines the type of History used
     */
    public static final class Type {

        public static final int HEADER = 2;
        public static final int NORMAL = 1;
    }
}
