/*
 * Shows a worked, step-by-step solution built from the list of EquationVariable steps passed in
 * the launch intent, where the last step holds the final answer. onCreate renders every step as
 * HTML with display math in a MathView and fades it in after a delay that grows with the step
 * count. It also shows the final value, reveals the bottom panel, optionally speaks the answer,
 * and saves the solution to history. Two preference counters drive ad display: onCreate decides
 * whether to load an ad, and onBackPressed shows an ad that has finished loading and resets the
 * counter. Upgrade purchases reach onUpgraded either from the upgrade dialog callback or from
 * onActivityResult.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.fragments.UpgradeFragment;
import motion.EasingInterpolator;
import xyz.oblafen.phywiz.calc.handlers.AdManager;
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;
import xyz.oblafen.phywiz.calc.handlers.LanguageManager;
import xyz.oblafen.phywiz.calc.handlers.NumberFormatter;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;
import xyz.oblafen.phywiz.calc.rows.HistoryRow;

/**
 * The activity for displaying an equation solution.
 */
@SuppressWarnings("deprecation")
public class SolutionActivity extends BaseActivity implements UpgradeFragment.UpgradeCallback {

    private AdManager adManager;
    private CoordinatorLayout rootLayout;
    private TextToSpeech tts;

    /**
     * Creates an intent to start solution activity.
     * @param context the starting context
     * @param vars the {@link EquationVariable} representing the solution
     * @return the intent
     */
    public static Intent createIntent(Context context, List<EquationVariable> vars) {
        // The list must be an ArrayList, because it is cast so it can be stored as a parcelable
        // array list; onCreate reads it back under the same "equationVariables" key.
        Intent in = new Intent(context, SolutionActivity.class);
        ArrayList<EquationVariable> list = (ArrayList<EquationVariable>) vars;
        in.putParcelableArrayListExtra("equationVariables", list);
        return in;
    }

