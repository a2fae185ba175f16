/*
 * Holds the editing state for a set of variables: the full list, a working list edited in place,
 * equation variables and two selection indices. Only the variable list, the working list and the
 * active index go through a Parcel, so a restored instance has no equation-variable list and a
 * variable index of -1. A single removal is remembered so it can be undone at its old position.
 */
package xyz.oblafen.phywiz.calc.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * A holder for the variables that will be written or read to a Parcel.
 */

public class VariableState implements Parcelable
{
	public static final Creator<VariableState> CREATOR = new Creator<VariableState>()
	{
		@Override
		public VariableState createFromParcel(Parcel in)
		{
			return new VariableState(in);
		}

		@Override
		public VariableState[] newArray(int size)
		{
			return new VariableState[size];
		}
	};
	private List<Variable> workingVariables;
	private List<EquationVariable> equationVariables;
	private List<Variable> variables;
	private Variable removedVariable;
	/**
	 * -1 means no active working variable; replaceActiveVariable does nothing then.
	 */
	private int activeIndex = -1;
	private int variableIndex = -1;
	private int removedIndex = 0;

	public VariableState(List<Variable> variables)
	{
		if (variables != null)
			this.variables = variables;
		else
			this.variables = new ArrayList<>();
		workingVariables = new ArrayList<>();
		equationVariables = new ArrayList<>();
	}

	private VariableState(Parcel in)
	{
		// Read order must match writeToParcel: variables, then working variables, then the active
		// index.
		variables = new ArrayList<>(Arrays.asList(in.createTypedArray(Variable.CREATOR)));
		workingVariables = new ArrayList<>(Arrays.asList(in.createTypedArray(Variable.CREATOR)));
		activeIndex = in.readInt();
	}

	public void addWorkingVariable(Variable workingVariable)
	{
		// New working variables go to the front, so every earlier index shifts up by one.
		workingVariables.add(0, workingVariable);
	}

	public void removeWorkingVariable(int index)
	{
		// A negative index is ignored, and only the most recent removal is kept for restoring.
		if (index > -1)
		{
			removedVariable = workingVariables.get(index);
			removedIndex = index;
			workingVariables.remove(index);
		}
	}

	public int getActiveIndex()
	{
		return activeIndex;
	}

	public List<Variable> getWorkingVariables()
	{
		return workingVariables;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public List<EquationVariable> getEquationVariables()
	{
		return equationVariables;
	}

	public int getVariableIndex()
	{
		return variableIndex;
	}

	public List<Variable> getVariables()
	{
		return variables;
	}

	public void replaceActiveVariable(Variable newWorkingVariable)
	{
		if (getActiveIndex() > -1)
			workingVariables.set(getActiveIndex(), newWorkingVariable);
	}

	public void clearActiveIndex()
	{
		setActiveIndex(-1);
	}

	public void restoreRemovedVariable()
	{
		// Reinserts the last removed variable at the index it came from; removing index 2 of [a,
		// b, c, d] and then restoring gives back [a, b, c, d].
		getWorkingVariables().add(removedIndex, removedVariable);
	}

	public void setActiveIndex(int activeIndex)
	{
		this.activeIndex = activeIndex;
	}

	public void setWorkingVariables(List<Variable> workingVariables)
	{
		this.workingVariables = workingVariables;
	}

	public void setEquationVariables(List<EquationVariable> equationVariables)
	{
		// The null branch serves instances rebuilt from a Parcel, which leave this list unset;
		// otherwise the existing list object is refilled, so holders of it see the new contents.
		if (this.equationVariables != null)
		{
			this.equationVariables.clear();
			this.equationVariables.addAll(equationVariables);
		}
		else
		{
			this.equationVariables = equationVariables;
		}
	}

	public void setVariableIndex(int variableIndex)
	{
		this.variableIndex = variableIndex;
	}

	public void selectVariableByName(String name)
	{
		// Picks the first equation variable whose name matches exactly; if none matches,
		// variableIndex keeps its previous value.
		for (int i = 0; i < equationVariables.size(); i++)
		{
			EquationVariable equationVariable = equationVariables.get(i);
			if (equationVariable.getVariable().getName().equals(name))
			{
				variableIndex = i;
				return;
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedArray(
				variables.toArray(new Variable[variables.size()]),
				flags);
		dest.writeTypedArray(
				workingVariables.toArray(new Variable[workingVariables.size()]),
				flags);
		dest.writeInt(activeIndex);
	}
}
