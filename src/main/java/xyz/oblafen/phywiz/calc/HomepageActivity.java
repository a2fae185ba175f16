/*
 * Runs the home screen, where a three-tab bottom bar (practice, calculate, search) picks which
 * list of MasterRow cards the grid RecyclerView shows through MasterRowAdapter. Each list is built
 * by a RowLoader AsyncTask from database queries, preferences and the search solver, and an
 * onboarding card may be put at index 0. The chosen tab is stored under default_homepage and
 * reopened on the next launch. Row taps start practice, calculator, solution or equation screens,
 * and results from practice, voice recognition and purchases return through onActivityResult under
 * request codes 101, 102 and 103. On recreation the saved row list is shown again without a new
 * query.
 */
package xyz.oblafen.phywiz.calc;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Explode;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import listeners.ScrollTracker;
import app.cards.MasterRowAdapter;
import app.fragments.AlertFragment;
import app.fragments.EquationFragment;
import app.fragments.UpgradeFragment;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;
import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.handlers.IconFactory;
import xyz.oblafen.phywiz.calc.handlers.LanguageManager;
import xyz.oblafen.phywiz.calc.handlers.SearchQuery;
import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Topic;
import xyz.oblafen.phywiz.calc.physics.Variable;
import xyz.oblafen.phywiz.calc.rows.MasterRow;

