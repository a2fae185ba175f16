/*
 * Links one Equation to one Variable as a persisted join row. It also carries two display strings
 * marked @Ignore, which live only in memory and in parcels. getRequiredVariables reads the other
 * join rows of the same equation and passes them to EquationSolver.getVariables, which yields the
 * variables needed besides this one.
 */
package xyz.oblafen.phywiz.calc.physics;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.List;

import com.orm.dsl.Ignore;

import xyz.oblafen.phywiz.calc.handlers.EquationSolver;

public class EquationVariable extends SugarRecord implements Parcelable {

	public static final Parcelable.Creator<EquationVariable> CREATOR = new Parcelable.Creator<EquationVariable>() {

		public EquationVariable createFromParcel(Parcel in) {
			return new EquationVariable(in);
		}

		public EquationVariable[] newArray(int size) {
			return new EquationVariable[size];
		}
	};

	private Equation equation;
	private Variable variable;

	@Ignore
	private String symbolDisplayEquation;

	@Ignore
	private String valueDisplayEquation;

	public EquationVariable() {
		super();
	}

	public EquationVariable(Equation equation, Variable variable) {
		this.equation = equation;
		this.variable = variable;
	}

	/**
	 * Field order mirrors writeToParcel; the flag byte decides whether the two display strings
	 * follow.
	 */
	public EquationVariable(Parcel in) {
		super();
		this.setId(in.readLong());
		this.equation = in.readParcelable(Equation.class.getClassLoader());
		this.variable = in.readParcelable(Variable.class.getClassLoader());

		if (in.readByte() == 1) {
			this.symbolDisplayEquation = in.readString();
			this.valueDisplayEquation = in.readString();
		}
	}

	public int describeContents() {
		return 0;
	}

	public Equation getEquation() {
		return this.equation;
	}

	/**
	 * Both equation and variable must be set, since their id strings fill the query. The "variable
	 * != ?" condition leaves out this row's own variable, so only the other inputs of the equation
	 * come back.
	 */
	public List<Variable> getRequiredVariables() {
		List<EquationVariable> equationVariableList = find(EquationVariable.class, "equation = ? and variable != ?",
				this.equation.getIdString(), this.variable.getIdString());

		return EquationSolver.getVariables(equationVariableList);
	}

	public String getSymbolDisplayEquation() {
		return symbolDisplayEquation;
	}

	public String getValueDisplayEquation() {
		return valueDisplayEquation;
	}

	public Variable getVariable() {
		return this.variable;
	}

	public void setEquation(Equation equation) {
		this.equation = equation;
	}

	public void setSymbolDisplayEquation(String symbolDisplayEquation) {
		this.symbolDisplayEquation = symbolDisplayEquation;
	}

	public void setValueDisplayEquation(String valueDisplayEquation) {
		this.valueDisplayEquation = valueDisplayEquation;
	}

	public void setVariable(Variable variable) {
		this.variable = variable;
	}

	public void writeToParcel(Parcel dest, int flags) {
		if (this.getId() == null) {
			this.setId(0L);
		}
		dest.writeLong(this.getId());
		dest.writeParcelable(this.equation, flags);
		dest.writeParcelable(this.variable, flags);
		// The flag tests only symbolDisplayEquation. When it is null, valueDisplayEquation is not
		// written, and both are null after unparceling.
		dest.writeByte((byte) (this.symbolDisplayEquation != null ? 1 : 0));

		if (this.symbolDisplayEquation != null) {
			dest.writeString(this.symbolDisplayEquation);
			dest.writeString(this.valueDisplayEquation);
		}
	}

}
