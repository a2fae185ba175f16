/*
 * Solves typed questions against the shipped data and asserts each final value within a tolerance.
 * answer runs the four solver steps in order, and each step feeds the next. The graph, the target
 * index and the path must therefore all come from the same known list. Example: mass 6 and
 * velocity 7 give a momentum of 6 × 7 = 42.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.handlers.SearchQuery;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * A question typed into the search, answered from the shipped data as the homepage does it: known
 * values from the query, solvable equations, the path to the target, then the solved path.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSolveTest {

    @Before
    public void setUp() {
        TestSupport.loadDatabase();
    }

    /**
     * Only matched variables marked known are passed to the solver. The target's id is mapped to
     * its index in the graph's id list, and indexOf gives -1 when the graph does not contain it.
     * The last entry of the solved path holds the target variable.
     */
    private static Variable answer(String question) {
        SearchQuery query = new SearchQuery(question).search();
        List<Variable> known = new ArrayList<>();
        for (Variable variable : query.getMatchedVariables()) {
            if (variable.isKnown()) {
                known.add(variable);
            }
        }
        List graph = EquationSolver.findSolvableEquations(known);
        int target = EquationSolver.getVariableIds(graph).indexOf(query.getTargetVariable().getId());
        List path = EquationSolver.collectDependencies(known, graph, target);
        EquationSolver.solveEquations(known, path);
        return ((EquationVariable) path.get(path.size() - 1)).getVariable();
    }

    @Test
    public void exampleQuestionGivesMomentum() {
        Variable momentum = answer("If mass is 6 and velocity is 7, what is momentum?");
        assertEquals("Momentum", momentum.getName());
        assertEquals(42.0, momentum.getValue(), 1e-9);
    }

    @Test
    public void decimalsInTheQuestionKeepTheirPoint() {
        // 2.5 × 4 = 10 only if the decimal point survives parsing. Reading the mass as 2 or 25
        // would give 8 or 100.
        assertEquals(10.0, answer("If mass is 2.5 and velocity is 4, what is momentum?").getValue(), 1e-9);
    }

    @Test
    public void constantsAndChainsComeFromTheData() {
        // Weight = m g with g from the constant table, then the kinetic energy needs the mass.
        assertEquals(10.0, answer("The weight is 98.1, what is the mass?").getValue(), 1e-6);
        // The mass comes out as 98.1 / g = 10, so this assertion holds only when the table's g is
        // 9.81. The kinetic energy is then ½ × 10 × 4² = 80.
        assertEquals(80.0, answer("Weight 98.1 and velocity 4 so find kinetic energy").getValue(), 1e-6);
    }
}
