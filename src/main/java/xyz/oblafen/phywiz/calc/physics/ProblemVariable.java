/*
 * Persisted join row giving one variable of a problem the range its value may take, filled from
 * the problem's constraints.
 */
package xyz.oblafen.phywiz.calc.physics;

import com.orm.SugarRecord;

public class ProblemVariable extends SugarRecord {

	private Problem problem;
	private Variable variable;
	private double minimum;
	private double maximum;

	public ProblemVariable() {
		super();
	}

	/**
	 * New rows start with the range 0 to 100 until setMinimum and setMaximum narrow it; equal
	 * bounds pin a single value.
	 */
	public ProblemVariable(Problem problem, Variable variable) {
		this.problem = problem;
		this.variable = variable;
		this.minimum = 0d;
		this.maximum = 100d;
	}

	public double getMaximum() {
		return this.maximum;
	}

	public double getMinimum() {
		return this.minimum;
	}

	public Problem getProblem() {
		return this.problem;
	}

	public Variable getVariable() {
		return this.variable;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	public void setProblem(Problem problem) {
		this.problem = problem;
	}

	public void setVariable(Variable variable) {
		this.variable = variable;
	}
}
