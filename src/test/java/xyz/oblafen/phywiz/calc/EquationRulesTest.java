/*
 * Runs app.solver.EquationSolver directly on equation strings. In each case the known value sits
 * left of "=" and x sits somewhere on the right, and the root must match within 1e-9. The groups
 * cover undoing arithmetic operators, undoing functions, quadratics, and NaN when no real root
 * exists.
 */
package xyz.oblafen.phywiz.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.solver.EquationSolver;

/**
 * The solver's rules on equations in the form handlers/EquationSolver hands it: the unknown is x,
 * every other value a Double.toString number.
 */
@RunWith(RobolectricTestRunner.class)
public class EquationRulesTest {

    private static void assertSolves(double expected, String equation) {
        // The equation string is the assertion message, so a failure names its case.
        assertEquals(equation, expected, new EquationSolver(equation).solve(), 1e-9);
    }

    @Test
    public void isolatesXBehindEachOperation() {
        assertSolves(6.0, "42.0=x*7.0");
        assertSolves(8.0, "x/4.0=2.0");
        assertSolves(4.0, "2.0=8.0/x");
        assertSolves(3.0, "5.0=x+2.0");
        assertSolves(4.0, "5.0=9.0-x");
        assertSolves(-5.0, "3.0=2.0-(x+4.0)");
        // 3 = 2·(−x) gives x = −1.5.
        assertSolves(-1.5, "3.0=2.0*(-x)");
        assertSolves(2.00001, "2.0=x-1.0E-5");
        assertSolves(5.0, "3.0=x+-2.0");
        // A '-' after a number subtracts the product; numbers in a row before x go left to right.
        assertSolves(0.5, "2.0=3.0-2.0*x");
        assertSolves(25.0, "100.0=8.0/2.0*x");
        // 1/2 · x · 2² is 2x, so 2 = 2x gives x = 1.
        assertSolves(1.0, "2.0=1/2*x*pow(2.0,2)");
        // Bracket groups after a collapsed one are still reduced.
        assertSolves(2.0, "90.0=(2+3)*(4+5)*x");
    }

    @Test
    public void undoesEachFunction() {
        assertSolves(Math.PI / 6, "0.5=sin(x)");
        assertSolves(Math.PI / 3, "0.5=cos(x)");
        assertSolves(Math.PI / 4, "1.0=tan(x)");
        assertSolves(Math.exp(2), "2.0=log(x)");
        // rad(x) = π is solved by 180, and deg(x) = 180 by π.
        assertSolves(180.0, "3.141592653589793=rad(x)");
        assertSolves(Math.PI, "180.0=deg(x)");
        assertSolves(-2.0, "-8.0=pow(x,3)");
        // 2 · 9.81 · 15 = 294.3, so the square root is of 1, which is 1.
        assertSolves(15.0, "1.0=pow(2*9.81*x/294.3,0.5)");
        assertSolves(30.0, "1.0=2.0*sin(rad(x))");
    }

    @Test
    public void solvesAQuadraticWithItsConstantTerm() {
        // x + x² = 10 gives x² + x − 10 = 0, with positive root (−1 + √41)/2. The second equation
        // has roots 1 and 2, and 2 is expected.
        assertSolves((-1 + Math.sqrt(41)) / 2, "10.0=1.0*x+1/2*2.0*pow(x,2)");
        assertSolves(2.0, "0.0=pow(x,2)-3.0*x+2.0");
    }

    @Test
    public void unsolvableGivesNaN() {
        // x² = −4 and sin x = 2 have no real solution, so both must give NaN.
        assertTrue(Double.isNaN(new EquationSolver("-4.0=pow(x,2)").solve()));
        assertTrue(Double.isNaN(new EquationSolver("2.0=sin(x)").solve()));
    }
}
