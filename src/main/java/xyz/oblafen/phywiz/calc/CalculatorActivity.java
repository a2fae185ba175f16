/*
 * Runs the calculator screen, where the user picks known physics variables, enters their values
 * and solves for an unknown. Chips in the header open a value-entry activity, and its results come
 * back through onActivityResult into the shared VariableState. That state feeds the
 * working-variable list and then SortVariablesTask, whose background search for solvable equations
 * fills the horizontal equation strip. Scrolling that strip selects the centred equation, and the
 * solve button runs SolveTask, which solves the chain off the UI thread, logs analytics bundles
 * and opens the solution screen. VariableState is saved and restored across recreation, and an
 * optional tour mode pulses the first chip and trims the candidate equations.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import animation.SolveInterpolator;
import app.fragments.EquationFragment;
import app.fragments.VariableListFragment;
import xyz.oblafen.phywiz.calc.behaviors.MoveUpwardBehavior;
import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.handlers.IconFactory;
import xyz.oblafen.phywiz.calc.handlers.ShortcutHelper;
import xyz.oblafen.phywiz.calc.handlers.VariableState;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;
import xyz.oblafen.phywiz.calc.views.CoordinatedProgressBar;
import xyz.oblafen.phywiz.calc.views.SuggestedChip;

/**
 * Acts as the variable picker's selection listener and as the overflow menu's item listener; all
 * screen state lives in the fields below and in VariableState.
 */
