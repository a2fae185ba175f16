package xyz.oblafen.phywiz.calc.testing;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reruns the testing search each time the query is edited.
 */
public class SearchTextWatcher implements TextWatcher {
    private final TestingSearchActivity activity;

    public SearchTextWatcher(TestingSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.onButtonClick(activity.searchBar);
    }
}
