/*
 * Persisted join row recording that a problem's constraints reference a constant.
 */
package xyz.oblafen.phywiz.calc.physics;

import com.orm.SugarRecord;

public class ProblemConstant extends SugarRecord {

	private Problem problem;
	private Constant constant;

	public ProblemConstant() {
		super();
	}

	public ProblemConstant(Problem problem, Constant constant) {
		this.problem = problem;
		this.constant = constant;
	}
}