public class CalculatorActivity extends BaseActivity implements VariableListFragment.VariableSelectListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Read from the "isOnTour" intent extra; it changes back handling, the first chip's click, the
     * candidate equations and the solution intent.
     */
    private boolean tourMode;
    /**
     * Kept so onDestroy can cancel the infinitely repeating tour animation.
     */
    private AnimatorSet tourPulse;

    private CoordinatorLayout coordinatorLayout;
    private FlowLayout chipsLayout;
    private RecyclerView variablesRecycler;
    private RecyclerView equationsRecycler;
    private CoordinatedProgressBar progressBar;
    private FloatingActionButton solveButton;

    /**
     * Null for a custom calculator; in that case analytics use "Custom" and the overflow menu
     * button is hidden.
     */
    private Topic topic;
    /**
     * Holds the suggested, working and equation variables plus the active and selected indices; it
     * is the only thing saved in onSaveInstanceState.
     */
    private VariableState variableState;
    private VariableAdapter variableAdapter;
    private EquationAdapter equationAdapter;
    /**
     * Kept as a field so the scroll listener can walk the equation children that are currently
     * laid out.
     */
    private LinearLayoutManager equationLayoutManager;

    /**
     * Recomputes the candidate equations whenever the working variables change. With at least one
     * working variable the search runs in SortVariablesTask and ends in updateEquationsPanel. With
     * none, the equation strip fades out, is removed from layout and the solve button hides, but
     * only if the strip was showing.
     */
    private void refreshSolveState() {
        if (!variableState.getWorkingVariables().isEmpty()) {
            new SortVariablesTask().execute(variableState.getWorkingVariables());
        } else if (equationsRecycler.getVisibility() == View.VISIBLE) {
            fadeAlpha(equationsRecycler, 1f, 0f).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    equationsRecycler.setVisibility(View.GONE);
                    solveButton.hide();
                }
            });
        }
    }

    /**
     * Builds the launch intent that onCreate reads back under the same four keys. Both lists are
     * cast to ArrayList for the parcelable-list extras, so callers must pass ArrayList instances;
     * any other non-null List type throws ClassCastException here.
     */
    public static Intent newIntent(Context packageContext, List suggestedVariables, List knownVariables, Parcelable topic, Parcelable equation) {
        Intent i = new Intent(packageContext, CalculatorActivity.class);
        i.putParcelableArrayListExtra("suggestedVariables", (ArrayList) suggestedVariables);
        i.putParcelableArrayListExtra("knownVariables", (ArrayList) knownVariables);
        i.putExtra("topic", topic);
        i.putExtra("equation", equation);
        return i;
    }

    /**
     * Returns a click handler shared by header chips (request code 100) and working-variable rows
     * (code 101). Code 100 indexes the clicked variable in the suggested list, and code 101 in the
     * working list. That index is stored as the active index so onActivityResult knows which entry
     * to update. The given view is the shared element for the scene transition.
     */
    private View.OnClickListener createVariableClickListener(final Variable variable, final View view, final int requestCode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A known variable is already in the working list, so tapping its dimmed chip does
                // nothing.
                if (variable.isKnown()) {
                    return;
                }
                variableState.setActiveIndex((requestCode == 100 ? variableState.getVariables() : variableState.getWorkingVariables()).indexOf(variable));
                final Intent i = new Intent(CalculatorActivity.this, InsertValueActivity.class);
                i.putExtra("activeVariable", variable);
                i.putExtra("resultCode", requestCode);
                i.putExtra("primaryColor", getPrimaryColor());
                // When BaseActivity.isEnabled() holds, the tapped view morphs into the entry
                // screen via the "shared_element_2" transition; otherwise a plain start is
                // followed by animateTransition.
                if (BaseActivity.isEnabled()) {
                    Pair<View, String> pair = Pair.create(view, "shared_element_2");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(CalculatorActivity.this, pair);
                    startActivityForResult(i, requestCode, options.toBundle());
                } else {
                    startActivityForResult(i, requestCode);
                    animateTransition(true);
                }
            }
        };
    }

    /**
     * Scrolls the equation strip horizontally so the given child's centre lands on the strip's
     * centre. In portrait, a child spanning 400 to 700 on a 1080 px screen has centre 550 and
     * scrolls by (400 + 700 - 1080) / 2 = 10. In landscape the strip is half-wide, so its centre
     * is width / 4: on 2000 px, a child centred at 700 scrolls by 700 - 500 = 200.
     */
    private void scrollToView(final View v) {
        if (isLandscape()) {
            equationsRecycler.smoothScrollBy((v.getLeft() + v.getRight()) / 2 - getScreenSize()[0] / 4, 0);
        } else {
            equationsRecycler.smoothScrollBy((v.getLeft() + v.getRight() - getScreenSize()[0]) / 2, 0);
        }
    }

    /**
     * Sets the known flag on the suggested variable with the given id and disables or enables its
     * chip to match. Only the first match changes. An id absent from the suggested list, such as
     * one added through the picker, changes nothing.
     */
    private void setVariableKnown(boolean known, long id) {
        List<Variable> variables = variableState.getVariables();
        for (int i = 0; i < variables.size(); i++) {
            if (variables.get(i).getId() == id) {
                variableState.getVariables().get(i).setKnown(known);
                // Chip 0 is not a variable, so chips are offset by one
                if (chipsLayout.getChildAt(i + 1) != null) {
                    ((SuggestedChip) chipsLayout.getChildAt(i + 1)).setDisabled(known);
                }
                break;
            }
        }
    }

    /**
     * Shows, refreshes or hides the equation strip after a new candidate list is stored. An empty
     * list fades the strip out, as in refreshSolveState. Otherwise the adapter is refreshed, and
     * once the RecyclerView has handled that change, the selection resets to the first equation
     * and the strip scrolls back to it.
     */
    private void updateEquationsPanel() {
        if (variableState.getEquationVariables().size() < 1) {
            if (equationsRecycler.getVisibility() == View.VISIBLE) {
                fadeAlpha(equationsRecycler, 1f, 0f).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        equationsRecycler.setVisibility(View.GONE);
                        solveButton.hide();
                    }
                });
            }
        } else {
            equationAdapter.notifyDataSetChanged();

            // Posting defers the reset and the scroll until after the layout pass that
            // notifyDataSetChanged triggers.
            equationsRecycler.post(new Runnable() {
                @Override
                public void run() {
                    variableState.setVariableIndex(0);
                    equationsRecycler.smoothScrollToPosition(0);

                    // On first appearance the progress bar's fade sequence plays first; only when
                    // it ends is the strip revealed, the solve button shown and the progress bar
                    // removed.
                    if (equationsRecycler.getVisibility() != View.VISIBLE) {
                        progressBar.playFadeSequence().addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator a) {
                                super.onAnimationEnd(a);

                                fadeAlphaDelayed(equationsRecycler, 0f, 1f, 200);
                                // Alpha is zeroed before the strip is made visible, so it appears
                                // from full transparency and the delayed fade with 200 brings it
                                // in.
                                equationsRecycler.setAlpha(0f);
                                equationsRecycler.setVisibility(View.VISIBLE);
                                solveButton.show();
                                progressBar.setVisibility(View.GONE);
                                // Plays the solve icon's animation when the drawable set in
                                // onCreate supports it.
                                if (solveButton.getDrawable() instanceof Animatable)
                                    ((Animatable)solveButton.getDrawable()).start();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Called by the variable picker. The chosen variable comes from neither a chip nor a row, so
     * the active index is -1 and request code 102 marks it as a new addition.
     */
    @Override
    public void onVariableSelected(Variable variable) {
        variableState.setActiveIndex(-1);
        Intent i = new Intent(CalculatorActivity.this, InsertValueActivity.class);
        i.putExtra("activeVariable", variable);
        i.putExtra("resultCode", 102);
        i.putExtra("primaryColor", getPrimaryColor());
        handler.logSelectContent("add_variable", (topic != null ? topic.getName() : "Custom") + " / " + variable.getName());
        startActivityForResult(i, 102);
        animateTransition(true);
    }

    /**
     * Applies the value-entry result. Codes 100 and 102 add the returned variable to the working
     * list, dim its chip if it is a suggestion and recompute equations; code 101 replaces the
     * active working variable in place. A cancelled result skips all of this, but the active index
     * is cleared in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Variable newVariable = data.getParcelableExtra("activeVariable");

            switch (requestCode) {
                case 100:
                case 102:

                    variableState.addWorkingVariable(newVariable);

                    // When the list grows from zero to one, row 0 switches from the empty spacer
                    // to the normal spacer, so it must be rebound.
                    if (variableState.getWorkingVariables().size() == 1) {
                        variableAdapter.notifyItemChanged(0);
                    }
                    // The insertion is announced at position 1, the first row under the row-0
                    // spacer.
                    variableAdapter.notifyItemInserted(1);
                    setVariableKnown(true, newVariable.getId());
                    refreshSolveState();
                    break;

                case 101:

                    variableState.replaceActiveVariable(newVariable);

                    // Adapter rows are offset by one for the spacer, so working index 2 is row 3.
                    variableAdapter.notifyItemChanged(variableState.getActiveIndex() + 1);
                    break;
            }
        }

        variableState.clearActiveIndex();
    }

    /**
     * In tour mode, back fades out the header, chips and variable list with a 300 delay and
     * finishes only after the list's fade ends; outside the tour it behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (!tourMode) {
            super.onBackPressed();
        } else {
            fadeAlphaDelayed(chipsLayout, 1f, 0f, 300);
            fadeAlphaDelayed(findViewById(R.id.header), 1f, 0f, 300);
            fadeAlphaDelayed(findViewById(R.id.variables_recycler), 1f, 0f, 300).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Calls the superclass finish directly, since this runs inside the listener's
                    // anonymous class.
                    CalculatorActivity.super.finish();
                }
            });
        }
    }

    /**
     * Routes layout click handlers: the solve button starts SolveTask, and the menu button opens
     * the calculator overflow menu with this activity as its item listener.
     */
    @Override
    public void onButtonClick(View view) {
        super.onButtonClick(view);
        int viewId = view.getId();
        if (viewId == R.id.solve_button) {
            new SolveTask().execute();
        } else if (viewId == R.id.menu_button) {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.calculator, popup.getMenu());
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }
    }

    /**
     * Restores or builds VariableState, adapts the layout to the orientation, fills the chip row
     * and both lists, then runs the first equation search and the entry animations. The order
     * matters: the state must exist before the chips and adapters read its lists, and the equation
     * list must be non-null before EquationAdapter keeps a reference to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        LayoutInflater inflater = getLayoutInflater();
        final int[] screenSize = getScreenSize();

        tourMode = getIntent().getBooleanExtra("isOnTour", false);
        topic = getIntent().getParcelableExtra("topic");

        // After recreation, the saved VariableState replaces the intent's lists entirely, so the
        // known-variable marking below runs only on first creation.
        if (savedInstanceState != null) {
            variableState = savedInstanceState.getParcelable("calculatorHandler");
        } else {
            List suggestedVariables = getIntent().getParcelableArrayListExtra("suggestedVariables");
            variableState = new VariableState(suggestedVariables);

            List<Variable> knownVariables = getIntent().getParcelableArrayListExtra("knownVariables");
            // Each known variable's id is looked up among the suggested variables' ids, and a
            // match flags that suggestion as known so its chip starts dimmed. For example, known
            // ids [7] against suggested ids [3, 7, 9] flag the second suggestion.
            if (knownVariables != null && !knownVariables.isEmpty()) {
                variableState.setWorkingVariables(knownVariables);
                for (Variable var : knownVariables) {
                    int idx = EquationSolver.collectIds(suggestedVariables).indexOf(var.getId());
                    if (idx >= 0) {
                        (((Variable)suggestedVariables.get(idx))).setKnown(true);
                    }
                }
            }
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        final AppBarLayout appBar = findViewById(R.id.app_bar);
        final View headerView = findViewById(R.id.header);
        chipsLayout = findViewById(R.id.chips_layout);
        variablesRecycler = findViewById(R.id.variables_recycler);
        equationsRecycler = findViewById(R.id.equations_recycler);
        progressBar = findViewById(R.id.progress_bar);
        solveButton = findViewById(R.id.solve_button);

        loadPrimaryColor();
        appBar.setBackgroundColor(getPrimaryColor());
        solveButton.setBackgroundTintList(ColorStateList.valueOf(getPrimaryColor()));

        if (isEnabled()) {
            getWindow().setStatusBarColor(getPrimaryColor());
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(getPrimaryColor()));
        }

        // Landscape splits the screen in two. The header and the app bar, with MoveUpwardBehavior,
        // take the left half; the variable list and the equation strip take the right half. The
        // progress bar and solve button are pushed right by half the width, plus 16 dp for the
        // bar. Chip scroll flags are cleared so the chips stay in place.
        if (isLandscape()) {
            final CoordinatorLayout.LayoutParams headerParams = (CoordinatorLayout.LayoutParams) headerView.getLayoutParams();
            headerParams.width = screenSize[0] / 2;
            headerParams.gravity |= Gravity.LEFT;

            final CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            appBarParams.width = screenSize[0] / 2;
            appBarParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            appBarParams.gravity = Gravity.LEFT;
            appBarParams.setBehavior(new MoveUpwardBehavior());

            final AppBarLayout.LayoutParams chipsParams = (AppBarLayout.LayoutParams) chipsLayout.getLayoutParams();
            chipsParams.setScrollFlags(0);

            final CoordinatorLayout.LayoutParams recyclerParams = (CoordinatorLayout.LayoutParams) variablesRecycler.getLayoutParams();
            recyclerParams.width = screenSize[0] / 2;
            recyclerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerParams.gravity = Gravity.RIGHT;
            recyclerParams.setBehavior(null);

            final CoordinatorLayout.LayoutParams progressBarParams = (CoordinatorLayout.LayoutParams) progressBar.getLayoutParams();
            progressBarParams.leftMargin = screenSize[0] / 2 + 16 * density;

            final CoordinatorLayout.LayoutParams solveParams = (CoordinatorLayout.LayoutParams) solveButton.getLayoutParams();
            solveParams.leftMargin = screenSize[0] / 2;

            final CoordinatorLayout.LayoutParams equationParams = (CoordinatorLayout.LayoutParams) equationsRecycler.getLayoutParams();
            equationParams.width = screenSize[0] / 2;
            equationParams.gravity |= Gravity.RIGHT;

            ViewCompat.setElevation(headerView, 8 * density);
            ViewCompat.setElevation(appBar, 8 * density);
        } else {
            // In portrait the app bar keeps at least half the screen height, and its collapse
            // offset drives the header's elevation and background.
            appBar.setMinimumHeight(screenSize[1] / 2);
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // Avoids dividing by zero before the header has been measured.
                    if (headerView.getHeight() == 0) return;
                    offset = -offset;
                    // Elevation grows linearly with the collapsed distance and caps at 3 * density
                    // once that distance exceeds the header height. With a 200 px header, density
                    // 2 and offset -100, it is (100 * 3 * 2) / 200 = 3.
                    ViewCompat.setTranslationZ(headerView, offset > headerView.getHeight() ? 3 * density : (offset * 3 * density) / headerView.getHeight());

                    // Fully expanded, the header is transparent; any collapse paints it in the
                    // primary colour.
                    if (offset == 0) {
                        headerView.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        headerView.setBackgroundColor(getPrimaryColor());
                    }
                }
            });
        }

        // Falls back to the static icon if the animated vector cannot be created.
        try {
            AnimatedVectorDrawableCompat vectorDrawable;
            vectorDrawable = AnimatedVectorDrawableCompat.create(this, R.drawable.ic_solve_animated);
            solveButton.setImageDrawable(vectorDrawable);
        } catch (Exception e) {
            solveButton.setImageResource(R.drawable.ic_solve);
        }

        // Creates one chip per suggested variable, in list order, each opening value entry with
        // request code 100; known ones start at 0.45 alpha.
        for (Variable var : variableState.getVariables()) {
            View child = SuggestedChip.inflateFromHtml(var.getName(), chipsLayout, inflater);
            chipsLayout.addView(child);
            child.setOnClickListener(createVariableClickListener(var, child, 100));
            if (var.isKnown()) {
                child.setAlpha(0.45f);
            }
        }

        // The trailing enlarged ellipsis chip opens the full variable picker, passing the
        // suggested and working variables together as one list.
        View more = SuggestedChip.inflateFromHtml("&middot;&middot;&middot;", chipsLayout, inflater).enlarge(true);
        chipsLayout.addView(more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List active = new ArrayList(variableState.getVariables());
                active.addAll(variableState.getWorkingVariables());
                VariableListFragment variableFragment = VariableListFragment.newInstance(active);
                variableFragment.show(getSupportFragmentManager(), "variablePickerFragment");
            }
        });

        // Row 0 of this list is always a spacer, so the adapter shows one row more than there are
        // working variables.
        variableAdapter = new VariableAdapter(variableState.getWorkingVariables());
        variablesRecycler.setAdapter(variableAdapter);
        variablesRecycler.setHasFixedSize(true);
        LinearLayoutManager variableLayoutManager = new LinearLayoutManager(this);
        variableLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        variablesRecycler.setLayoutManager(variableLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        variablesRecycler.setItemAnimator(itemAnimator);

        // Guarantees a non-null list before EquationAdapter keeps its reference to it.
        if (variableState.getEquationVariables() == null) {
            variableState.setEquationVariables(new ArrayList<EquationVariable>());
        }

        equationAdapter = new EquationAdapter(variableState.getEquationVariables());
        equationsRecycler.setAdapter(equationAdapter);
        equationsRecycler.setHasFixedSize(true);
        equationLayoutManager = new LinearLayoutManager(this);
        equationLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        equationsRecycler.setLayoutManager(equationLayoutManager);
        itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        equationsRecycler.setItemAnimator(itemAnimator);

        // centerX is the strip's horizontal centre in its own coordinates: half the screen in
        // portrait, and a quarter in landscape, where the strip is half-wide. Side padding of that
        // amount minus 8 dp lets the first and last equations scroll to the centre.
        final int centerX = screenSize[0] / (isLandscape() ? 4 : 2);
        final int sideMargin =  (isLandscape() ? screenSize[0] / 4 : screenSize[0] / 2) - 8 * density;
        equationsRecycler.setPadding(sideMargin, 0, sideMargin, 0);
        // A child counts as centred when centerX lies inside its edges widened by this margin on
        // both sides.
        final int margin = 8 * density;
        // Snaps to and highlights the equation under the horizontal centre
        equationsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the first child whose widened span contains centerX is
                // scrolled to the exact centre.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < equationLayoutManager.getChildCount(); i++) {
                        View v = equationLayoutManager.getChildAt(i);
                        if (centerX > v.getLeft() - margin && centerX < v.getRight() + margin) {
                            scrollToView(v);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // During scrolling the centred child is raised to full alpha and the others are
                // dimmed to 0.3. The alpha check makes selectVariableByName run once, as a child
                // enters the centre, rather than on every scroll step; the child's text is passed
                // as the name.
                for (int i = 0; i < equationLayoutManager.getChildCount(); i++) {
                    View v = equationLayoutManager.getChildAt(i);
                    if (centerX > v.getLeft() - margin && centerX < v.getRight() + margin) {
                        if (v.getAlpha() < 1.0f) {
                            v.setAlpha(1.0f);
                            variableState.selectVariableByName(((TextView) v).getText().toString());
                        }
                    } else if (v.getAlpha() > 0.3f) {
                        v.setAlpha(0.3f);
                    }
                }
            }
        });

        // Runs the first equation search, so restored or launch-provided working variables show
        // their equations at once.
        refreshSolveState();

        // When isEnabled() holds, the content starts transparent and an entry animation brings it
        // in.
        if (isEnabled()) {
            headerView.setAlpha(0f);
            chipsLayout.setAlpha(0f);
            variablesRecycler.setAlpha(0f);

            // Outside the tour, the title is the shared element, and the app bar is revealed by
            // circularShow after its first layout before the content fades in. In the tour, the
            // whole app bar is the shared element, the content fades in with a 300 delay and the
            // app bar's minimum height shrinks by 36 dp.
            if (!tourMode) {
                ViewCompat.setTransitionName(findViewById(R.id.title), "shared_element_1");
                appBar.post(new Runnable() {
                    @Override
                    public void run() {
                        circularShow(appBar).addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fadeAlpha(headerView, 0f, 1f);
                                fadeAlpha(chipsLayout, 0f, 1f);
                                fadeAlpha(variablesRecycler, 0f, 1f);
                            }
                        });
                    }
                });
            } else {
                ViewCompat.setTransitionName(appBar, "shared_element_1");
                fadeAlphaDelayed(headerView, 0f, 1f, 300);
                fadeAlphaDelayed(chipsLayout, 0f, 1f, 300);
                fadeAlphaDelayed(variablesRecycler, 0f, 1f, 300);
                appBar.setMinimumHeight(appBar.getMinimumHeight() - 36*density);
            }

            // The fade enter transition leaves out the navigation bar background.
            final Transition transition = new Fade();
            transition.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(transition);
        }

        // Without a topic the overflow menu's actions need a topic name, so the button is hidden.
        if (topic == null) {
            findViewById(R.id.menu_button).setVisibility(View.GONE);
        }

        // Sets up the tour. After 1 s a hint snackbar appears, and chip 1, the first suggestion's
        // chip, pulses between scale 1 and 1.05 and alpha 0.8 and 1. The pulse reverses forever,
        // at 600 per cycle after a 1000 start delay.
        if (tourMode) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(coordinatorLayout, R.string.tour_hint_start, Snackbar.LENGTH_INDEFINITE).show();
                }
            }, 1000);

            chipsLayout.setClipToPadding(false);
            final View child = chipsLayout.getChildAt(1);
            child.setAlpha(0.8f);
            final AnimatorSet set = new AnimatorSet();
            tourPulse = set;
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(child,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.05f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.05f));
            scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(child, "alpha", 0.8f, 1.0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            set.playTogether(scaleAnimator, alphaAnimator);
            set.setDuration(600);
            set.setStartDelay(1000);
            set.start();
            // Replaces the chip's normal listener. The pulse is ended and the chip eases back to
            // full scale and alpha over 300. Only then does value entry open with request code 100
            // and the shared-element transition, whatever isEnabled() returns.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Variable var = variableState.getVariables().get(0);
                    if (var.isKnown())
                        return;
                    // Index 0 matches variables.get(0) above, so the result updates the first
                    // suggestion.
                    variableState.setActiveIndex(0);
                    final Intent i = new Intent(CalculatorActivity.this, InsertValueActivity.class);
                    i.putExtra("activeVariable", var);
                    i.putExtra("resultCode", 100);
                    i.putExtra("primaryColor", getPrimaryColor());
                    Pair<View, String> pair = Pair.create(v, "shared_element_2");
                    final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(CalculatorActivity.this, pair);
                    set.end();
                    AnimatorSet resetSet = new AnimatorSet();
                    resetSet.playTogether(ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1f),
                            ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1f),
                            ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1f));
                    resetSet.setInterpolator(new SolveInterpolator());
                    resetSet.setDuration(300);
                    resetSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startActivityForResult(i, 100, options.toBundle());
                        }
                    });
                    resetSet.start();
                }
            });
        }

        // After recreation, the chip for the still-active variable gets its shared-element name
        // back, so the return transition from value entry can target it; the +1 matches the chip
        // offset used in setVariableKnown.
        if (variableState.getActiveIndex() > 0) {
            ViewCompat.setTransitionName(((ViewGroup) findViewById(R.id.chips_layout)).getChildAt(variableState.getActiveIndex() + 1), "shared_element_2");
        }

        handler.logSelectContent("open_calculator", topic != null ? topic.getName() : "Custom");
    }

    /**
     * Handles the overflow menu. The equations item shows the topic's equations in a dialog
     * fragment. The shortcut item installs a launcher shortcut for the topic and offers a snackbar
     * action that goes to the home screen. topic can be dereferenced here because the menu button
     * is hidden when it is null, and both branches report the click as consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_equations) {
            if (topic != null) {
                EquationFragment equationsFragment = EquationFragment.newTopicInstance(topic, getPrimaryColor());
                equationsFragment.show(getSupportFragmentManager(), "equationsFragment");
            }
        } else if (itemId == R.id.action_shortcut) {
            ShortcutHelper.installLauncherShortcut(this, topic.getName(), getPrimaryColor());

            Snackbar.make(coordinatorLayout, R.string.shortcut_added, Snackbar.LENGTH_LONG).setActionTextColor(getPrimaryColor()).setAction(R.string.go_home, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
            }).show();

            handler.logSelectContent("add_shortcut", topic.getName());
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tour's pulse repeats forever unless its chip is tapped.
        if (tourPulse != null) tourPulse.cancel();
    }

    /**
     * Saves the whole VariableState under the key that onCreate restores from; adapters and views
     * are rebuilt there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("calculatorHandler", variableState);
    }

    /**
     * Backs the vertical list of working variables. Row 0 is a spacer whose type depends on
     * whether the list is empty (type 2) or not (type 1). Rows 1 to n show working variables 0 to
     * n-1 (type 0).
     */
    public class VariableAdapter extends RecyclerView.Adapter {
        private final List variables;

        VariableAdapter(List variables) {
            this.variables = variables;
        }

        /**
         * The view type chooses the layout: 1 is the spacer, 2 the empty-list spacer, and anything
         * else a variable row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            switch (viewType) {
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spacer, parent, false);
                    return new SpacerViewHolder(v);
                case 2:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_spacer, parent, false);
                    return new SpacerViewHolder(v);
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_variable, parent, false);
                    return new VariableViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Row 0 is a spacer with nothing to bind; every other row reads the variable one index
            // lower.
            if (position == 0) return;
            final Variable variable = (Variable) variables.get(position - 1);
            final VariableViewHolder viewHolder = (VariableViewHolder) holder;
            viewHolder.symbolView.setText(variable.getSymbolHtml());

            // A value the user typed is shown with its formatted unit; otherwise the variable's
            // own value-and-unit HTML is used.
            if (variable.getUserEnteredValue() != null) {
                viewHolder.valueView.setText(
                        Html.fromHtml(variable.getFormattedUserEnteredValue() + " " + variable.getFormattedUnit()));
            } else {
                viewHolder.valueView.setText(variable.getValueUnitHtml());
            }

            viewHolder.symbolView.setBackground(IconFactory.createRoundRectForView(viewHolder.itemView, getPrimaryColor()));

            // Row taps reopen value entry with code 101, morphing from the symbol view.
            viewHolder.itemView.setOnClickListener(createVariableClickListener(variable, viewHolder.symbolView, 101));
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled at once, so a second tap during the removal animation
                    // cannot remove another variable; undo re-enables it.
                    viewHolder.removeButton.setClickable(false);
                    viewHolder.removeButton.setFocusable(false);

                    // The position is read at click time rather than captured at bind time,
                    // because earlier removals shift rows. Row 3, for example, removes working
                    // variable 2.
                    final int position = viewHolder.getAdapterPosition();
                    variableState.removeWorkingVariable(position - 1);
                    // If that was the last variable, row 0 becomes the empty spacer and is
                    // rebound.
                    if (variableState.getWorkingVariables().isEmpty()) {
                        variableAdapter.notifyItemChanged(0);
                    }

                    variableAdapter.notifyItemRemoved(position);

                    refreshSolveState();

                    // Un-dims the matching suggested chip so it can be picked again.
                    setVariableKnown(false, variable.getId());

                    Snackbar.make(coordinatorLayout, String.format(getString(R.string.variable_removed_format), variable.getName().toLowerCase()), Snackbar.LENGTH_LONG).setAction(R.string.undo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder.removeButton.setClickable(true);
                            viewHolder.removeButton.setFocusable(true);

                            // Undo puts the variable back and rebinds row 0 if the list went from
                            // empty to one. It then reinserts the row at the original position,
                            // reruns the equation search and dims the chip again.
                            variableState.restoreRemovedVariable();
                            if (variableState.getWorkingVariables().size() == 1) {
                                variableAdapter.notifyItemChanged(0);
                            }

                            variableAdapter.notifyItemInserted(position);

                            refreshSolveState();

                            setVariableKnown(true, variable.getId());
                        }
                    }).setActionTextColor(getPrimaryColor()).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The extra row is the spacer at row 0, so an empty list still shows one row.
            return variables.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return variables.isEmpty() ? 2 : 1;
                default:
                    return 0;
            }
        }

        /**
         * The value text's width is capped at the list's width (half the screen in landscape)
         * minus 128 dp.
         */
        class VariableViewHolder extends RecyclerView.ViewHolder {
            final TextView symbolView;
            final TextView valueView;
            final View removeButton;

            VariableViewHolder(View view) {
                super(view);
                symbolView = view.findViewById(R.id.symbol);
                valueView = view.findViewById(R.id.value);
                removeButton = view.findViewById(R.id.remove_button);
                valueView.setMaxWidth(getScreenSize()[0] / (isLandscape() ? 2 : 1) - 128 * density);
            }
        }

        class SpacerViewHolder extends RecyclerView.ViewHolder {
            SpacerViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Backs the horizontal equation strip, with one text item per EquationVariable in the list it
     * was built with.
     */
    public class EquationAdapter extends RecyclerView.Adapter {
        private final List equations;

        public EquationAdapter(List equations) {
            this.equations = equations;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equation, parent, false);
            return new EquationViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return equations.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEquationItem((EquationViewHolder) holder, position);
        }

        /**
         * With exactly one candidate, the item reads as a full "solve for" sentence with the
         * lower-cased variable name and is set to full alpha directly. With several, each item
         * shows just its target variable's name, and the scroll listener handles highlighting.
         * Tapping an item centres it through scrollToView.
         */
        public void bindEquationItem(final EquationViewHolder holder, int position) {
            if (getItemCount() == 1) {
                holder.textView.setText(String.format(getString(R.string.solve_for_format), ((EquationVariable) equations.get(position)).getVariable().getName().toLowerCase()));
                holder.textView.setAlpha(1.0f);
            } else {
                Variable equationVariable = ((EquationVariable) equations.get(position)).getVariable();
                holder.textView.setText(equationVariable.getName());
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToView(holder.textView);
                }
            });
        }

        public class EquationViewHolder extends RecyclerView.ViewHolder {

            final TextView textView;

            /**
             * The item layout's root must itself be a TextView, since it is cast directly.
             */
            public EquationViewHolder(View v) {
                super(v);
                textView = (TextView) v;
                ViewCompat.setElevation(textView, 2 * density);
            }
        }
    }

    /**
     * Finds the equations solvable from the given working variables off the UI thread, then on the
     * UI thread stores them on VariableState and updates the strip.
     */
    private class SortVariablesTask extends AsyncTask<List, Void, List> {
        @Override
        protected List<EquationVariable> doInBackground(List... params) {
            return EquationSolver.findSolvableEquations(params[0]);
        }

        @Override
        protected void onPostExecute(final List result) {
            super.onPostExecute(result);

            // In the tour, a two-equation result is cut to its first entry so the user has one
            // choice, and a hint to solve is shown.
            if (tourMode && result.size() == 2) {
                result.remove(1);
                Snackbar.make(coordinatorLayout, R.string.tour_hint_solve, Snackbar.LENGTH_INDEFINITE).show();
            }

            variableState.setEquationVariables(result);

            updateEquationsPanel();
        }
    }

    /**
     * Solves for the selected target off the UI thread and, on success, opens SolutionActivity
     * with the chain of solved equations.
     */
    private class SolveTask extends AsyncTask<Void, Void, SolveTask.SolveResult> {

        /**
         * Carries the solved equation chain and the analytics bundles from the background thread
         * to onPostExecute.
         */
        class SolveResult {
            List equationVariables;
            List bundles;
        }

        @Override
        protected SolveResult doInBackground(Void... params) {
            SolveResult solution = new SolveResult();

            // Solving needs at least one working variable, at least one candidate equation and a
            // non-negative equation index; otherwise null is returned and onPostExecute shows the
            // failure snackbar.
            if (!variableState.getWorkingVariables().isEmpty() && !variableState.getEquationVariables().isEmpty()
                && variableState.getVariableIndex() >= 0) {
                // collectDependencies builds the chain of equations leading to the selected one,
                // and solveEquations works through that chain using the working variables.
                solution.equationVariables = EquationSolver.collectDependencies(variableState.getWorkingVariables(), variableState.getEquationVariables(), variableState.getVariableIndex());

                EquationSolver.solveEquations(variableState.getWorkingVariables(), solution.equationVariables);

                // Adds one bundle per working variable, with its value, and one per equation in
                // the chain. Then comes one for the target, which is the chain's last entry, and
                // one holding only the topic name when a topic exists. Two working variables, a
                // three-equation chain and a topic give 2 + 3 + 1 + 1 = 7 bundles.
                solution.bundles = new ArrayList();
                String topicName = topic != null ? topic.getName() : "Custom";

                for (Variable variable : variableState.getWorkingVariables()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", topicName);
                    bundle.putString("item_name", variable.getName());
                    bundle.putString("item_category", "solve_variable");
                    bundle.putDouble("value", variable.getValue());
                    solution.bundles.add(bundle);
                }

                for (int i = 0; i < solution.equationVariables.size(); i++) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", topicName);
                    bundle.putString("item_name", ((EquationVariable) solution.equationVariables.get(i)).getEquation().getName());
                    bundle.putString("item_category", "solve_equation");
                    solution.bundles.add(bundle);
                }

                Variable targetVar = ((EquationVariable) solution.equationVariables.get(solution.equationVariables.size() - 1)).getVariable();
                Bundle bundle = new Bundle();
                bundle.putString("item_id", topicName);
                bundle.putString("item_name", targetVar.getName());
                bundle.putString("item_category", "solve_target");
                bundle.putDouble("value", targetVar.getValue());
                solution.bundles.add(bundle);

                if (topic != null) {
                    bundle = new Bundle();
                    bundle.putString("item_name", topicName);
                    solution.bundles.add(bundle);
                }

                return solution;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final SolveResult solution) {
            super.onPostExecute(solution);

            if (solution == null) {
                Snackbar.make(coordinatorLayout, R.string.solve_failed, Snackbar.LENGTH_LONG).show();
                return;
            }

            // Any infinite or NaN value in the chain aborts with an invalid-result snackbar before
            // analytics are logged or the solution screen opens.
            for (Object var : solution.equationVariables) {
                Log.d("ON POST EXECUTE", ((EquationVariable) var).getVariable().getName() + "  " +
                        ((EquationVariable) var).getValueDisplayEquation() + " " +
                        ((EquationVariable) var).getVariable().getValue());
                if (Double.isInfinite(((EquationVariable) var).getVariable().getValue()) ||
                        Double.isNaN(((EquationVariable) var).getVariable().getValue())) {
                    Snackbar.make(coordinatorLayout, R.string.invalid_result, Snackbar.LENGTH_LONG).show();
                    return;
                }
            }

            // Each bundle is logged as a "view_item" event.
            for (Object bundle : solution.bundles) {
                handler.getFirebaseAnalytics().logEvent("view_item", (Bundle) bundle);
            }

            Intent i = SolutionActivity.createIntent(CalculatorActivity.this, solution.equationVariables);
            // The tour flag travels on to the solution screen.
            i.putExtra("isOnTour", tourMode);
            startActivityWithColor(i, getPrimaryColor());
            animateTransition(true);
        }

        /**
         * Starts the solve icon's animation as the task begins, when the drawable supports it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (solveButton.getDrawable() instanceof Animatable)
                ((Animatable)solveButton.getDrawable()).start();
        }
    }
}