    @Override
    public void onUpgraded() {
        // Stores the upgrade in the field and in preferences, then refreshes an open upgrade
        // dialog found by the same "upgradeFragment" tag that onButtonClick shows it under.
        upgraded = true;
        preferences.putBoolean("is_upgraded", true);
        handler.getFirebaseAnalytics().setUserProperty("Tier", "upgraded");
        Fragment upgradeFragment = getSupportFragmentManager().findFragmentByTag("upgradeFragment");
        if (upgradeFragment != null) {
            ((UpgradeFragment) upgradeFragment).updateContent();
        }
        Snackbar.make(findViewById(R.id.root_layout),
                R.string.snackbar_upgrade, Snackbar.LENGTH_LONG).show();
        // The hint and button are hidden here at once; onCreate hides them on later launches by
        // checking the upgraded flag.
        findViewById(R.id.bottom_hint).setVisibility(View.GONE);
        findViewById(R.id.upgrade_button).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry data are handled, and only request code 103 is acted
        // on. If the purchase JSON cannot be parsed, the error is logged and the user stays not
        // upgraded.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 103:
                    if (data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
                        try {
                            JSONObject jo = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                            String productId = jo.getString("productId");
                            // A containment test, not an equality test, so any product ID that
                            // includes UpgradeFragment.PRODUCT_ID counts as the upgrade.
                            if (productId.contains(UpgradeFragment.PRODUCT_ID)) {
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
        // During the tour, back goes to HomepageActivity with FLAG_ACTIVITY_CLEAR_TOP, which
        // finishes the activities stacked above an existing home instance. super is not called on
        // this path.
        if (getIntent().getBooleanExtra("isOnTour", false)) {
            Intent in = new Intent(this, HomepageActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("animEnabled", false);
            startActivity(in);
            animateTransition(true);
        } else if (adManager.getAdProvider().isLoaded()) {
            preferences.putInt("solutions_since_last_ad", 0);
            super.onBackPressed();
            adManager.getAdProvider().show();
            animateTransition(true);
            handler.logSelectContent("open_ad", "post solution");
        } else {
            super.onBackPressed();
            animateTransition(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The speech engine is also released when speaking fails or is cut short.
        if (tts != null) tts.shutdown();
    }

    @Override
    public void onButtonClick(View button) {
        super.onButtonClick(button);
        if (button.getId() == R.id.upgrade_button) {
            // Opened under the tag "upgradeFragment", which is how onUpgraded finds it again.
            UpgradeFragment frag = UpgradeFragment.create(null, 0, getPrimaryColor(), 1);
            frag.show(getSupportFragmentManager(), "upgradeFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);
        int[] screenSize = getScreenSize();

        // The intent must carry at least one step, since the last step's variable is taken as the
        // displayed answer; an empty list makes get(size - 1) throw.
        final List<EquationVariable> variables = getIntent().getParcelableArrayListExtra("equationVariables");
        final Variable output = variables.get(variables.size() - 1).getVariable();
        preferences.incrementCounter("total_solutions_count");
        // Incremented before the ad check further down, so the count already includes this
        // solution.
        preferences.incrementCounter("solutions_since_last_ad");

        adManager = new AdManager(AdManager.AdPlacement.POST_SOLUTION, this, null);

        rootLayout = findViewById(R.id.root_layout);
        final MathView math = findViewById(R.id.math_text);
        final ProgressBar progress = findViewById(R.id.progress_circle);
        final View bottomPanel = findViewById(R.id.bottom_panel);
        final TextView bottomMessage = findViewById(R.id.bottom_hint);
        final TextView upgradeButton = findViewById(R.id.upgrade_button);
        final FloatingActionButton backButton = findViewById(R.id.backButtonId);
        final View solutionVar = findViewById(R.id.solution_variable);

        // In landscape the screen is split in two: the math view takes the right half at full
        // height, the bottom panel takes the left half, and the progress circle is pushed right by
        // half the width so it stays centred over the math.
        if (isLandscape()){
            ViewGroup.LayoutParams layoutParams = math.getLayoutParams();
            ((CoordinatorLayout.LayoutParams)layoutParams).width = screenSize[0] / 2;
            ((CoordinatorLayout.LayoutParams)layoutParams).height = LinearLayout.LayoutParams.MATCH_PARENT;
            ((CoordinatorLayout.LayoutParams)layoutParams).bottomMargin = 0;
            ((CoordinatorLayout.LayoutParams)layoutParams).gravity = Gravity.RIGHT;

            ViewGroup.MarginLayoutParams progLayoutParams = ((CoordinatorLayout.LayoutParams)progress.getLayoutParams());
            progLayoutParams.leftMargin = screenSize[0] / 2;
            progLayoutParams.bottomMargin = 0;

            ViewGroup.LayoutParams bottomParams = bottomPanel.getLayoutParams();
            ((CoordinatorLayout.LayoutParams)bottomParams).width = screenSize[0] / 2;
            ((CoordinatorLayout.LayoutParams)bottomParams).height = LinearLayout.LayoutParams.MATCH_PARENT;
            ((CoordinatorLayout.LayoutParams)bottomParams).gravity = Gravity.LEFT;

            CoordinatorLayout.LayoutParams backButtonParams = ((CoordinatorLayout.LayoutParams)backButton.getLayoutParams());
            backButtonParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
            backButtonParams.bottomMargin = 0;
            backButton.setCompatElevation(8 * density);

            ((RelativeLayout.LayoutParams)bottomMessage.getLayoutParams()).bottomMargin = 40 * density;
            ((RelativeLayout.LayoutParams)upgradeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            ((RelativeLayout.LayoutParams)upgradeButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            ViewCompat.setElevation(bottomPanel, 6 * density);
            ViewCompat.setElevation(backButton, 12 * density);
        } else if (new LanguageManager(this).isRtlLanguage()) {
            CoordinatorLayout.LayoutParams backButtonParams = ((CoordinatorLayout.LayoutParams)backButton.getLayoutParams());
            backButtonParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }

        loadPrimaryColor();
        bottomPanel.setBackgroundColor(getPrimaryColor());
        backButton.setBackgroundTintList(ColorStateList.valueOf(nextThemeColor()));

        if (BaseActivity.isEnabled()) {
            //noinspection ConstantConditions
            getWindow().setStatusBarColor(getPrimaryColor());
            progress.setIndeterminateTintList(ColorStateList.valueOf(getPrimaryColor()));
        }

        // Paragraph style reused for every caption; only the grey text colour depends on the
        // theme.
        final String pStyle = "<p style=\"font-size: 13px !important; color: #" + (isDarkTheme() ? "C6C6C6" : "757575") + "; margin-top: 40px\">";
        StringBuilder mathInput = new StringBuilder("<div style=\"margin:16px;color:#"
                + (isDarkTheme() ? "EEE" : "333") + "\">");
        for (int i = 0; i < variables.size(); i++) {
            mathInput.append(pStyle);
            EquationVariable item = variables.get(i);
            // Steps 1 to 3 use their own ordinal strings, and step 4 onward all share ordinal_n.
            switch (i + 1) {
                case 1:
                    mathInput.append(getString(R.string.ordinal_1));
                    break;
                case 2:
                    mathInput.append(getString(R.string.ordinal_2));
                    break;
                case 3:
                    mathInput.append(getString(R.string.ordinal_3));
                    break;
                default:
                    mathInput.append(getString(R.string.ordinal_n));
            }
            mathInput.append(getString(R.string.step_name));
            mathInput.append(" ");
            mathInput.append(getString(R.string.step_desc));
            mathInput.append("<b>");
            mathInput.append(item.getEquation().getName());
            // Equation names ending in "Law" get no modifier word; every other name is followed by
            // a space and step_modifier.
            mathInput.append(item.getEquation().getName().endsWith("Law") ? "" : " "
                    + getString(R.string.step_modifier));
            mathInput.append("</b>:");
            mathInput.append("</p>");

            // Each formula is wrapped in $$ so the MathView renders it as display math.
            mathInput
                    .append("$$")
                    .append(item.getSymbolDisplayEquation())
                    .append("$$");

            mathInput.append(pStyle)
                    .append(getString(R.string.sub_values))
                    .append("</p>");

            mathInput
                    .append("$$")
                    .append(item.getValueDisplayEquation())
                    .append("$$")

                    .append(pStyle)
                    .append(getString(R.string.solve_for_1))
                    .append("<b>")
                    .append(item.getVariable().getName().toLowerCase())
                    .append("</b>")
                    .append(getString(R.string.solve_for_2))
                    .append("</p>");

            mathInput
                    .append("$$")
                    .append(item.getVariable().getSymbol());

            // The result line reads symbol = value, then a thin space (\;) and the unit set in
            // upright type. NumberFormatter first formats the double and then turns its exponent
            // form into LaTeX.
            mathInput
                    .append("=")
                    .append(NumberFormatter.exponentToLatex(NumberFormatter.formatDouble(item.getVariable().getValue())))
                    .append("\\;")
                    .append("\\mathrm{ ")
                    .append(item.getVariable().getUnit())
                    .append("}")
                    .append("$$");
            // A divider is placed between steps but never after the last one.
            if (i != variables.size() - 1) {
                mathInput.append("<hr style=\"height: 0;border: 0;border-top: 1px solid #" + (isDarkTheme() ? "666" : "E0E0E0") + ";margin-top: 32px\">");
            }
        }
        mathInput.append("</div>");

        math.setText(mathInput.toString());
        // The math appears 500 ms later for each step, plus a fixed 1000 ms. For example, 3 steps
        // give a 2500 ms delay, then a 500 ms fade.
        final int delay = variables.size() * 500 + 1000;
        fadeAlphaWithDuration(math, 0.0f, 1.0f, delay, 500)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Visibility is set when the fade starts, and the progress circle fades
                        // out at the same moment.
                        math.setVisibility(View.VISIBLE);
                        fadeAlpha(progress, 1.0f, 0.0f);
                    }
                });

        boolean showAd = false;
        // Ads are considered only without full access and after at least 10 solutions in total.
        if (!hasFullAccess() && preferences.getPreferences().getInt("total_solutions_count", 0) >= 10) {
            // Counts whole weeks since first launch: elapsed milliseconds become whole days, and
            // days are divided by 7. If no first launch time is stored, the default of 0 gives a
            // very large week count.
            long timeFromFirstLaunch = TimeUnit.DAYS.convert(System.currentTimeMillis() - preferences.getPreferences().getLong("first_launch_time", 0), TimeUnit.MILLISECONDS) / 7;
            int minSolutionsAfterWeeks;
            // The threshold drops by one each week and then stays at 3. Week 0 gives 5, week 1
            // gives 4, week 2 gives 3, and week 3 onward gives 3.
            if (timeFromFirstLaunch < 3) {
                minSolutionsAfterWeeks = 5 - (int) timeFromFirstLaunch;
            } else {
                minSolutionsAfterWeeks = 3;
            }
            // The comparison is strict. In week 0, solutions_since_last_ad must reach 6 before an
            // ad is loaded.
            if (preferences.getPreferences().getInt("solutions_since_last_ad", 0) > minSolutionsAfterWeeks) {
                showAd = true;
            }
        }
        // Copied into a final local so the anonymous listener below can read it.
        final boolean showAdAfter = showAd;

        TextView solutionValue = findViewById(R.id.solution_value);
        ((TextView) findViewById(R.id.solution_name)).setText(output.getName() + " =");
        solutionValue.setText(Html.fromHtml(NumberFormatter.exponentToHtml(NumberFormatter.formatDouble(output.getValue())) + " " + output.getFormattedUnit()));
        // The answer panel fades in after 800 ms. When it ends, an ad is loaded if the rule above
        // passed, and onBackPressed later shows it if loading has finished.
        fadeAlphaWithDuration(solutionVar, 0.0f, 1.0f, 800, 500)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // In landscape this view is not made visible here; only the back button is
                        // shown.
                        if (!isLandscape()) {
                            solutionVar.setVisibility(View.VISIBLE);
                        }
                        backButton.show();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (showAdAfter) {
                            adManager.getAdProvider().load();
                        }
                    }
                });

        if (upgraded) {
            bottomMessage.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
        } else {
            // The placeholder in the upgrade text gets a line break when the screen is narrower
            // than 500 times the density, and a space otherwise.
            bottomMessage.setText(String.format(getString(R.string.upgrade_desc),
                    (getScreenSize()[0] < 500 * density ? "\n" : " ")));
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When BaseActivity.isEnabled() holds and the panel is attached, it is shown with
                // the circular reveal. Otherwise it slides into place: in landscape from the left
                // by half the screen width times the density, in portrait from 160 times the
                // density below.
                if (isEnabled() && bottomPanel.isAttachedToWindow()) {
                    circularShow(bottomPanel);
                } else {
                    Animator anim = ObjectAnimator.ofFloat(bottomPanel, isLandscape() ? "translationX" : "translationY", isLandscape() ? (-1 * screenSize[0] / 2) * density : 160 * density, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(new EasingInterpolator());

                    // Made visible just before the slide starts, so it is not drawn at its final
                    // place first.
                    bottomPanel.setVisibility(View.VISIBLE);
                    anim.start();
                }
            }
        }, 300);

        // Speech runs only for voice-search launches and only on the first creation, so recreating
        // the activity with saved state does not repeat the answer.
        if (getIntent().getBooleanExtra("isVoiceSearch", false) && savedInstanceState == null) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Setup runs once the engine reports that it is initialised. The status value
                    // is not checked.
                    tts.setLanguage(Locale.getDefault());
                    tts.setSpeechRate(0.9f);
                    String speech = output.getName() + " is " + NumberFormatter.formatDouble(output.getValue());
                    // Both branches queue the same utterance ID, "answer_speech": one through the
                    // four-argument speak, the other through a params map.
                    if (BaseActivity.isEnabled()) {
                        tts.speak(speech, TextToSpeech.QUEUE_FLUSH, null, "answer_speech");
                    } else {
                        //noinspection deprecation
                        HashMap<String, String> map = new HashMap<>();
                        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "answer_speech");
                        tts.speak(speech, TextToSpeech.QUEUE_FLUSH, map);
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    // The engine is shut down as soon as the answer has been spoken.
                    tts.shutdown();
                }

                @Override
                public void onError(String s) {
                    AnalyticsHandler.logMessage("SolutionActivity", "TextToSpeech error");
                }
            });
        }

        if (getIntent().getBooleanExtra("isOnTour", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tour's closing snackbar appears after 1 s and stays until it is
                    // dismissed.
                    Snackbar.make(rootLayout, R.string.snackbar_tour_1, Snackbar.LENGTH_INDEFINITE).show();
                    handler.getFirebaseAnalytics().setUserProperty("Tour", "completed");
                    handler.logEvent("tutorial_complete");
                }
            }, 1000);
            // Adds the fixed ID 17 to the recently used history.
            preferences.addLongToHistory("recently_used_id", 17);
        }

        // Solutions opened from history are not saved again, so no duplicate entry is made. Saving
        // runs on a worker thread so it does not hold up onCreate.
        if (!getIntent().getBooleanExtra("isFromHistory", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new HistoryRow(getPrimaryColor(), variables, preferences.getGson()).save();
                }
            }).start();
        }
    }

}
