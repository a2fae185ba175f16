/*
 * Shows a dialog of variables for the host activity to pick from. When excluded variables are
 * given, it first lists up to five others that share equations with them, followed by a row that
 * expands to the full list. If that query finds none, or nothing is excluded, it lists all
 * remaining variables sorted by name. Tapping a variable passes it to the host, which must
 * implement VariableSelectListener, and closes the dialog.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cards.MasterRowAdapter;
import listeners.ScrollTracker;
import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.physics.Variable;
import xyz.oblafen.phywiz.calc.rows.MasterRow;

public class VariableListFragment extends DialogFragment {
    private ScrollTracker itemTouchListener;
    /**
     * Must be an ArrayList of Parcelable elements, because onSaveInstanceState casts it and the
     * saved state stores it as a parcelable list.
     */
    private List excludedVariables;

    /**
     * A null or empty list is allowed; onCreateView then lists every variable.
     */
    public static VariableListFragment newInstance(List excludedVariables) {
        VariableListFragment frag = new VariableListFragment();
        frag.excludedVariables = excludedVariables;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) getActivity();

        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setPadding(0, activity.getDensityUnit() * 16, 0, 0);
        recyclerView.setClipToPadding(false);

        // This must run before the list is built below, so that after recreation the restored
        // exclusions replace the field's unset value.
        if (savedInstanceState != null)
            excludedVariables = savedInstanceState.getParcelableArrayList("excludedVariables");

        // Built once and reused by the similarity query, the fallback query and the click handler,
        // so all three exclude the same ids.
        String list = EquationSolver.formatIdList(excludedVariables);
        List<MasterRow> rows = new ArrayList<>();
        if (excludedVariables != null && !excludedVariables.isEmpty()) {
            // The joins pair each excluded variable with every other variable in the same
            // equation. Grouping by v2.id and ordering by the row count ranks them by shared
            // links, so a variable sharing two equations comes before one sharing only one.
            for (Variable similar : Variable.findWithQuery(Variable.class, "SELECT v2.id, v2.name, " +
                    "v2.symbol, v2.unit FROM variable v1 INNER JOIN equation_variable ev1 ON " +
                    "v1.id = ev1.variable INNER JOIN equation_variable ev2 ON ev1.equation = " +
                    "ev2.equation INNER JOIN variable v2 ON ev2.variable = v2.id WHERE " +
                    "v1.id IN " + list + " AND v2.id NOT IN " + list + " GROUP BY v2.id ORDER BY " +
                    "count(v2.id) DESC LIMIT 5"))
                rows.add(new MasterRow(similar));

            // The heading goes in at index 0 only after the query, so this empty check sees only
            // the query's results.
            if (!rows.isEmpty()) {
                rows.add(0, new MasterRow("Similar variables", activity.getPrimaryColor()));
                rows.add(new MasterRow("View all variables", activity.getPrimaryColor(), 1));
            } else {
                rows.add(new MasterRow("All variables", activity.getPrimaryColor()));
                for (Variable variable : Variable.find(Variable.class, "id NOT IN " + list,
                        null, null, "name COLLATE UNICODE", null))
                    rows.add(new MasterRow(variable));

            }
        } else {
            rows.add(new MasterRow("All variables", activity.getPrimaryColor()));
            for (Variable variable : Variable.listAll(Variable.class, "name COLLATE UNICODE"))
                rows.add(new MasterRow(variable));
        }

        final MasterRowAdapter adapter = new MasterRowAdapter(activity);
        adapter.replaceItems(rows);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(itemTouchListener = new ScrollTracker(activity, new ScrollTracker.ScrollListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Case 1 swaps the rows in place for the full list, and case 3 hands the clicked
                // record to the host. Any other type, such as a heading, does nothing.
                switch (rows.get(position).getType()) {
                    case 1:
                        rows.clear();
                        rows.add(new MasterRow("All variables", activity.getPrimaryColor()));
                        for (Variable variable : Variable.find(Variable.class, "id NOT IN " + list,
                                null, null, "name COLLATE UNICODE", null))
                            rows.add(new MasterRow(variable));

                        adapter.replaceItems(rows);
                        adapter.notifyDataSetChanged();
                        break;
                    case 3:
                        ((VariableSelectListener) activity).onVariableSelected((Variable) rows.get(position).getSugarRecord());
                        // The listener is removed before dismissing, so no further tap can select
                        // a second variable.
                        recyclerView.removeOnItemTouchListener(itemTouchListener);
                        dismiss();
                        break;
                }
            }
        }));

        return recyclerView;
    }

    public interface VariableSelectListener {
        void onVariableSelected(Variable variable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("excludedVariables", (ArrayList) excludedVariables);
    }
}
