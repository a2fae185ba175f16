/*
 * Holds a word problem's question text, target variable and topic name, and builds its related
 * rows from an imported data row. save parses the row's constraint list into a value range for
 * each problem variable and records the referenced constants and pairs of equal variables. It
 * saves the problem first, then its ProblemConstant, ProblemVariableVariable and known
 * ProblemVariable rows, which point to it. getQuestion(int) picks one variant from each bracketed
 * option group in the question.
 */
package xyz.oblafen.phywiz.calc.physics;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.solver.EquationSolver;

public class Problem extends SugarRecord {

	private String question;
	private Variable targetVariable;
	private String topicName;

	public Problem() {
		super();
	}

	public String getQuestion() {
		return this.question;
	}

	public Problem(String question, String topicName, Variable targetVariable) {
		this.question = question;
		this.topicName = topicName;
		this.targetVariable = targetVariable;
	}

	/**
	 * Each unescaped "[...]" group is split on unescaped "/" and replaced by option qIndex modulo
	 * the option count. For example, "[red/blue/green]" with qIndex 4 gives "blue", since 4 % 3 =
	 * 1. qIndex must not be negative, because a negative remainder is not a valid index.
	 * String.replace swaps every copy of a group at once.
	 */
	public String getQuestion(int qIndex) {
		String problemText = this.question;
		Matcher matcher = Pattern.compile("((?<!\\\\)\\[.*?(?<!\\\\)\\])").matcher(problemText);
		while (matcher.find()) {
			String match = matcher.group();
			String[] options = matcher.group().substring(1, match.length() - 1).split("(?<!\\\\)/");
			problemText = problemText.replace(match, options[qIndex % options.length]);
		}
		return problemText;
	}

	private void setTargetVariable(Variable targetVariable) {
		this.targetVariable = targetVariable;
	}

	private void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public Variable getTargetVariable() {
		return this.targetVariable;
	}

	public String getTopicName() {
		return this.topicName;
	}

	/**
	 * Uses problemData columns 0 id, 1 question, 4 constraints and 5 topic name. Every problem
	 * variable starts as known, and its "{$i}" placeholder in the question becomes "{#id}".
	 */
	public void save(String[] problemData, Variable targetVariable, List<Variable> problemVariables) {
		List<ProblemConstant> problemConstants = new ArrayList<ProblemConstant>();
		List<ProblemVariable> problemVariableList = new ArrayList<ProblemVariable>();
		List<ProblemVariableVariable> problemVariableVariables = new ArrayList<ProblemVariableVariable>();

		this.setId(Long.valueOf(problemData[0]));
		this.setQuestion(problemData[1].replace("\"", ""));
		this.setTargetVariable(targetVariable);

		for (int i = 0; i < problemVariables.size(); i++) {
			Variable variable = problemVariables.get(i);
			variable.setKnown(true);
			this.question = this.question.replace("{$" + String.valueOf(i) + "}", "{#" + variable.getId() + "}");

			ProblemVariable problemVariable = new ProblemVariable(this, variable);
			problemVariableList.add(problemVariable);
		}

		// Constraints are separated by a comma and a space, after all double quotes are removed.
		String[] constraintList = problemData[4].replace("\"", "").split(", ");
		for (String constraint : constraintList) {
			// Substitute each referenced constant with its numeric value
			while (constraint.contains("{$c")) {
				// Takes the text between "{$c" and the next "}". For "{$0}={$cg}*2",
				// indexOf("{$c") is 5 and the inner "}" is at offset 1, so the substring runs from
				// 8 to 9 and gives "g".
				String constantSymbol = constraint.substring(constraint.indexOf("{$c") + 3,
						constraint.substring(constraint.indexOf("{$c") + 3).indexOf("}") + 3 + constraint.indexOf("{$c"));
				// A constant with that symbol must exist; otherwise get(0) throws
				// IndexOutOfBoundsException.
				Constant constant = Constant.find(Constant.class, "symbol = ?", constantSymbol).get(0);
				ProblemConstant problemConstant = new ProblemConstant(this, constant);
				problemConstants.add(problemConstant);

				constraint = constraint.replace("{$c" + constantSymbol + "}", String.valueOf(constant.getValue()));
			}

			if (constraint.contains("{$")) {
				// A "{$a}=={$b}" constraint pairs two variables. Each side must start with "{$",
				// because the index is read from position 2 up to the first "}". A side containing
				// "?" marks its variable unknown.
				if (constraint.contains("==")) {
					String problemVariableA = constraint.split("==")[0];
					String problemVariableB = constraint.split("==")[1];
					int[] problemVariableIndices = { Integer.valueOf(problemVariableA.substring(2, problemVariableA.indexOf("}"))),
							Integer.valueOf(problemVariableB.substring(2, problemVariableB.indexOf("}"))) };

					problemVariableVariables.add(new ProblemVariableVariable(this, problemVariables.get(problemVariableIndices[0]), problemVariables.get(problemVariableIndices[1])));

					String[] sides = { problemVariableA, problemVariableB };

					for (int k = 0; k < sides.length; k++) {
						if (sides[k].contains("?")) {
							problemVariableList.get(problemVariableIndices[k]).getVariable().setKnown(false);
						}
					}
				} else {
					// When neither "=" nor "<" appears, variable 0 gets the range 1 to 100, which
					// replaces the ProblemVariable default of 0 to 100.
					int problemVariableIndex = 0;
					double min = 1d;
					double max = 100d;

					if (constraint.contains("=")) {
						String problemVariable = constraint.split("=")[0];
						problemVariableIndex = Integer.parseInt(problemVariable.substring(2, problemVariable.indexOf("}")));
						String valueString = constraint.split("=")[1];
						// A plain number literal is parsed directly; anything else, such as a
						// product left by constant substitution, goes through
						// EquationSolver.evaluate. Setting min equal to max pins the variable to
						// one value.
						max = (valueString.matches("[\\-]?[0-9]*\\.?[0-9]+([eE][\\-+]?[0-9]+)?") ? Double.parseDouble(valueString) : EquationSolver.evaluate(valueString));
						min = max;
					} else if (constraint.contains("<")) {
						// "lo<{$i}<hi" splits into three parts, so "2<{$0}<5" gives variable 0 a
						// minimum of 2 and a maximum of 5.
						String[] minMax = constraint.split("<");
						String problemVariable = minMax[1];
						problemVariableIndex = Integer.parseInt(problemVariable.substring(2, problemVariable.indexOf("}")));

						min = Double.parseDouble(minMax[0]);
						max = Double.parseDouble(minMax[2]);
					}

					problemVariableList.get(problemVariableIndex).setMinimum(min);
					problemVariableList.get(problemVariableIndex).setMaximum(max);
				}
			}
		}

		this.setTopicName(problemData[5]);
		this.save();

		// saveInTx is an inherited static and saves lists of other record types. It runs only
		// after this.save(), so the rows can point to the saved problem.
		Problem.saveInTx(problemConstants);
		Problem.saveInTx(problemVariableVariables);

		// Variables marked unknown by a "?" side get no ProblemVariable row.
		for (ProblemVariable problemVariable : problemVariableList) {
			if (problemVariable.getVariable().isKnown()) {
				problemVariable.save();
			}
		}

	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
