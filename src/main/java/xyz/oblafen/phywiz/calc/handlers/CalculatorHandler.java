package xyz.oblafen.phywiz.calc.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * Holds the keypad variables, the user's inputs and the rearranged equations. Only variables,
 * inputVariables and selectedIndex survive parceling.
 */
public class CalculatorHandler implements Parcelable {
    public static final Creator<CalculatorHandler> CREATOR = new CalculatorHandlerCreator();

    /**
     * A list of variables carried over from a previous activity.
     * They initially populate the keypad.
     */
    List<Variable> variables;

    /**
     * A list of variables that the user has selected to input in a
     * calculation and rearrangements of them.
     */
    List<Variable> inputVariables;

    /**
     * A list of equation rearrangements as a result of the
     * input variables.
     */
    List<EquationVariable> equationVariables;

    /**
     * Used to keep track of the current selected susbscripted
     * variable in the input grid.
     */
    int selectedIndex = -1;

    /**
     * Used to store the recently matched equation index. This is
     * applied upon an equation rearrangement has been tapped.
     * Default value is -1 to suggest nothing has been selected.
     */
    int matchIndex = -1;

    /**
     * Used to backup the recently removed variable upon next backspace.
     */
    Variable removedVariable;

    /**
     * Used to backup the index of the recently removed variable.
     */
    int removedIndex = 0;

    /**
     * Constructor for creating a handler to manage equations and inputs.
     * @param variables The variables to populate the keypad.
     */
    public CalculatorHandler(List<Variable> variables) {
        if (variables != null) {
            this.variables = variables;
        } else this.variables = new ArrayList<>();
        inputVariables = new ArrayList<>();
        equationVariables = new ArrayList<>();
    }

    /**
     * Restore a job from a parcelable.
     * @param in The parcelable to restore from.
     */
    public CalculatorHandler(Parcel in) {
        // Reads must follow writeToParcel's order. equationVariables stays null here, and
        // matchIndex and the removal backup keep their defaults. The first setEquationVariables
        // call then adopts the given list.
        variables = new ArrayList<>(Arrays.asList(in.createTypedArray(Variable.CREATOR)));
        inputVariables = new ArrayList<>(Arrays.asList(in.createTypedArray(Variable.CREATOR)));
        selectedIndex = in.readInt();
    }

    /**
     * Prefixes a new variable to the beginning of the list.
     * @param variable The variable to add.
     */
    public void addVariable(Variable variable) {
        // The newest input goes to index 0, shifting the indices of earlier inputs by one.
        inputVariables.add(0, variable);
    }

    /**
     * Search within the list of rearranged equations a particular equation
     * by its variable's name and set matchIndex to that equation.
     * @param name The name of the variable to match.
     */
    public void selectByName(String name) {
        // The first match wins. If no name matches, matchIndex keeps its previous value.
        for (int i = 0; i < equationVariables.size(); i++) {
            if (equationVariables.get(i).getVariable().getName().equals(name)) {
                matchIndex = i;
                break;
            }
        }
    }

    /**
     * Replaces the variable at the selected index within the
     * inputVariables list.
     * @param variable The variable to replace with.
     */
    public void setSelectedVariable(Variable variable) {
        // -1 means nothing is selected, and then the call does nothing.
        if (getSelectedIndex() > -1)
            inputVariables.set(getSelectedIndex(), variable);
    }

    /**
     * Clear any indices from variables.
     */
    public void clearSelection() {
        setSelectedIndex(-1);
    }

    /**
     * Removes a variable from the input window by its index.
     * @param index The index in which the variable resides.
     */
    public void removeVariableAt(int index) {
        if (index > -1) {
            removedVariable = inputVariables.get(index);
            // The variable and its index are saved before removal, so restoreRemovedVariable can
            // put it back in the same position.
            removedIndex = index;
            inputVariables.remove(index);
        }
    }

    /**
     * Restores the removed variable.
     */
    public void restoreRemovedVariable() {
        // Reinserts at the saved index. The list must still hold at least removedIndex items, or
        // add throws.
        getInputVariables().add(removedIndex, removedVariable);
    }

    /**
     * Gets the copy of variables from the previous activity.
     * @return list of variables.
     */
    public List<Variable> getVariables() {
        return variables;
    }

    /**
     * Gets the list of subbed-in variables for calculation.
     * @return An index of subscripted variables for input.
     */
    public List<Variable> getInputVariables() {
        return inputVariables;
    }

    /**
     * Sets the list of inputs when restoring backups.
     */
    public void setInputVariables(List<Variable> inputVariables) {
        this.inputVariables = inputVariables;
    }

    /**
     * Gets the index of the subscripted variable chosen for replacement.
     * @return An index of the subscripted variable.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Sets the current index of the subscripted variable chosen for replacement.
     * @param index an index of the subscripted variable.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Gets the list of rearranged equations upon an event.
     * @return A list of pairs containing processed equations.
     */
    public List<EquationVariable> getEquationVariables() {
        return equationVariables;
    }

    /**
     * Sets a list of rearranged equations upon an event.
     * @param equationVariables rearrangement of equations to store.
     */
    public void setEquationVariables(List<EquationVariable> equationVariables) {
        // The existing list is refilled rather than replaced. A list obtained earlier from
        // getEquationVariables therefore sees the new contents.
        if (this.equationVariables != null) {
            this.equationVariables.clear();
            this.equationVariables.addAll(equationVariables);
        } else this.equationVariables = equationVariables;
    }

    /**
     * Gets the recently selected equation to be then calculated.
     * @return The index of the selected equation.
     */
    public int getMatchIndex() {
        return matchIndex;
    }

    /**
     * Sets the recently selected equation to be then calculated.
     * @param index the index of the selected equation.
     */
    public void setMatchIndex(int index) {
        matchIndex = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the two lists as typed arrays, then selectedIndex. The Parcel constructor reads
        // them back in this order.
        dest.writeTypedArray(variables.toArray(new Variable[variables.size()]), flags);
        dest.writeTypedArray(inputVariables.toArray(new Variable[inputVariables.size()]), flags);
        dest.writeInt(selectedIndex);
    }

}