public class HomepageActivity extends BaseActivity implements TextWatcher,
        ScrollTracker.ScrollListener, AlertFragment.AlertListener, TextView.OnEditorActionListener,
        AHBottomNavigation.OnTabSelectedListener, PopupMenu.OnMenuItemClickListener, View.OnLongClickListener,
        UpgradeFragment.UpgradeCallback {

    /**
     * Holds the rows currently shown; RowLoader.showRows replaces its items, and click handling,
     * the span lookup and the onboarding dismiss listeners all index into its item list.
     */
    private MasterRowAdapter cardAdapter;
    /**
     * Supplies the per-position and per-id row colours used when RowLoader builds topic, equation
     * and practice rows.
     */
    private IconFactory iconFactory;
    /**
     * Kept as a field so the span lookup and the shared-element callback can query spans and find
     * views by adapter position.
     */
    private GridLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private AppBarLayout appBar;
    private AHBottomNavigation bottomNav;
    private EditText searchField;
    private FrameLayout switcherLayout;
    private TextView titleView;
    private ImageView searchActionIcon;
    /**
     * Set just before a voice result is written into the search field, and cleared at the end of
     * every showRows, so only the first load that finishes after a voice result can open the
     * solver.
     */
    private boolean voiceSearchPending = false;
    /**
     * Snackbar text handed over by onAlertAction and shown once by the next onResume, then
     * cleared.
     */
    private String pendingMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        // App Shortcuts handling
        if (getIntent().getStringExtra("shortcutType") != null) {
            // The voice shortcut is acted on only on a fresh start; it stores tab 2 as the default
            // so the search tab is the one shown, then asks for microphone access or starts
            // recognition.
            switch (getIntent().getStringExtra("shortcutType")) {
                case "voice":
                    if (savedInstanceState == null) {
                        preferences.putInt("default_homepage", 2);
                        startVoiceSearch();
                    }
                    break;
                case "calc":
                    // Looks up the topic named in the shortcut extras; if no topic has that name,
                    // nothing is launched and the home screen is shown as usual.
                    List<Topic> topics = SugarRecord.find(Topic.class, "name = ?",
                            getIntent().getStringExtra("topicName"));

                    if (!topics.isEmpty()) {
                        Topic topic = topics.get(0);
                        Intent calcIntent = CalculatorActivity.newIntent(this,
                                topic.getVariables(), null, topic, null);
                        // A missing primaryColor extra passes 0 as the colour.
                        startActivityWithColor(calcIntent, getIntent().getIntExtra("primaryColor", 0));
                        animateTransition(true);
                    }
                    break;
            }
        }

        // getScreenSize is read as width at index 0 and height at index 1 in the layout maths
        // below.
        final int[] screenSize = getScreenSize();
        iconFactory = new IconFactory(this);

        // Find views
        View statusBar = findViewById(R.id.statusBar);
        appBar = findViewById(R.id.appBar);
        switcherLayout = findViewById(R.id.brandLayoutSwitcher);
        titleView = findViewById(R.id.titleText);
        final View brandLayout = findViewById(R.id.brandLayout);
        searchField = findViewById(R.id.searchTextField);
        searchActionIcon = findViewById(R.id.searchActionIcon);
        recyclerView = findViewById(R.id.cardRecyclerView);
        bottomNav = findViewById(R.id.bottomNavBar);
        View alertButton = findViewById(R.id.alertButton);

        // Initialize some default settings
        if (!BaseActivity.isEnabled()) {
            brandLayout.setVisibility(View.VISIBLE);
        }

        bottomNav.addItem(new AHBottomNavigationItem(R.string.navBar_practice, R.drawable.ic_tab_practice, R.color.colorChipAmber));
        bottomNav.addItem(new AHBottomNavigationItem(R.string.navBar_calculate, R.drawable.ic_calc, R.color.colorChipBlue));
        bottomNav.addItem(new AHBottomNavigationItem(R.string.navBar_search, R.drawable.ic_search, R.color.colorPrimary));
        bottomNav.setColored(true);
        // With state saving turned off, the selected tab comes only from the default_homepage
        // preference applied further down, not from the view's own saved state.
        bottomNav.setSaveEnabled(false);
        // Disables the bar's own scroll-linked hiding; the scroll listeners below hide and restore
        // it by scroll direction.
        bottomNav.setBehaviorTranslationEnabled(false);

        // Initialize and set up RecyclerView
        cardAdapter = new MasterRowAdapter(this);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setHasFixedSize(false);
        // Half the screen height as minimum keeps the list area from collapsing when a tab yields
        // few or no rows.
        recyclerView.setMinimumHeight(screenSize[1] / 2);

        // Card click handling
        recyclerView.addOnItemTouchListener(new ScrollTracker(this, this));

        // Entry animation runs on a fresh start or when the saved state marks the activity active,
        // and only if the launching intent has not set animEnabled to false.
        cardAdapter.setAnimateEntries(
                (savedInstanceState == null || savedInstanceState.getBoolean("isActive")) &&
                        getIntent().getBooleanExtra("animEnabled", true));

        // Dynamically calculate optimal amount of columns
        int columns = screenSize[0] / (160 * density) > 0 ? screenSize[0] / (160 * density) : 1,
                rowColumns = screenSize[0] / (280 * density) > 0 ? screenSize[0] / (280 * density) : 1;

        // On wide screens the cards get a side margin of half the width minus 200 density units;
        // for width 2560 and density 2 the check is 2560 > 920, so the margin passed is 1280 - 400
        // = 880.
        if (screenSize[0] > 460 * density) // If very wide (e.g. tablet), add space
            cardAdapter.setCardMargin(screenSize[0] / 2 - 200 * density);

        // The span count is columns times rowColumns, where columns is width / (160 * density) and
        // rowColumns is width / (280 * density), each raised to at least 1. For width 1080 and
        // density 3 that gives 2 and 1, so 2 spans: practice cards take rowColumns spans (two per
        // row), other default rows take columns spans (one per row), and full-width types take all
        // spans.
        layoutManager = new GridLayoutManager(this, columns * rowColumns);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        final int rowSpan = columns;
        final int practiceSpan = rowColumns;

        // Change span sizes of different types of cards
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the row type at the given adapter position, so the adapter items must
                // already be set whenever the grid lays out.
                switch (cardAdapter.getItems().get(position).getType()) {
                    case MasterRow.Type.CARD_PRACTICE:
                    case MasterRow.Type.CARD_PRACTICE_LOCKED:
                        return practiceSpan;
                    case MasterRow.Type.CARD_SOLUTION:
                    case MasterRow.Type.CARD_CALCULATOR:
                    case MasterRow.Type.HEADER:
                    case MasterRow.Type.CARD_ONE_BUTTON:
                    case MasterRow.Type.CARD_TWO_BUTTON:
                        return layoutManager.getSpanCount();
                    default:
                        return rowSpan;
                }
            }
        });

        // Assign layout manager to cards
        recyclerView.setLayoutManager(layoutManager);

        // Default homepage to calculate
        int lastSelectedTab = preferences.getPreferences().getInt("default_homepage", 1);

        // Get title string resources
        final String[] titles = new String[]{
                getString(R.string.navBar_practice),
                getString(R.string.navBar_calculate),
                getString(R.string.navBar_search)};

        // Load rows
        if (savedInstanceState == null) {
            // Installs where the stored app_version is below 11 (or absent, read as 0) get
            // onboarding card 7 forced onto the first list, and the stored version is then raised
            // to 32 so this happens only once.
            if (preferences.getPreferences().getInt("app_version", 0) < 11) {
                new RowLoader().execute(lastSelectedTab, 7);
                preferences.putInt("app_version", 32);
            } else if (getIntent().getBooleanExtra("show_language_card", false)) {
                // A launch carrying show_language_card forces onboarding card 8 instead of the
                // usual preference-chosen card.
                new RowLoader().execute(lastSelectedTab, 8);
            } else {
                new RowLoader().execute(lastSelectedTab);
            }
        } else {
            // Recreation reuses the saved rows instead of querying again; an empty or missing list
            // falls back to a normal load of the stored tab.
            List<MasterRow> masterRowList = savedInstanceState.getParcelableArrayList("masterRows");
            if (masterRowList != null && !masterRowList.isEmpty()) {
                // A saved onboarding card is dropped and rebuilt through createRow, so its buttons
                // get listeners from this activity instance; a saved type of 0 or less leaves the
                // list without a card.
                if (masterRowList.get(0).isOnboardingCard()) {
                    masterRowList.remove(0);
                    int type = savedInstanceState.getInt("onboardingCardType");
                    if (type > 0) {
                        masterRowList.add(0, createRow(type));
                    }
                }
                // showRows is called directly on the main thread here, skipping onPreExecute and
                // doInBackground, so nothing is read from the database.
                new RowLoader().showRows(masterRowList);
                // Setting the saved query fires onTextChanged, which starts a fresh search load
                // that replaces the restored rows.
                if (lastSelectedTab == 2)
                    searchField.setText(savedInstanceState.getString("searchQuery"));
            } else {
                new RowLoader().execute(lastSelectedTab);
            }
        }

        // Fade brand layout or raise app bar when scrolling
        if (!BaseActivity.isEnabled()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // At the very top the brand layout is faded from 1 to 0, and away from the top
                    // from 0 to 1; the exact-alpha checks keep the fade from restarting on every
                    // scroll callback while one is running.
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        if (brandLayout.getAlpha() == 1)
                            fadeAlpha(brandLayout, 1, 0);
                    } else {
                        if (brandLayout.getAlpha() == 0)
                            fadeAlpha(brandLayout, 0, 1);
                    }

                    // Downward content scrolling (positive dy) hides the bottom bar, and any other
                    // scroll, including zero dy, brings it back.
                    if (dy > 0) {
                        bottomNav.hideBottomNavigation(true);
                    } else {
                        bottomNav.restoreBottomNavigation(true);
                    }
                }
            });
        } else {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        float appBarZ = ViewCompat.getTranslationZ(appBar);
                        // Elevation is animated only from the exact resting values 0 and 3 *
                        // density, so scroll callbacks during a running 200 ms animation do not
                        // start another one.
                        if (appBarZ == 3 * density)
                            ViewCompat.animate(appBar).translationZ(0).setDuration(200).start();
                    } else {
                        if (ViewCompat.getTranslationZ(appBar) == 0)
                            ViewCompat.animate(appBar).translationZ(3 * density).setDuration(200).start();
                    }

                    if (dy > 0) {
                        bottomNav.hideBottomNavigation(true);
                    } else {
                        bottomNav.restoreBottomNavigation(true);
                    }
                }
            });
        }

        // Set up switcher layout and checks
        switcherLayout.getChildAt(0).setVisibility(lastSelectedTab == 2 ? View.GONE : View.VISIBLE);
        // Child 0 of the switcher holds the title and child 1 the search field; only one is
        // visible, and the search field shows only on tab 2.
        switcherLayout.getChildAt(1).setVisibility(lastSelectedTab == 2 ? View.VISIBLE : View.GONE);
        // The tab index doubles as the index into titles, so the order of items added to bottomNav
        // must match the titles array.
        bottomNav.setCurrentItem(lastSelectedTab);
        titleView.setText(titles[lastSelectedTab]);

        bottomNav.setOnTabSelectedListener(this);

        // UI specifics
        setPrimaryColor(ContextCompat.getColor(this, R.color.colorPrimary));
        applyStatusBarStyle();

        final int statusHeight = getStatusBarHeight();
        statusBar.setLayoutParams(new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusHeight));

        // Apply window transitions
        if (BaseActivity.isEnabled()) {
            Transition explode = new Explode();
            explode.excludeTarget(android.R.id.navigationBarBackground, true);
            explode.excludeTarget(android.R.id.statusBarBackground, true);
            explode.excludeTarget(R.id.statusBar, true);
            getWindow().setExitTransition(explode);
            getWindow().setReenterTransition(null);
        }

        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);

                // Maps the practice card at the named position and its icon as shared elements.
                if (sharedElements.isEmpty() && !names.isEmpty() && names.get(0).startsWith("card_practice_")) {
                    // When the framework has no view mapped for a returning practice card, the
                    // position is parsed from the name after the 14-character card_practice_
                    // prefix, so card_practice_3 gives 3, and the card and its icon at that
                    // position are supplied.
                    int position = Integer.parseInt(names.get(0).substring(14));
                    sharedElements.put("card_practice_" + position, layoutManager.findViewByPosition(position));
                    if (layoutManager.findViewByPosition(position) != null) {
                        sharedElements.put("card_practice_" + position + "_icon",
                                layoutManager.findViewByPosition(position).findViewById(R.id.rowIconImageView));
                    }
                }
            }
        });

        // View setup

        // Position brand layout text
        switcherLayout.getLayoutParams().height = switcherLayout.getLayoutParams().height + statusHeight;
        // The switcher grows by the status bar height and is padded by the same amount at the top,
        // so its text stays below the status bar.
        switcherLayout.setPadding((int) getResources().getDimension(R.dimen.homepageMargin),
                statusHeight, 0, 0);

        searchField.addTextChangedListener(this);
        searchField.setOnEditorActionListener(this);
        searchActionIcon.setOnLongClickListener(this);

        // The alert button appears only while the stored promotion type is positive; onAlertAction
        // hides it again.
        if (preferences.getPromotionType() > 0) {
            alertButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The query is saved so a recreated search tab can put it back into the field.
        outState.putString("searchQuery", searchField.getText().toString());
        List<MasterRow> masterRowList = cardAdapter.getItems();

        // When the first row is a one- or two-button onboarding card, the type stored is the next
        // card the preferences pick for the current tab, which onCreate uses to rebuild it.
        if (!masterRowList.isEmpty() && (masterRowList.get(0).getType() == MasterRow.Type.CARD_ONE_BUTTON ||
                masterRowList.get(0).getType() == MasterRow.Type.CARD_TWO_BUTTON)) {
            outState.putInt("onboardingCardType", preferences.getNextCard(bottomNav.getCurrentItem()));
        }

        // The cast relies on the adapter returning an ArrayList; the rows are stored as
        // parcelables under masterRows.
        outState.putParcelableArrayList("masterRows", (ArrayList<MasterRow>) masterRowList);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // bottomNav may be hidden by downward scrolling, so it is restored every time the screen
        // comes back.
        if (bottomNav != null) {
            bottomNav.restoreBottomNavigation(true);
        }

        // Shows a message handed over by onAlertAction while this screen was covered by a dialog
        // or another screen.
        if (pendingMessage != null) {
            Snackbar.make(findViewById(R.id.parentLinearLayout), pendingMessage, Snackbar.LENGTH_LONG)
                    .show();
            pendingMessage = null;
        }
    }

    @Override
    public void onButtonClick(View view) {
        super.onButtonClick(view);

        switch (view.getId()) {
            case R.id.alertButton:
                // A positive promotion type opens the matching alert dialog; otherwise a snackbar
                // says alerts are unavailable and onAlertAction(null) hides the button without
                // queuing a message.
                int alertId = preferences.getPromotionType();
                if (alertId > 0) {
                    AlertFragment.newInstance(alertId).show(getSupportFragmentManager(), "alertFragment");
                } else {
                    Snackbar.make(findViewById(R.id.parentLinearLayout), R.string.messageAlertsUnavailable, Snackbar.LENGTH_LONG).show();
                    onAlertAction(null);
                }
                break;
            case R.id.searchActionIcon:
                // The search icon has two roles: it clears a non-empty query, and with an empty
                // field it starts voice search.
                if (searchField.getText().length() > 0) {
                    searchField.setText("");
                } else {
                    startVoiceSearch();
                }
                break;
            case R.id.overflowButton:
                PopupMenu popup = new PopupMenu(this, view);
                popup.getMenuInflater().inflate(R.menu.menu_homepage_main, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();

                // Menu item 0 is the dark-theme toggle and item 2 the upgrade entry, so the
                // checked and visible states depend on the order in menu_homepage_main.
                popup.getMenu().getItem(0).setChecked(isDarkTheme());

                if (upgraded)
                    popup.getMenu().getItem(2).setVisible(false);
                break;
        }
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        // Reselecting the current tab only expands the app bar and scrolls to the top, and
        // returning !wasSelected reports the tab as not newly selected.
        if (wasSelected) {
            appBar.setExpanded(true);
            recyclerView.smoothScrollToPosition(0);
        } else {
            // A real tab change stores the tab for the next launch and reloads rows with entry
            // animation on.
            cardAdapter.setAnimateEntries(true);

            // Save this tab for next launch
            preferences.putInt("default_homepage", position);

            // Load rows
            new RowLoader().execute(position);

            // The switcher is set fully transparent before its children are swapped, then faded
            // back in over 300 ms, so the title or search field switch is not seen abruptly.
            switcherLayout.setAlpha(0);
            switcherLayout.getChildAt(0).setVisibility(position == 2 ? View.GONE : View.VISIBLE);
            switcherLayout.getChildAt(1).setVisibility(position == 2 ? View.VISIBLE : View.GONE);

            switch (position) {
                case 0:
                    titleView.setText(R.string.navBar_practice);
                    break;
                case 1:
                    titleView.setText(R.string.navBar_calculate);
                    break;
                case 2:
                    searchField.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Moving to search focuses the field and forces the soft keyboard open so
                    // typing can start at once; the title text is left unchanged because the field
                    // replaces it on this tab.
                    imm.toggleSoftInputFromWindow(searchField.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    break;
            }

            fadeAlphaWithDuration(switcherLayout, 0, 1, 0, 300);
        }

        return !wasSelected;
    }

    @Override
    public void onItemClick(View view, int position) {
        final MasterRow row = cardAdapter.getItems().get(position);
        // A tap on a topic row first logs the current search query through performSearch, whether
        // or not the row is clickable.
        if (row.getType() == MasterRow.Type.TOPIC) {
            performSearch();
        }
        if (row.isClickable()) {
            List<Variable> knownVariables = null, variables = null;
            switch (row.getType()) {
                case MasterRow.Type.CARD_PRACTICE:
                    // Practice cards start PracticeActivity for result 101, passing the topic,
                    // colour and adapter position so onActivityResult can update this card's
                    // progress text. The card and its icon are shared elements under their
                    // transition names.
                    Intent intent = new Intent(this, PracticeActivity.class);
                    intent.putExtra("topicName", row.getTitle());
                    intent.putExtra("primaryColor", row.getColor());
                    intent.putExtra("adapterPosition", position);

                    View iconImageView = view.findViewById(R.id.rowIconImageView);

                    intent.putExtra("cardTransitionName", ViewCompat.getTransitionName(view));
                    intent.putExtra("iconImageTransitionName", ViewCompat.getTransitionName(iconImageView));

                    Pair<View, String> cardPair =
                            Pair.create(view, ViewCompat.getTransitionName(view));
                    Pair<View, String> iconPair =
                            Pair.create(iconImageView, ViewCompat.getTransitionName(iconImageView));

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                            cardPair, iconPair);

                    startActivityForResult(intent, 101, options.toBundle());
                    break;
                // loadRows gives practice rows 4 at positions 2 to 4 and 7 from position 5 on
                // unless upgraded; rows with 7 open the upgrade dialog when ensureDeviceSupport
                // allows it, with the row passed in.
                case 7:
                    if (ensureDeviceSupport(findViewById(R.id.parentLinearLayout)))
                        UpgradeFragment.fromRow(row).show(getSupportFragmentManager(),
                                "upgradeFragment");
                    break;
                case MasterRow.Type.CARD_SOLUTION:
                    // Run solver
                    List<EquationVariable> equationVariableList = new ArrayList<>();
                    // The solution row's records are the solved equation variables built by
                    // RowLoader, cast back before being handed to SolutionActivity.
                    for (int i = 0; i < row.getSugarRecords().size(); i++) {
                        equationVariableList.add((EquationVariable) row.getSugarRecords().get(i));
                    }

                    startActivityWithColor(
                            SolutionActivity.createIntent(this, equationVariableList),
                            row.getColor());
                    animateTransition(true);
                    break;
                case MasterRow.Type.SEARCH_HISTORY:
                    // Picking a history entry puts it into the field; that fires onTextChanged,
                    // which runs the search, and the cursor is placed at the end of the text.
                    cardAdapter.setAnimateEntries(true);
                    searchField.setText(row.getTitle());
                    searchField.setSelection(row.getTitle().length());
                    break;
                case MasterRow.Type.EQUATION:
                    // Equation rows open a dialog for the row's equation with the row colour; the
                    // 3 is passed to newInstance unchanged.
                    EquationFragment.newInstance((Equation) row.getSugarRecord(),
                            3, row.getColor())
                            .show(getSupportFragmentManager(), "equationsFragment");
                    handler.logSelectContent("open_equations", row.getTitle());
                    break;
                default:
                    // Equation variable query
                    if (row.getType() == MasterRow.Type.CARD_CALCULATOR) {
                        // Only calculator cards fill the variable lists, and known variables are
                        // kept apart so the calculator starts with them; for any other row type
                        // that reaches here both lists stay null.
                        variables = new ArrayList<>();
                        knownVariables = new ArrayList<>();

                        for (int i = 0; i < row.getSugarRecords().size(); i++) {
                            Variable variable = (Variable) row.getSugarRecords().get(i);
                            variables.add(variable);
                            if (variable.isKnown())
                                knownVariables.add(variable);
                        }
                    }

                    // Orders variables with shorter names first before they are passed to the
                    // calculator.
                    if (variables != null && variables.size() > 1)
                        Collections.sort(variables, new Comparator<Variable>() {
                            @Override
                            public int compare(Variable v1, Variable v2) {
                                return v1.getName().length() < v2.getName().length() ? -1 : 1;
                            }
                        });

                    // Open Calculator
                    View[] sharedElements = new View[]{
                            view.findViewById(R.id.rowSubtitleTextView)
                    };

                    // The row's subtitle view is animated into the calculator as shared_element_1,
                    // and the calculator opens with the row's colour.
                    Intent calcIntent = CalculatorActivity.newIntent(this,
                            variables, knownVariables, null, null);

                    Pair<View, String> titlePair =
                            Pair.create(sharedElements[0], "shared_element_1");

                    ActivityOptionsCompat calcOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, titlePair);

                    startActivityWithColorAndOptions(calcIntent, row.getColor(), calcOptions.toBundle());
                    break;
            }

            // Log the search that led to this click
            if (bottomNav.getCurrentItem() == 2) {
                // Any click on the search tab also records the query in history and analytics, so
                // results reached by tapping still count as a search.
                performSearch();
            }
        }

        // The keyboard is closed after every item tap, clickable or not.
        hideKeyboard();
    }

    @Override
    public void onAlertAction(String message) {
        final View overlayView = findViewById(R.id.alertButton);

        // The alert button is faded out and only then set GONE, so it stops taking touches once
        // the fade has ended.
        fadeAlpha(overlayView, 1, 0).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                overlayView.setVisibility(View.GONE);
            }
        });

        // A null message only hides the button; a non-null one waits for onResume to show it.
        if (message != null) {
            this.pendingMessage = message;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results or results without data are ignored for all request codes.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 101:
                    // Progress is the stored question index plus one over 100, with the key built
                    // from the lowercased topic name stripped of spaces; stored index 4 for Work
                    // Energy reads question_index_of_workenergy and gives 5 / 100.
                    String progress = preferences.getPreferences().getInt("question_index_of_" +
                            data.getStringExtra("topicName").toLowerCase().replace(" ", ""), 0) +
                            1 + " / 100";
                    // The card is changed and redrawn only if its text differs, with a missing
                    // position falling back to 0.
                    if (!cardAdapter.getItems().get(data.getIntExtra("adapterPosition", 0))
                            .getDescription().equals(progress)) {

                        cardAdapter.getItems().get(data.getIntExtra("adapterPosition", 0))
                                .setDescription(progress);
                        cardAdapter.notifyItemChanged(data.getIntExtra("adapterPosition", 0));
                    }
                    break;
                case 102:
                    // Voice to text successful
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The flag is set before setText because setText fires onTextChanged, which
                    // starts the search load whose showRows checks this flag.
                    voiceSearchPending = true;

                    searchField.setText(matches.get(0));
                    break;
                case 103:
                    // Purchase results carry JSON under INAPP_PURCHASE_DATA; a productId
                    // containing UpgradeFragment.PRODUCT_ID unlocks the upgrade, and malformed
                    // JSON is only logged.
                    if (data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
                        try {
                            JSONObject purchaseData = new JSONObject(
                                    data.getStringExtra("INAPP_PURCHASE_DATA"));

                            if (purchaseData.getString("productId").contains(UpgradeFragment.PRODUCT_ID)) {
                                onUpgraded();
                            }
                        } catch (JSONException e) {
                            AnalyticsHandler.logException(e);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the search tab, back first clears a non-empty query, which shows search history
        // again, and only a second press leaves.
        if (bottomNav.getCurrentItem() == 2 && searchField.getText().length() > 0) {
            searchField.setText("");
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menuDarkTheme) {
            // The theme choice is stored and applied, then the home screen is restarted in a
            // cleared task so every screen is rebuilt in the new mode.
            item.setChecked(!item.isChecked());
            preferences.putBoolean("is_dark_theme", item.isChecked());
            AppCompatDelegate.setDefaultNightMode(item.isChecked() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            handler.getFirebaseAnalytics().setUserProperty("Theme", item.isChecked() ? "dark" : "light");

            Intent intent = new Intent(this, HomepageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            animateTransition(true);
        } else if (item.getItemId() == R.id.menuLanguage) {
            new LanguageManager(this).showLanguageDialog();
        } else if (item.getItemId() == R.id.menuUpgrade) {
            UpgradeFragment.newInstance(1).show(getSupportFragmentManager(), "upgradeFragment");
        } else if (item.getItemId() == R.id.menuHistory) {
            startActivity(new Intent(this, HistoryActivity.class));
            animateTransition(true);
        } else if (item.getItemId() == R.id.menuSendFeedback) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    preferences.getPreferences().getString("contact_email", "hello@contact.example")});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackEmailHeading));
            startActivity(intent);
        } else if (item.getItemId() == R.id.menuFollowUs) {
            openUrl("https://www.facebook.com/ExamplePage/");
            handler.logSelectContent("open_page", "facebook");
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Run searches
        new RowLoader().execute(2);

        // Every change to the field, including clearing it, starts a new search load, and the
        // action icon shows clear for a non-empty query and voice for an empty one.
        if (s.length() > 0) {
            searchActionIcon.setImageResource(R.drawable.ic_clear);
        } else {
            searchActionIcon.setImageResource(R.drawable.ic_voice);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard action closes the keyboard and records the query; the results themselves
        // come from the load started by onTextChanged.
        hideKeyboard();
        performSearch();
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false with text present leaves the long press unhandled, so the shortcut offer
        // is made only when the field is empty.
        if (searchField.getText().length() > 0)
            return false;

        // The shortcut's intent reopens this activity in a fresh task with shortcutType voice,
        // which onCreate turns into tab 2 and voice search.
        Intent intent = new Intent(this, HomepageActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("shortcutType", "voice");

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.actionVoiceSearch));

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                IconFactory.createIconBitmap(R.drawable.ic_voice,
                        ContextCompat.getColor(this, R.color.colorChipAmber), this));
        // The shortcut is requested through the launcher INSTALL_SHORTCUT broadcast, and the
        // snackbar offers a jump to the home screen to see it.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        Snackbar.make(findViewById(R.id.parentLinearLayout), R.string.snackbarShortcutAdded,
                Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setAction(R.string.actionHomepage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .show();


        hideKeyboard();
        handler.logSelectContent("add_shortcut", "Voice Search");

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 matches startVoiceSearch's permission request; a grant retries voice
        // search, and a refusal offers a snackbar action that opens this app's system settings
        // page.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startVoiceSearch();
            else {
                Snackbar.make(findViewById(R.id.parentLinearLayout),
                        R.string.messageVoiceAuthFail, Snackbar.LENGTH_LONG).setAction(R.string.actionSettings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .setActionTextColor(getPrimaryColor()).show();
            }
        }
    }

    @Override
    public void onUpgraded() {
        // The flag is stored in memory and in preferences, so later loads and later launches both
        // treat the app as upgraded.
        upgraded = true;
        preferences.putBoolean("is_upgraded", true);

        /* Log event */
        handler.getFirebaseAnalytics().setUserProperty("Tier", "upgraded");

        /* Dismiss dialog */
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("upgradeFragment");
        // dismissAllowingStateLoss lets the dialog close even when this runs after state has been
        // saved, for example from onActivityResult.
        if (fragment != null) {
            ((UpgradeFragment) fragment).dismissAllowingStateLoss();
        }

        // Reloads the current tab with onboarding card 4 forced, which also re-evaluates
        // upgrade-dependent practice rows.
        new RowLoader().execute(bottomNav.getCurrentItem(), 4);
    }

    /**
     * Without RECORD_AUDIO permission this only asks for it with code 2 and returns;
     * onRequestPermissionsResult calls this again after a grant.
     */
    private void startVoiceSearch() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        } else {
            // Free-form recognition in the default locale, launched for result 102; devices with
            // no recognizer raise ActivityNotFoundException, which is shown and logged instead.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.messageVoiceSearchPrompt));

            try {
                startActivityForResult(intent, 102);
            } catch (ActivityNotFoundException exception) {
                Snackbar.make(findViewById(R.id.parentLinearLayout), R.string.messageVoiceSearchError, Snackbar.LENGTH_LONG).show();
                AnalyticsHandler.logException(exception);
            }
        }
    }

    /**
     * The optional flag marks the search as voice-originated in analytics; calling with no
     * argument counts it as text.
     */
    private void performSearch(boolean... voice) {
        String queryString = searchField.getText().toString();

        // This content log is sent even for an empty query; history and the search event below
        // need text.
        handler.logSelectContent("search", queryString);

        if (!queryString.isEmpty()) {
            preferences.addStringToHistory("search_history", queryString);

            /* Log event */
            Bundle bundle = new Bundle();
            bundle.putString("search_term", queryString);
            bundle.putString("origin", (voice.length > 0 && voice[0]) ? "voice" : "text");
            handler.getFirebaseAnalytics().logEvent("search", bundle);
        }

    }

    /**
     * Builds the onboarding card for a type from 1 to 8, and any other type returns null. Each
     * card is meant to sit at index 0, since the shared dismiss listener removes the first adapter
     * item and records the dismissal for that type.
     */
    private MasterRow createRow(int type) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener clears itself first so a second tap on the same view cannot remove
                // another row.
                v.setOnClickListener(null);
                cardAdapter.getItems().remove(0);
                cardAdapter.notifyItemRemoved(0);
                preferences.dismissOnboardingCard(type);
            }
        };

        MasterRow masterRow = null;
        switch (type) {
            case 1:
                masterRow = new MasterRow(getString(R.string.onboarding_introPracticeTitle),
                        getString(R.string.onboarding_introPracticeText),
                        0xFF607D8B,
                        R.drawable.ic_practice,
                        getString(R.string.actionDismiss),
                        clickListener);
                break;
            case 2:
                // The tour card has two buttons: skipping runs the common dismissal and records
                // the skip, while starting removes the card, records dismissal of type 2, and
                // opens TourActivity.
                View.OnClickListener dismissListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(v);
                        handler.getFirebaseAnalytics().setUserProperty("Tour", "skipped");
                    }
                };

                masterRow = new MasterRow(getString(R.string.onboarding_tourTitle),
                        getString(R.string.onboarding_tourText),
                        0xFF4CAF50,
                        getString(R.string.actionStart),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setOnClickListener(null);
                                cardAdapter.getItems().remove(0);
                                cardAdapter.notifyItemRemoved(0);
                                preferences.dismissOnboardingCard(2);

                                // Open Tutorial activity
                                startActivity(new Intent(HomepageActivity.this,
                                        TourActivity.class));

                                // Transition
                                animateTransition(true);

                                // Log event
                                handler.getFirebaseAnalytics().setUserProperty("Tour", "started");
                                handler.logEvent("tutorial_begin");
                            }
                        },
                        dismissListener);
                break;
            case 3:
                masterRow = new MasterRow(getString(R.string.onboarding_tips4Title),
                        getString(R.string.onboarding_tips4Text),
                        0xFF607D8B,
                        R.drawable.ic_practice,
                        getString(R.string.actionDismiss),
                        clickListener);
                break;
            // The rating prompt appears only if it was never dismissed forever and a full day has
            // passed since first_launch_time; with no stored launch time the default is now, so
            // the difference is 0 and the plain tips card is shown instead.
            case 4:
                // Cannot ask for rating before a full day after first launch
                if (!preferences.getPreferences().getBoolean("dismissed_rating_forever", false) &&
                        System.currentTimeMillis() - preferences.getPreferences().getLong("first_launch_time",
                                System.currentTimeMillis()) >= TimeUnit.DAYS.toMillis(1)) {
                    masterRow = new MasterRow(getString(R.string.onboarding_ratingTitle),
                            getString(R.string.onboarding_ratingText),
                            0xFF4CAF50,
                            getString(R.string.actionRate),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rateApp();
                                }
                            },
                            new View.OnClickListener() {
                                // Dismissing runs the common removal and stores a time seven days
                                // ahead in dismissed_rating_time.
                                @Override
                                public void onClick(View v) {
                                    // Close dialogs
                                    clickListener.onClick(v);

                                    // Dismiss for a week
                                    preferences.putLong("dismissed_rating_time",
                                            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
                                }
                            });
                } else {
                    masterRow = new MasterRow(getString(R.string.onboarding_ratingTitle),
                            getString(R.string.onboarding_tips2Text),
                            0xFF607D8B,
                            R.drawable.ic_practice,
                            getString(R.string.actionDismiss),
                            clickListener);
                }
                break;
            case 5:
                masterRow = new MasterRow(getString(R.string.onboarding_languageTitle),
                        getString(R.string.onboarding_languageText),
                        0xFF607D8B,
                        R.drawable.ic_practice,
                        getString(R.string.actionDismiss),
                        clickListener);
                break;
            case 6:
                // Trying the example removes the card and writes the sample question into the
                // search field, which fires onTextChanged and a search load, with entry animation
                // on.
                masterRow = new MasterRow("Ask a question", "PhyWiz solves questions like: <i>if mass is 6 and " +
                        "velocity is 7, what is momentum?</i>",
                        0xFF4CAF50,
                        "Try example, No",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onClick(v);
                                cardAdapter.setAnimateEntries(true);
                                searchField.setText("If mass is 6 and velocity is 7, what is momentum?");
                            }
                        },
                        clickListener);
                break;
            case 7:
                masterRow = new MasterRow(getString(R.string.onboarding_upgradeTitle),
                        getString(R.string.onboarding_upgradeText),
                        0xFF03A9F4,
                        R.drawable.ic_practice,
                        getString(R.string.actionDismiss),
                        clickListener);
                break;
            case 8:
                masterRow = new MasterRow(getString(R.string.onboarding_tips3Title),
                        getString(R.string.onboarding_tips3Text),
                        0xFFFF5722,
                        R.drawable.ic_practice,
                        getString(R.string.actionDismiss),
                        clickListener);
                break;
        }

        return masterRow;
    }

    /**
     * Loads rows for one tab off the main thread: params[0] is the tab, and an optional params[1]
     * forces that onboarding card type. onPreExecute reads the query on the UI thread,
     * doInBackground builds the list, and onPostExecute shows it.
     */
    class RowLoader extends AsyncTask<Integer, Void, List<MasterRow>> {
        /**
         * Captured in onPreExecute, so the background search never reads the EditText; it is null
         * when showRows is called directly during restore.
         */
        String searchText;
        /**
         * Set only when the query names a target variable, and then read by showRows to open the
         * solver for a voice search.
         */
        List<EquationVariable> voiceMatches;
        /**
         * Turns true as soon as the query has a target variable, even if that variable is not in
         * the solvable graph.
         */
        boolean hasSelection = false;

        protected List<MasterRow> loadRows(Integer... params) {
            List<MasterRow> masterRows = new ArrayList<>();
            MasterRow masterRow = null;

            // Tabs 0 and 1 fall through to the onboarding step after the switch, while tab 2
            // returns early for a non-empty query.
            switch (params[0]) {
                case 0:
                    // Practice
                    Cursor cursor = BaseActivity.getDatabase().rawQuery(
                            "SELECT DISTINCT topic_name " +
                                    "FROM problem", null);

                    // One practice row per distinct topic name in the problem table, with the
                    // drawable resolved by name as icon_topic_ plus the lowercased name without
                    // spaces.
                    if (cursor.moveToFirst()) {
                        // Position starts at 2 and drives both the row colour and the upgrade
                        // cutoff at 5.
                        int position = 2;
                        do {
                            MasterRow row = new MasterRow(cursor.getString(0),
                                    getResources().getIdentifier(
                                            "icon_topic_" + cursor.getString(0).toLowerCase().replace(" ", ""),
                                            "drawable", getPackageName()),
                                    preferences.getPreferences().getInt("question_index_of_" +
                                            cursor.getString(0).toLowerCase().replace(" ", ""), 0),
                                    iconFactory.getRowColor(position),
                                    position >= 5 && !isUpgraded() ? 7 : 4);

                            masterRows.add(row);
                            position++;
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                    break;
                // The join yields one row per topic, equation and variable, ordered by topic name,
                // so all rows for a topic arrive together and can be grouped in one pass.
                case 1:
                    // Calculate
                    Cursor cursor1 = BaseActivity.getDatabase().rawQuery(
                            "SELECT topic.id, topic.name, variable.id, variable.name, variable.symbol, variable.unit " +
                                    "FROM topic " +
                                    "INNER JOIN equation " +
                                    "ON topic.id = equation.topic " +
                                    "INNER JOIN equation_variable " +
                                    "ON equation.id = equation_variable.equation " +
                                    "INNER JOIN variable " +
                                    "ON equation_variable.variable = variable.id " +
                                    "ORDER BY topic.name COLLATE UNICODE", null);

                    // Get recently calculated topics
                    List<Long> recentlyUsed = preferences.getLongList("recently_used_id");

                    // TODO: too many objects
                    List<MasterRow> sortRecentRows = new ArrayList<>(recentlyUsed.size());
                    // The recent list is pre-filled with one null per stored id so each found
                    // topic can be placed at its id's index, keeping the stored recency order.
                    for (int i = 0; i < recentlyUsed.size(); i++) {
                        sortRecentRows.add(null);
                    }

                    // Grouping works by comparing each row's topic id with the topic being built;
                    // a change closes the previous topic as a row and starts a new one.
                    if (cursor1.moveToFirst()) {
                        Topic topicTemp = new Topic(cursor1.getLong(0), cursor1.getString(1),
                                new ArrayList<Variable>());
                        List<Long> variablesAdded = new ArrayList<>();

                        // The position counter gives each topic row its own colour and rises by
                        // one per topic.
                        int position = 1;

                        do {
                            if (cursor1.getLong(0) != topicTemp.getId()) {
                                // Add row of old topic and create new Topic object
                                masterRows.add(new MasterRow(topicTemp, iconFactory.getRowColor(position)));

                                // A closed topic whose id is in the recent list also gets a second
                                // row placed at that id's index.
                                if (recentlyUsed.contains(topicTemp.getId())) {
                                    sortRecentRows.set(recentlyUsed.indexOf(topicTemp.getId()),
                                            new MasterRow(topicTemp, iconFactory.getRowColor(position)));
                                }

                                topicTemp = new Topic(cursor1.getLong(0), cursor1.getString(1),
                                        new ArrayList<Variable>());
                                variablesAdded.clear();
                                position++;
                            }

                            // Add variable to new Topic object if they don't duplicate
                            if (!variablesAdded.contains(cursor1.getLong(2))) {
                                // The same variable can appear through several equations of a
                                // topic, so the ids already added for the current topic are
                                // tracked and repeats skipped.
                                variablesAdded.add(cursor1.getLong(2));

                                topicTemp.getVariables().add(new Variable(cursor1.getLong(2),
                                        cursor1.getString(3), cursor1.getString(4),
                                        cursor1.getString(5)));
                            }
                        } while (cursor1.moveToNext());

                        // Add last topic
                        masterRows.add(new MasterRow(topicTemp, iconFactory.getRowColor(position)));

                        if (recentlyUsed.contains(topicTemp.getId())) {
                            sortRecentRows.add(recentlyUsed.indexOf(topicTemp.getId()),
                                    new MasterRow(topicTemp, iconFactory.getRowColor(position)));
                        }
                    }

                    cursor1.close();

                    // Create Recently used list
                    while (sortRecentRows.contains(null)) {
                        // Stored ids with no matching topic leave null slots, which are removed
                        // here so only found topics remain.
                        sortRecentRows.remove(null);
                    }

                    // With recents the list becomes: recent header, recent rows, known header,
                    // then all topics. For recents 7 and 3 that is header, 7, 3, header, A to Z;
                    // the known header goes in at index sortRecentRows.size() before the recent
                    // header shifts everything by one.
                    if (!sortRecentRows.isEmpty()) {
                        masterRows.addAll(0, sortRecentRows);
                        masterRows.add(sortRecentRows.size(), new MasterRow(getString(R.string.sectionKnown)));
                        masterRows.add(0, new MasterRow(getString(R.string.sectionRecent)));
                    }
                    break;
                case 2:
                    // Search
                    // Show search history for an empty query
                    if (searchText.isEmpty()) {
                        // An empty query lists search history and breaks out of the switch rather
                        // than returning, so the history view can still get an onboarding card.
                        for (String query
                                : preferences.getStringList("search_history")) {
                            masterRows.add(new MasterRow(query, 0,
                                    MasterRow.Type.SEARCH_HISTORY));
                        }
                        break;
                    }

                    // Search for query
                    SearchQuery searchQuery = new SearchQuery(searchText).search();

                    // Only variables the query gives values for count as known; without any, the
                    // solver is skipped and only calculator, topic and equation rows can appear.
                    if (!searchQuery.getMatchedVariables().isEmpty()) {
                        List<Variable> queryKnownVariables = new ArrayList<>();

                        for (Variable variable : searchQuery.getMatchedVariables()) {
                            if (variable.isKnown())
                                queryKnownVariables.add(variable);
                        }

                        // SOLVER
                        if (!queryKnownVariables.isEmpty()) {
                            // Step 1. Find a set of equations that can be solved
                            List<EquationVariable> graph = EquationSolver.findSolvableEquations(queryKnownVariables);

                            // An empty graph means no equation can be solved from the known
                            // values, so no solution card is added.
                            if (!graph.isEmpty()) {
                                // Step 2. Map variable nodes (IDs and indexes)
                                List<Long> graphIds = EquationSolver.getVariableIds(graph);

                                /*
                                  Step 3. Find starting node
                                  Compare search selection first
                                 */
                                int searchPosition = -1;

                                // A target variable named by the query is looked up first; the
                                // indexOf result is -1 if it is not among the graph's variable
                                // ids.
                                if (searchQuery.getTargetVariable() != null) {
                                    searchPosition = graphIds.indexOf(searchQuery.getTargetVariable().getId());

                                    hasSelection = true;
                                }

                                // With no usable target, the first unknown query variable present
                                // in the graph is used as the start.
                                if (searchPosition == -1) { // Nothing selected
                                    for (Variable queryVar : searchQuery.getVariables()) {
                                        if (!queryVar.isKnown()
                                                && graphIds.contains(queryVar.getId())) {
                                            searchPosition = graphIds.indexOf(queryVar.getId());
                                            break;
                                        }
                                    }
                                }

                                // Failing both, the solver starts from the first node of the
                                // graph.
                                if (searchPosition == -1) { // Nothing matches
                                    searchPosition = 0;
                                }

                                // Step 4. Run pathfinder
                                List<EquationVariable> stack = EquationSolver.collectDependencies(
                                        queryKnownVariables, graph, searchPosition);

                                // Step 5. Fill paths with values
                                EquationSolver.solveEquations(queryKnownVariables, stack);
                                // The solution card holds the dependency stack after
                                // solveEquations has filled in its values.
                                masterRows.add(new MasterRow(stack,
                                        MasterRow.Type.CARD_SOLUTION));

                                // Step 6. Voice search
                                if (hasSelection) {
                                    // Only a query with a target variable may open the solver
                                    // directly after a voice search.
                                    voiceMatches = stack;
                                }
                            }
                        }
                    }

                    // With more than two matched variables the calculator card shows all of them;
                    // otherwise it shows at most the first five query variables, and no card
                    // appears if there are none.
                    if (searchQuery.getMatchedVariables().size() > 2) {
                        masterRow = new MasterRow(searchQuery.getMatchedVariables(), MasterRow.Type.CARD_CALCULATOR);
                        masterRow.setTitle(getString(R.string.sectionQuery));
                        masterRows.add(masterRow);
                    } else if (!searchQuery.getVariables().isEmpty()) {
                        masterRow = new MasterRow(searchQuery.getVariables().subList(0,
                                Math.min(searchQuery.getVariables().size(), 5)), MasterRow.Type.CARD_CALCULATOR);
                        masterRow.setTitle(getString(R.string.sectionQuery));
                        masterRows.add(masterRow);
                    }

                    // Topic and equation sections each get a header row only when they have
                    // results, and their colours come from record ids so a record keeps its colour
                    // between searches.
                    if (!searchQuery.getTopics().isEmpty()) {
                        masterRows.add(new MasterRow("Topics"));

                        for (Topic topic : searchQuery.getTopics(true)) {
                            masterRows.add(new MasterRow(topic, iconFactory.getRowColor(topic.getId())));
                        }
                    }

                    if (!searchQuery.getEquations().isEmpty()) {
                        masterRows.add(new MasterRow("Equations"));

                        for (Equation equation : searchQuery.getEquations(true)) {
                            masterRows.add(new MasterRow(equation, iconFactory.getRowColor(equation.getId())));
                        }
                    }

                    // If nothing was found, a single feedback card with a send action is shown so
                    // the list is never empty.
                    if (masterRows.isEmpty()) {
                        masterRows.add(new MasterRow(getString(R.string.sectionInfo),
                                getString(R.string.messageSearchFeedback), 0xFFBDBDBD,
                                R.drawable.ic_learn, getString(R.string.actionSend),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                                preferences.getPreferences().getString("contact_email",
                                                        "hello@contact.example")});
                                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                                getString(R.string.feedbackEmailHeading));
                                        startActivity(intent);
                                    }
                                }));
                    }
                    // Non-empty searches return here, skipping the onboarding step below, so
                    // search results never get an onboarding card.
                    return masterRows;
            }

            // One parameter lets the preferences pick the next card for the tab, and a value of 0
            // or below adds none; a second parameter forces that type.
            if (params.length == 1) {
                /* General Onboarding Cards */
                int cardType = preferences.getNextCard(params[0]);

                if (cardType > 0) {
                    masterRow = createRow(cardType);
                }
            } else if (params.length == 2) {
                /* Specialized onboarding card */
                masterRow = createRow(params[1]);
            }

            // The card always goes to index 0, which createRow's dismiss listeners rely on when
            // they remove the first item.
            if (masterRow != null) {
                masterRows.add(0, masterRow);
            }

            return masterRows;
        }

        /**
         * Runs on the main thread, either from onPostExecute or directly during restore, and is
         * the only place rows reach the adapter.
         */
        protected void showRows(List<MasterRow> rows) {
            super.onPostExecute(rows);

            String languageCode = new LanguageManager(HomepageActivity.this).getLanguageCode();
            // For the zh language, topic rows keep only the first character of their icon text.
            if (languageCode != null && languageCode.equalsIgnoreCase("zh")) {
                /* Use first character only */
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).getType() == MasterRow.Type.TOPIC) {
                        String icon = rows.get(i).getIconText();
                        rows.get(i).setIconText(icon.substring(0, 1));
                    }
                }
            }

            cardAdapter.replaceItems(rows);
            cardAdapter.notifyDataSetChanged();
            appBar.setExpanded(true);
            // After the swap the list scrolls to the top with the app bar expanded; the posted
            // runnable turns entry animation off after this pass, so later scrolling binds rows
            // without it.
            recyclerView.scrollToPosition(0);

            // Kill rebounces when done animating
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    cardAdapter.setAnimateEntries(false);
                }
            });

            // A voice result whose load found a target variable logs a voice search and opens the
            // solution screen with the voice flag set.
            if (voiceSearchPending && voiceMatches != null) {
                // Open the solver for a voice search
                performSearch(true);
                Intent intent = SolutionActivity.createIntent(HomepageActivity.this, voiceMatches);
                intent.putExtra("isVoiceSearch", true);

                startActivityWithColor(intent, 0xFFFF9800);
                animateTransition(true);
            }

            // Cleared after every load, so a voice result that yields no target variable does not
            // carry over to the next load.
            voiceSearchPending = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the query text is read there and not
            // from the worker thread.
            searchText = searchField.getText().toString();
        }

        @Override
        protected List<MasterRow> doInBackground(Integer... params) {
            // All list building happens here off the main thread, including database queries and
            // the solver.
            return loadRows(params);
        }

        @Override
        protected void onPostExecute(List<MasterRow> masterRows) {
            // Back on the main thread, the finished list goes to the same display path used on
            // restore.
            showRows(masterRows);
        }
    }
}
