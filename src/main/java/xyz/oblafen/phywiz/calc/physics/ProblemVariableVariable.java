package xyz.oblafen.phywiz.calc.physics;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Links two variables of a problem that stand for one quantity, such as the energy a spring stores
 * and the kinetic energy it gives. Once either is solved, both take its value.
 */
public class ProblemVariableVariable extends SugarRecord {

    private Problem problem;
    private Variable variableA;
    private Variable variableB;

    public ProblemVariableVariable() {
        super();
    }

    public ProblemVariableVariable(Problem problem, Variable variableA, Variable variableB) {
        this.problem = problem;
        this.variableA = variableA;
        this.variableB = variableB;
    }

    /**
     * Both linked variables, the same objects on every call.
     */
    public List<Variable> getVariables() {
        List<Variable> variables = new ArrayList<>();
        variables.add(variableA);
        variables.add(variableB);
        return variables;
    }
}
