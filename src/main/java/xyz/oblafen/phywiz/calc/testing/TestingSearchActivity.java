/*
 * Debug screen for SearchQuery: pressing the button runs the query typed in the search bar and
 * writes every match list out as plain text. The last query is kept in the private "testing"
 * preferences, so the bar reopens with it, or with "mass" on the first visit.
 */
package xyz.oblafen.phywiz.calc.testing;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import xyz.oblafen.phywiz.calc.R;
import xyz.oblafen.phywiz.calc.handlers.SearchQuery;
import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;

/**
 * Screen that lists what SearchQuery matches for the typed query.
 */
public class TestingSearchActivity extends AppCompatActivity {
    private TextView resultView;
    private SharedPreferences preferences;
    EditText searchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testingsearch);

        preferences = getSharedPreferences("testing", MODE_PRIVATE);

        searchBar = (EditText) findViewById(R.id.activity_testingsearch_searchbar);
        resultView = (TextView) findViewById(R.id.activity_testingsearch_result);

        // The text is set before the watcher is added, so restoring the saved query does not
        // notify the watcher.
        searchBar.setText(preferences.getString("lastSearch", "mass"));
        searchBar.addTextChangedListener(new SearchTextWatcher(this));
    }

    public void onButtonClick(View view) {
        // A new SearchQuery is made for each press, and its result lists are read only after
        // search() has run.
        SearchQuery searchHandler = new SearchQuery(searchBar.getText().toString());
        searchHandler.search();

        StringBuilder builder = new StringBuilder("Fully matched variables are:\n");
        for (Variable variable : searchHandler.getMatchedVariables()) {
            builder.append(variable.getName());
            // A value is printed only for variables reported as known, in the form "name (value)".
            if (variable.isKnown())
                builder.append(" (").append(variable.getValue()).append(")");
            builder.append("\n");
        }

        // No target line is written when the query gives no target variable.
        if (searchHandler.getTargetVariable() != null) {
            builder.append("\nTarget variable is: ").append(searchHandler.getTargetVariable().getName()).append("\n");
        }

        builder.append("\nMatched topics are:\n");
        for (Topic topic : searchHandler.getTopics()) {
            builder.append(topic.getName()).append("\n");
        }

        builder.append("\nMatched equations are:\n");
        for (Equation equation : searchHandler.getEquations()) {
            builder.append(equation.getName()).append("\n");
        }

        builder.append("\nMatched variables are:\n");
        for (Variable variable : searchHandler.getVariables()) {
            builder.append(variable.getName()).append("\n");
        }

        resultView.setText(builder.toString());

        // The query stored is the one SearchQuery reports, not the raw field text. apply() writes
        // it in the background.
        preferences.edit().putString("lastSearch", searchHandler.getQuery()).apply();
    }

}
