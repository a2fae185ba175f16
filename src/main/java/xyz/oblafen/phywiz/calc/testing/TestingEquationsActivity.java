/*
 * Renders every stored Equation on one MathView page so its formulas can be checked: the
 * equation's name, then its display and calculation forms as $$ display-math blocks. Placeholders
 * in both forms are resolved first. Constants appear as {#c<symbol>} and variables as {#<id
 * string>}, and each is replaced by its symbol plus a space.
 */
package xyz.oblafen.phywiz.calc.testing;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import io.github.kexanie.library.MathView;

import java.util.List;

import xyz.oblafen.phywiz.calc.R;
import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.physics.Variable;

public class TestingEquationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testingequations);
        MathView mathView = (MathView) findViewById(R.id.activity_testingequations_mathview);

        List<Equation> equations = Equation.listAll(Equation.class);
        StringBuilder builder = new StringBuilder();
        for (Equation equation : equations) {
            builder.append("<p>").append(equation.getName()).append("</p>");

            // Fill display equations with symbols instead of ids
            while (equation.getDisplayEquation().contains("{#c")) {
                int constantStart = equation.getDisplayEquation().indexOf("{#c") + 3;
                // The end is the first } at or after the token start. For "F = {#cg} m" the start
                // points at g and the end at the brace, so the symbol is "g".
                int constantEnd = equation.getDisplayEquation().indexOf("{#c") + equation.getDisplayEquation().substring(equation.getDisplayEquation().indexOf("{#c")).indexOf("}");
                Constant constant = Constant.find(Constant.class, "symbol = ?", equation.getDisplayEquation().substring(constantStart, constantEnd)).get(0);
                equation.setDisplayEquation(
                        equation.getDisplayEquation().replace("{#c" + constant.getSymbol() + "}", constant.getSymbol() + " ")
                );
                // The calculation form is rewritten with the same symbol, so its constant tokens
                // are resolved only when they also appear in the display form.
                equation.setCalculateEquation(
                        equation.getCalculateEquation().replace("{#c" + constant.getSymbol() + "}", constant.getSymbol() + " ")
                );
            }
            // Variable tokens are swapped only for the symbols of this equation's own variables; a
            // token for any other variable stays as it is.
            for (Variable variable : equation.getVariables()) {
                equation.setDisplayEquation(
                        equation.getDisplayEquation().replace("{#" + variable.getIdString() + "}", variable.getSymbol() + " ")
                );
                equation.setCalculateEquation(
                        equation.getCalculateEquation().replace("{#" + variable.getIdString() + "}", variable.getSymbol() + " ")
                );
            }

            builder.append("$$").append(equation.getDisplayEquation()).append("$$").append("$$").append(equation.getCalculateEquation()).append("$$");
        }

        mathView.setText(builder.toString());
        mathView.setWebViewClient(new MathWebViewClient(this, mathView));
    }

}
