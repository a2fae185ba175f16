/*
 * Runs a practice screen that shows one generated physics question at a time for a topic, with
 * hint and solution buttons. Each question index is mapped onto a stored problem for the topic,
 * and its variables get seeded random values, so the same index always produces the same numbers.
 * QuestionLoadTask does the database reads and equation solving off the UI thread, fills
 * solutionSteps and returns the HTML text and constants, and onPostExecute displays them and saves
 * the index. The ready flag is shared by the buttons, the task and onResume, and blocks input
 * while a load runs or the solution screen is opening.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.Fade;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.fragments.EquationFragment;
import app.fragments.PagePickerFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;
import xyz.oblafen.phywiz.calc.handlers.EquationSolver;
import xyz.oblafen.phywiz.calc.handlers.NumberFormatter;
import xyz.oblafen.phywiz.calc.physics.Constant;
import xyz.oblafen.phywiz.calc.physics.Equation;
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Problem;
import xyz.oblafen.phywiz.calc.physics.ProblemVariable;
import xyz.oblafen.phywiz.calc.physics.ProblemVariableVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

public class ProblemActivity extends BaseActivity implements PagePickerFragment.PageSelectListener {
    /**
     * Problems for the current topic, loaded by the first QuestionLoadTask and reused by every
     * later one while the activity lives.
     */
    private List<Problem> problems;
    /**
     * Ordered solving steps for the question on screen, written by QuestionLoadTask; the hint
     * shows the equation of the first step and the solution screen receives the whole list.
     */
    private List<EquationVariable> solutionSteps;
    private String topicName;
    private TextView titleView, questionView, constantsView;
    private int questionIndex;
    /**
     * False while a question is loading or the solution activity is launching; onButtonClick
     * ignores clicks until it is true again.
     */
    private boolean ready = true;
    /**
     * Time of the last "open_practice" analytics event, which is also the base for the seconds
     * reported with hint and solution events; starting at 0 makes the first load always log.
     */
    private long startTime = 0;

    /**
     * Maps a question index to a problem index. Indices beyond the deck size are mapped through a
     * partial shuffle of the deck, seeded by how many times the deck has been gone through.
     *
     * @param index      the index of the current question
     * @param deckLength the number of problems in the deck
     * @return the shuffled, 0-indexed index of the problem
     */
    private static int shuffleIndex(final int index, final int deckLength) {
        // Within the first pass through the deck questions map straight onto problems in stored
        // order.
        if (index < deckLength) return index;

        final int[] deck = new int[deckLength];
        for (int i = 0; i < deck.length; i++) {
            deck[i] = i;
        }
        // The seed is the pass number, so every index in the same pass replays the same shuffle; a
        // partial Fisher–Yates swap only fixes positions 0 to index % deckLength, and those
        // positions come out the same however far the shuffle runs, so one pass never repeats a
        // problem.
        Random rand = new Random(index / deckLength);
        int j, temp;
        // Example: deckLength 10 and index 23 give seed 2, swaps at positions 0 through 3, and
        // deck[3] as the result.
        for (int i = 0; i <= index % deckLength; i++) {
            j = rand.nextInt(deck.length - i) + i;
            if (i != j) {
                temp = deck[i];
                deck[i] = deck[j];
                deck[j] = temp;
            }
        }
        return deck[index % deckLength];
    }

    @Override
    public void onPageSelected(final int question) {
        // Called by the page picker dialog; the chosen index replaces the current one before its
        // question loads.
        questionIndex = question;
        new QuestionLoadTask().execute(questionIndex);
    }

    @Override
    public void onBackPressed() {
        // Clears and hides the question views before the return transition runs.
        titleView.setText("");
        questionView.setVisibility(View.GONE);
        constantsView.setVisibility(View.GONE);
        findViewById(R.id.hintButton).setVisibility(View.GONE);
        findViewById(R.id.solutionButton).setVisibility(View.GONE);

        // Hands the launching intent back unchanged with RESULT_OK.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onButtonClick(View view) {
        super.onButtonClick(view);
        // The base class handles the click first, so only the actions below are blocked while a
        // load is running.
        if (!ready) return;

        Equation hintEquation;
        switch (view.getId()) {
            case R.id.pageButton:
                PagePickerFragment.newInstance(questionIndex).show(getSupportFragmentManager(), null);
                break;
            case R.id.previousButton:
                if (questionIndex > 0) {
                    questionIndex--;
                    new QuestionLoadTask().execute(questionIndex);
                } else {
                    vibrate();
                }
                break;
            case R.id.hintButton:
                // Shows the equation of the first solving step as the hint.
                hintEquation = solutionSteps.get(0).getEquation();
                EquationFragment.newInstance(hintEquation, 1, getPrimaryColor())
                        .show(getSupportFragmentManager(), "equationsFragment");
                // Logs the topic, the question index and the whole seconds since startTime.
                handler.logViewItemWithValue("open_practice_hint", topicName, String.valueOf(questionIndex),
                        (System.currentTimeMillis() - startTime) / 1000);
                break;
            case R.id.solutionButton:
                // Kept false until onResume, so a second tap cannot open another solution screen
                // while this one starts.
                ready = false;
                startActivityWithColor(SolutionActivity.createIntent(this, solutionSteps), getPrimaryColor());
                handler.logViewItemWithValue("open_practice_solution", topicName, String.valueOf(questionIndex),
                        (System.currentTimeMillis() - startTime) / 1000);
                break;
            case R.id.nextButton:
                // Question indices run from 0 to 99; moving past either end only vibrates.
                if (questionIndex < 99) {
                    questionIndex++;
                    new QuestionLoadTask().execute(questionIndex);
                } else {
                    vibrate();
                }
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);

        // For users who are not upgraded, state restored more than two hours after it was saved
        // sends them to the home page instead.
        if (savedInstanceState != null && !isUpgraded()) {
            if (System.currentTimeMillis() - savedInstanceState.getLong("lastUsedTime")
                    > TimeUnit.HOURS.toMillis(2)) {
                startActivity(new Intent(this, HomepageActivity.class));
                finish();
                animateTransition(true);
            }
        }

        int[] screenSize = getScreenSize();
        // Lower-cased so it matches the preference key and the case-insensitive topic query.
        topicName = getIntent().getStringExtra("topicName").toLowerCase();
        if (savedInstanceState != null) {
            questionIndex = savedInstanceState.getInt("questionIndex");
        } else {
            // The key is the topic name without spaces, for example "linear motion" gives
            // "question_index_of_linearmotion", so each topic resumes at its own last question.
            questionIndex = preferences.getPreferences().getInt("question_index_of_" +
                    topicName.replace(" ", ""), 0);
        }
        titleView = findViewById(R.id.question);
        questionView = findViewById(R.id.answer);
        constantsView = findViewById(R.id.constants);
        Button hintButton = findViewById(R.id.hintButton);
        Button solutionsButton = findViewById(R.id.solutionButton);

        if (!isLandscape()) {
            FrameLayout cardView = findViewById(R.id.card);
            int statusBarHeight = getStatusBarHeight();
            ((LinearLayout.LayoutParams) cardView.getLayoutParams()).setMargins(0, statusBarHeight, 0, 0);
            // Short portrait screens, under 400 dp tall, get extra bottom padding on the bottom
            // bar.
            if (screenSize[1] < 400 * density) {
                View navigationView = findViewById(R.id.bottomBar);
                navigationView.setPadding(0, 0, 0, 8 * density);
            }
        }

        if (isTablet()) {
            View containerView = findViewById(R.id.container);
            ((FrameLayout.LayoutParams) containerView.getLayoutParams()).width = screenSize[0] * 3 / 4;
            questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            questionView.setLineSpacing(0, 1.2f);
        }

        // The primary colour must be loaded before it is applied to the title and buttons below.
        loadPrimaryColor();
        titleView.setBackgroundColor(getPrimaryColor());
        hintButton.setTextColor(getPrimaryColor());
        solutionsButton.setTextColor(getPrimaryColor());
        applyStatusBarStyle();

        //Animate the buttons
        hintButton.setAlpha(0);
        // Both buttons start invisible and fade in together over 300 ms after a 300 ms delay.
        solutionsButton.setAlpha(0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(hintButton, "alpha", 0, 1),
                ObjectAnimator.ofFloat(solutionsButton, "alpha", 0, 1));
        animatorSet.setDuration(300);
        animatorSet.setStartDelay(300);
        animatorSet.start();

        // Shared element names come from the launching intent so the card and title can animate in
        // from the previous screen.
        if (BaseActivity.isEnabled()) {
            Fade fade = new Fade();
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(fade);
            ViewCompat.setTransitionName(findViewById(R.id.container),
                    getIntent().getStringExtra("cardTransitionName"));
            ViewCompat.setTransitionName(titleView, getIntent().getStringExtra("iconImageTransitionName"));
        }

        // The first question loads half a second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new QuestionLoadTask().execute(questionIndex);
            }
        }, 500);
        // Opening this screen clears the pending flag for practice being unlocked.
        preferences.putBoolean("practice_unlocked_pending", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the lock set when the solution screen was opened.
        ready = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("questionIndex", questionIndex);
        // Saved time read back in onCreate for the two-hour check.
        outState.putLong("lastUsedTime", System.currentTimeMillis());
    }

    /**
     * An AsyncTask to load the current question, solve it and provide it for display as HTML text
     */
    private class QuestionLoadTask extends AsyncTask<Integer, Void, QuestionLoadTask.QuestionContent> {
        @SuppressWarnings("ConstantConditions")
        @Override
        protected QuestionContent doInBackground(final Integer... params) {
            // The question number seeds the variable values, so one index always gives the same
            // question.
            final int questionNo = params[0];
            final QuestionContent content = new QuestionContent();

            //Load the question
            if (problems == null || problems.isEmpty()) {
                // Loaded only once; problems is reused by later tasks.
                problems = Problem.find(Problem.class, "topic_name = ? COLLATE NOCASE", topicName);
            }
            // The problem comes from the shuffled deck, while getQuestion gets the pass number,
            // questionNo divided by the deck size.
            Problem problem = problems.get(shuffleIndex(questionNo, problems.size()));
            content.setText(problem.getQuestion(questionNo / problems.size()));
            // Constants linked to the problem through the problem_constant table, grouped by id so
            // each constant appears once.
            List<Constant> constants = Constant.findWithQuery(Constant.class, "SELECT * FROM constant INNER JOIN " +
                    "problem_constant ON constant.id = problem_constant.constant " +
                    "WHERE problem_constant.problem = ? GROUP BY constant.id", String.valueOf(problem.getId()));
            content.setConstants(constants);

            //Pick random values for the variables, seeded by the question number
            List<ProblemVariable> problemVariables = ProblemVariable.find(ProblemVariable.class,
                    "problem = ? GROUP BY variable ORDER BY variable", String.valueOf(problem.getId()));
            List<Variable> variablesToSolve = new ArrayList<>();
            double value;
            String valueString;
            // Fifty values are drawn and thrown away before the first value is used.
            Random valueRandom = new Random(questionNo);
            for (int i = 0; i < 50; i++) {
                valueRandom.nextInt();
            }
            for (int i = 0; i < problemVariables.size(); i++) {
                ProblemVariable problemVariable = problemVariables.get(i);
                // With equal minimum and maximum the value is fixed; otherwise it is uniform
                // between them, the maximum excluded.
                value = problemVariable.getMinimum();
                double max = problemVariable.getMaximum();
                if (value != max) {
                    value = value + (max - value) * valueRandom.nextDouble();
                }
                // Rounding depends on the ceiling of log10 of the magnitude: 0.1 < |v| ≤ 1 keeps
                // two decimals, 1 < |v| ≤ 100 one decimal, 100 < |v| ≤ 1000 a whole number, and
                // anything else, zero included, three significant figures in scientific form.
                switch ((int) Math.ceil(Math.log10(Math.abs(value)))) {
                    case 0:
                        value = (double) Math.round(value * 100) / 100;
                        valueString = String.valueOf(Math.abs(value));
                        break;
                    case 1:
                    case 2:
                        // Example: 37.46 gives log10 1.57, ceiling 2, and is rounded to 37.5.
                        value = (double) Math.round(value * 10) / 10;
                        valueString = String.valueOf(Math.abs(value));
                        break;
                    case 3:
                        value = Math.round(value);
                        // Removes the trailing ".0" from the whole number, so 457.0 shows as
                        // "457".
                        valueString = String.valueOf(Math.abs(value)).replace(".0", "");
                        break;
                    default:
                        // Example: 12345 is formatted as "1.23E4", so the value used in solving
                        // becomes 12300, matching what is shown; Locale.US keeps the decimal point
                        // a dot so Double.valueOf can parse it.
                        String scientificString = new DecimalFormat("0.00E0",
                                new DecimalFormatSymbols(Locale.US)).format(Math.abs(value));
                        value = Math.copySign(Double.valueOf(scientificString), value);
                        valueString = NumberFormatter.exponentToHtml(scientificString) + " ";
                        break;
                }
                // The rounded value is stored and marked known, so the solver uses the same number
                // the question shows.
                problemVariables.get(i).getVariable().setValue(value);
                problemVariables.get(i).getVariable().setKnown(true);
                variablesToSolve.add(problemVariables.get(i).getVariable());

                //Format the question
                if (content.getText().contains("{#" + problemVariables.get(i).getVariable().getId() + "}")) {
                    valueString = "<b>" + valueString + problemVariables.get(i).getVariable().getFormattedUnit() + "</b>";
                    content.setText(content.getText().replace("{#" + problemVariables.get(i).getVariable()
                            .getId() + "}", valueString));
                }
                problemVariables.set(i, problemVariable);
            }

            //Assemble and check the equations
            List<ProblemVariableVariable> variableVariables = ProblemVariableVariable.find(ProblemVariableVariable.class,
                    "problem = ?", String.valueOf(problem.getId()));
            // ProblemVariableVariable rows group variables that share one value, so solving one
            // lets the rest be used as known values.
            if (!variableVariables.isEmpty()) {
                solutionSteps = new ArrayList<>();
                List<EquationVariable> equationVariables = EquationSolver.findSolvableEquations(variablesToSolve);
                // Ids of the variables that the currently solvable equations can give.
                List<Long> candidates = EquationSolver.getVariableIds(equationVariables);
                // Chain solutions through linked variables until the target variable can be solved
                solveLoop:
                while (!EquationSolver.getVariableIds(equationVariables).contains(problem.getTargetVariable().getId())) {
                    for (ProblemVariableVariable pvv : variableVariables) {
                        for (Variable candidate : pvv.getVariables()) {
                            // The first linked group with a variable that can now be solved is
                            // used: its dependency chain is solved and added to the steps.
                            if (candidates.contains(candidate.getId())) {
                                List<EquationVariable> tempEquationVariables = EquationSolver.collectDependencies(variablesToSolve,
                                        equationVariables, candidates.indexOf(candidate.getId()));
                                EquationSolver.solveEquations(variablesToSolve, tempEquationVariables);
                                solutionSteps.addAll(tempEquationVariables);
                                Variable lastVariable = tempEquationVariables.get(tempEquationVariables.size() - 1).getVariable();
                                // The value just found is copied into every variable of the group,
                                // which then join the known variables.
                                for (Variable eqVar : pvv.getVariables()) {
                                    eqVar.setValue(lastVariable.getValue());
                                    variablesToSolve.add(eqVar);
                                }
                                equationVariables = EquationSolver.findSolvableEquations(variablesToSolve);
                                candidates = EquationSolver.getVariableIds(equationVariables);
                                // The solvable set is rebuilt from the enlarged known list and the
                                // search starts again from the first group.
                                continue solveLoop;
                            }
                        }
                    }
                    // Reached only when no group has a solvable variable, so the loop ends without
                    // the target.
                    break;
                }
                // Looked up in the candidates list left by the last pass of the loop.
                int position = candidates.indexOf(problem.getTargetVariable().getId());
                if (position < 0) {
                    AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionNo + 1) + ". " +
                            "Variable-variable relationships found: " + variableVariables.size());
                    Log.e("Problem" + (questionNo + 1), "No results found. " +
                            "Variable-variable relationships found: " + variableVariables.size());
                    // Resets the saved index for this topic to the first question, so the
                    // unsolvable one is not reopened next time.
                    preferences.putInt("question_index_of_" +
                            topicName.toLowerCase().replace(" ", ""), 0);
                    ready = true;
                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so this
                    // question is never shown.
                    cancel(true);
                    return content;
                }
                // Solves the target's dependency chain and adds it after any steps from linked
                // groups.
                List<EquationVariable> tempEquationVariables = EquationSolver.collectDependencies(variablesToSolve,
                        equationVariables, position);
                EquationSolver.solveEquations(variablesToSolve, tempEquationVariables);
                solutionSteps.addAll(tempEquationVariables);
            } else {
                // Without linked groups the solvable equations alone must reach the target.
                solutionSteps = EquationSolver.findSolvableEquations(variablesToSolve);
                int position = EquationSolver.getVariableIds(solutionSteps).indexOf(problem.getTargetVariable().getId());
                if (position < 0) {
                    AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionNo + 1) + ". " +
                            "No variable-variable relationships found.");
                    Log.e("Problem" + (questionNo + 1), "No results found. No variable-variable relationships found.");
                    preferences.putInt("question_index_of_" +
                            topicName.toLowerCase().replace(" ", ""), 0);
                    ready = true;
                    cancel(true);
                    return content;
                }
                // Cuts the list down to the steps the target depends on before solving them.
                solutionSteps = EquationSolver.collectDependencies(variablesToSolve, solutionSteps, position);
                EquationSolver.solveEquations(variablesToSolve, solutionSteps);
            }
            Log.d("Problem" + (questionNo + 1), "Question is: " + problem.getQuestion());
            for (Variable variable : variablesToSolve) {
                Log.d("Problem" + (questionNo + 1), "Variables are: " + variable.getName() + " (" + variable.getId() + ") = " + variable.getValue());
            }

            if (solutionSteps.isEmpty()) {
                ready = true;
                AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionNo + 1) + ". " +
                        "No solutions found.");
                Log.e("Problem" + (questionNo + 1), "No solutions found");
            } else {
                // The last step holds the target, so its value is the answer.
                double questionValue = solutionSteps.get(solutionSteps.size() - 1).getVariable().getValue();
                // An infinite or NaN answer is only logged; ready is not set here.
                if (Double.isInfinite(questionValue) || Double.isNaN(questionValue)) {
                    AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionNo + 1) + ". " +
                            "Question is null.");
                    Log.e("Problem" + (questionNo + 1), "Question " + (questionNo + 1) + " is " + questionValue);
                } else {
                    Log.d("Problem" + (questionNo + 1), "Solution is: " + problem.getTargetVariable().getName() +
                            " (" + problem.getTargetVariable().getId() + ") = " + questionValue);
                    ready = true;
                }
            }
            return content;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the buttons and hides the old question while the new one loads.
            ready = false;
            questionView.setVisibility(View.GONE);
            constantsView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(final QuestionContent content) {
            super.onPostExecute(content);

            // Uses the current questionIndex field rather than the task's parameter.
            titleView.setText("Q " + (questionIndex + 1));

            //Show the question
            questionView.setText(Html.fromHtml(content.getText()));
            questionView.setVisibility(View.VISIBLE);

            //Show the reference constants
            if (content.getConstants() != null && !content.getConstants().isEmpty()) {
                StringBuilder constantsBuilder = new StringBuilder();
                for (Constant constant : content.getConstants()) {
                    constantsBuilder.append(constant.getFormattedSymbol())
                            .append(" = ").append(constant.getFormattedValue())
                            .append(" ").append(constant.getFormattedUnit())
                            .append("<br/>");
                }
                // Cuts the final "<br/>", which is five characters long.
                constantsBuilder.setLength(constantsBuilder.length() - 5);
                constantsView.setText(Html.fromHtml(constantsBuilder.toString()));
                constantsView.setVisibility(View.VISIBLE);
            }

            //Save the data for revisiting later on
            ready = true;
            // Saves the index so the topic reopens at this question.
            preferences.putInt("question_index_of_" + topicName.replace(" ", ""), questionIndex);
            // Logs at most one "open_practice" event per ten seconds and restarts the timer the
            // hint and solution events measure from.
            if (System.currentTimeMillis() - startTime > TimeUnit.SECONDS.toMillis(10)) {
                handler.logSelectContent("open_practice", topicName);
                startTime = System.currentTimeMillis();
            }
        }

        /**
         * Carries the question HTML and its constants from the background thread to onPostExecute.
         */
        private class QuestionContent {
            String text;
            List<Constant> constants;

            public List<Constant> getConstants() {
                return constants;
            }

            public void setConstants(final List<Constant> constants) {
                this.constants = constants;
            }

            public String getText() {
                return text;
            }

            public void setText(final String text) {
                this.text = text;
            }
        }
    }
}
