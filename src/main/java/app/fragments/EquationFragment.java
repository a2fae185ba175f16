/*
 * Shows one or more equations in a MathView as HTML with $$-delimited math, each followed by a
 * faded list of its variables' symbols and names. newInstance wraps a single equation with a
 * caller-given mode. newTopicInstance loads a topic's equations through SugarRecord, using mode 2
 * and the topic's name as the title. Mode, color, title and the list are saved in the state bundle
 * and restored in onCreateView. onCreateView sizes the content area, replaces placeholders in each
 * display equation, builds the HTML, and fades the math view in while the progress bar fades out.
 */
package app.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.orm.SugarRecord;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.List;

import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.IdRes;
import xyz.oblafen.phywiz.calc.LayoutRes;
import xyz.oblafen.phywiz.calc.StringIds;
import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;

public class EquationFragment extends DialogFragment {

    /**
     * Held as a raw List. Elements are cast to Equation when read, and to Parcelable when saved.
     */
    private List equations;
    /**
     * Modes 1, 2 and 3 each pick a subtitle. Any other value leaves the layout's default.
     */
    private int mode;
    private int color;
    /**
     * Null for single-equation instances, in which case the header is built from the equation's
     * name.
     */
    private String title;

    public EquationFragment() {
        // Required empty public constructor
    }

    public static EquationFragment newInstance(Equation equation, int mode, int color) {
        EquationFragment fragment = new EquationFragment();
        fragment.equations = new ArrayList<>();
        fragment.equations.add(equation);
        fragment.mode = mode;
        fragment.color = color;
        return fragment;
    }

    public static EquationFragment newTopicInstance(Topic topic, int color) {
        EquationFragment fragment = new EquationFragment();
        fragment.mode = 2;
        fragment.color = color;
        fragment.title = topic.getName();
        // Selects the equations whose topic matches this id, grouped by id and ordered by the
        // length of display_equation, with no limit, so shorter display equations come first.
        fragment.equations = SugarRecord.find(Equation.class, "topic = ?", new String[]{String.valueOf(topic.getId())}, "id", "length(display_equation)", null);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity host = (BaseActivity)getActivity();
        int[] size = host.getScreenSize();
        LinearLayout v = (LinearLayout)inflater.inflate(LayoutRes.fragmentEquation, container, false);

        TextView header = v.findViewById(IdRes.equationTitle);
        TextView subheader = v.findViewById(IdRes.equationSubtitle);
        View content = v.findViewById(IdRes.equationContent);
        MathView equationView = v.findViewById(IdRes.equationMathView);
        ProgressBar progressBar = v.findViewById(IdRes.equationProgress);

        // Restores the fields after recreation, when the empty constructor has left them unset.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode");
            color = savedInstanceState.getInt("color");
            title = savedInstanceState.getString("title", null);
            equations = savedInstanceState.getParcelableArrayList("equations");
        }

        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // On short screens the content fills the screen height less 160 times density. For
        // example, size[1] 900 with density 2 gives 900 - 320 = 580.
        if (size[1] < (480 * host.density)) {
            content.getLayoutParams().height = (size[1] - 160 * host.density);
            equationView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (equations.size() > 1) {
            content.getLayoutParams().height *= 2;

            if (content.getLayoutParams().height > size[1] - (200 * host.density)) {
                content.getLayoutParams().height = size[1] - (200 * host.density);
            }

            equationView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        }

        v.getChildAt(0).setBackgroundColor(color);
        header.setBackgroundColor(color);
        // Without a title, the header is the first equation's name plus a space and the equation
        // label, unless the name contains "Law". So "Ohm's Law" stays as it is.
        header.setText(title == null ? (((Equation)equations.get(0)).getName() + (((Equation)equations.get(0)).getName().contains("Law") ? "" : " " + host.getString(StringIds.equationLabel))) : title);

        switch (mode) {
            case 1:
                subheader.setText(StringIds.equationSubtitle);
                break;
            case 2:
                subheader.setText(StringIds.topicEquationsSubtitle);
                break;
            case 3:
                subheader.setText(StringIds.alternateEquationSubtitle);
                break;
        }

        StringBuilder equationText = new StringBuilder("<div style=\"margin:16px;color:#" + (host.isDarkTheme() ? "EEE" : "333") + "\">");
        for (Equation e : (List<Equation>)equations) {
            // Repeatedly takes the text between the first "{#c" and the next "}" as a constant
            // symbol, looks it up, and replaces every "{#c<symbol>}" with the symbol and a space.
            // For example, "F={#cG}m" becomes "F=G m". These edits change the Equation objects
            // themselves.
            while (e.getDisplayEquation().contains("{#c")) {
                Constant c = SugarRecord.find(Constant.class, "symbol = ?", e.getDisplayEquation().substring(e.getDisplayEquation().indexOf("{#c") + 3, (e.getDisplayEquation().indexOf("{#c") + e.getDisplayEquation().substring(e.getDisplayEquation().indexOf("{#c")).indexOf("}")))).get(0);
                e.setDisplayEquation(e.getDisplayEquation().replace("{#c" + c.getSymbol() + "}", c.getSymbol() + " "));
            }

            List<Variable> variables = e.getVariables();

            // Variable placeholders have the form "{#" + id string + "}" and become the variable's
            // symbol followed by a space.
            for (Variable variable : variables) {
                e.setDisplayEquation(e.getDisplayEquation().replace("{#" + variable.getIdString() + "}", variable.getSymbol() + " "));
            }

            equationText.append("$$");
            equationText.append(e.getDisplayEquation());
            equationText.append("$$");

            for (Variable variable : variables) {
                equationText.append("<div style=\"text-align:left !important; opacity: 0.5\">");
                equationText.append("<small>");
                equationText.append(variable.getFormattedSymbol());
                equationText.append(" = ");
                equationText.append(variable.getName());
                equationText.append("</small>");
                equationText.append("</div>");
            }

            equationText.append("<br/>");
        }

        // Drops the last 5 characters, the final "<br/>", so no break follows the last equation.
        equationText.setLength(equationText.length() - 5);
        equationText.append("</div>");

        equationView.setText(equationText.toString());
        equationView.setAlpha(0);

        // The fourth argument grows by 300 for each equation, so three equations give 1200.
        BaseActivity.fadeAlphaDelayed(equationView, 0, 1, 300 + (equations.size() * 300));
        BaseActivity.fadeAlphaDelayed(progressBar, 1, 0, 300 + (equations.size() * 300));

        if (BaseActivity.isEnabled()) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
        outState.putInt("color", color);
        outState.putString("title", title);
        // Paired with getParcelableArrayList in onCreateView, so the list must be an ArrayList of
        // Parcelable elements.
        outState.putParcelableArrayList("equations", (ArrayList<? extends Parcelable>)equations);
    }
}
