package xyz.oblafen.phywiz.calc;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.orm.SugarRecord;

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
import xyz.oblafen.phywiz.calc.physics.EquationVariable;
import xyz.oblafen.phywiz.calc.physics.Problem;
import xyz.oblafen.phywiz.calc.physics.ProblemVariable;
import xyz.oblafen.phywiz.calc.physics.ProblemVariableVariable;
import xyz.oblafen.phywiz.calc.physics.Variable;

public class PracticeActivity extends BaseActivity implements PagePickerFragment.PageSelectListener {
	// Variables
	private List<EquationVariable> equations;
	private List<Problem> problems;
	private long startTime = 0;

	// Views
	private TextView questionView;
	private TextView answerView;
	private TextView constantsView;

	// Data
	private boolean interactive = true;
	private String topicName;
	private int questionIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityPractice);

		// Restoring state more than two hours after it was saved, without an upgrade, opens
		// HomepageActivity.
		if (savedInstanceState != null && !isUpgraded() && (System.currentTimeMillis() - savedInstanceState.getLong("lastUsedTime")) > TimeUnit.HOURS.toMillis(2)) {
			Intent intent = new Intent(this, HomepageActivity.class);
			startActivity(intent);
			animateTransition(true);
		}

		// Variables
		int[] screenSize = getScreenSize();
		topicName = getIntent().getStringExtra("topicName").toLowerCase();
		if (savedInstanceState != null) {
			questionIndex = savedInstanceState.getInt("questionIndex");
		} else {
			// The preference key is the lowercase topic name without spaces. It must match the
			// keys written in onPostExecute and on failure.
			questionIndex = preferences.getPreferences().getInt("question_index_of_" + topicName.replace(" ", ""), 0);
		}

		// Views
		questionView = findViewById(IdRes.question);
		answerView = findViewById(IdRes.answer);
		constantsView = findViewById(IdRes.constants);
		Button hintButton = findViewById(IdRes.hintButton);
		Button solutionButton = findViewById(IdRes.solutionButton);

		// Set the padding
		if (!isLandscape()) {
			// Margins for the status bar
			FrameLayout cardView = findViewById(IdRes.card);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
			int statusBarHeight = getStatusBarHeight();
			layoutParams.setMargins(0, statusBarHeight, 0, 0);

			// 400 is in dp, so it is scaled by density, as is the 8 dp padding.
			if (screenSize[1] < 400 * density) {
				findViewById(IdRes.bottomBar).setPadding(0, 0, 0, 8 * density);
			}
		}

		// Change the size for the tablet
		if (isTablet()) {
			View containerView = findViewById(IdRes.container);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
			// On tablets the container is three quarters of the screen width, for example 1600 px
			// becomes 1200 px.
			layoutParams.width = screenSize[0] * 3 / 4;
			answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			answerView.setLineSpacing(0, 1.2f);
		}


		// Color the views
		loadPrimaryColor();
		questionView.setBackgroundColor(getPrimaryColor());
		hintButton.setTextColor(getPrimaryColor());
		solutionButton.setTextColor(getPrimaryColor());

		// Change the color of the status bar
		applyStatusBarStyle();

		// Animate the buttons
		hintButton.setAlpha(0f);
		solutionButton.setAlpha(0f);
		AnimatorSet buttonAnimator = new AnimatorSet();
		buttonAnimator.playTogether(ObjectAnimator.ofFloat(hintButton, "alpha", 0f, 1f), ObjectAnimator.ofFloat(solutionButton, "alpha", 0f, 1f));
		buttonAnimator.setDuration(300);
		buttonAnimator.setStartDelay(300);
		buttonAnimator.start();

		// Set the animation
		if (BaseActivity.isEnabled()) {
			Transition fade = new Fade();
			fade.excludeTarget(android.R.id.navigationBarBackground, true);
			getWindow().setEnterTransition(fade);

			ViewCompat.setTransitionName(findViewById(IdRes.container), getIntent().getStringExtra("cardTransitionName"));
			ViewCompat.setTransitionName(questionView, getIntent().getStringExtra("iconImageTransitionName"));
		}

		// Load the problems
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new QuestionLoadTask().execute(questionIndex);
			}
		}, 500);

		// Mark the new practice page as seen
		preferences.putBoolean("practice_unlocked_pending", false);
	}

	// Choose the selected page
	@Override
	public void onPageSelected(int position) {
		// Save the position
		questionIndex = position;

		// Load the question at the page
		new QuestionLoadTask().execute(position);
	}

	// Reset the views and return
	@Override
	public void onBackPressed() {
		// Reset the data
		questionView.setText("");
		answerView.setVisibility(View.GONE);
		constantsView.setVisibility(View.GONE);
		findViewById(IdRes.hintButton).setVisibility(View.GONE);
		findViewById(IdRes.solutionButton).setVisibility(View.GONE);

		// Return back with code -1
		setResult(Activity.RESULT_OK, getIntent());

		super.onBackPressed();
	}

	// Handle the clicks
	@Override
	public void onButtonClick(View view) {
		super.onButtonClick(view);

		// interactive blocks clicks while a question loads and after the solution opens, until
		// onResume.
		if (interactive) {
			// Get the view ID
			int id = view.getId();

			// Choose the view
			if (id == IdRes.pageButton) {
				PagePickerFragment pagePickerFragment = PagePickerFragment.newInstance(questionIndex);
				pagePickerFragment.show(getSupportFragmentManager(), null);
			} else if (id == IdRes.nextButton) {
				// Pages run from 0 to 99.
				if (questionIndex < 99) {
					questionIndex++;
					new QuestionLoadTask().execute(questionIndex);
				} else {
					vibrate();
				}
			} else if (id == IdRes.previousButton) {
				if (questionIndex > 0) {
					questionIndex--;
					new QuestionLoadTask().execute(questionIndex);
				} else {
					vibrate();
				}
			} else if (id == IdRes.solutionButton) {
				interactive = false;
				startActivityWithColor(SolutionActivity.createIntent(this, equations), getPrimaryColor());
				// The elapsed time is in seconds since startTime, which only onPostExecute resets.
				handler.logViewItemWithValue("open_practice_solution", topicName, String.valueOf(questionIndex), (System.currentTimeMillis() - startTime) / 1000);
			} else if (id == IdRes.hintButton) {
				EquationFragment equationFragment = EquationFragment.newInstance(equations.get(0).getEquation(), 1, getPrimaryColor());
				equationFragment.show(getSupportFragmentManager(), "equationsFragment");
				handler.logViewItemWithValue("open_practice_hint", topicName, String.valueOf(questionIndex), (System.currentTimeMillis() - startTime) / 1000);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		interactive = true;
	}

	// Save the question index
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("questionIndex", questionIndex);
		outState.putLong("lastUsedTime", System.currentTimeMillis());
	}

	// Pick the question index (sort of randomised)
	private static int pickShuffledIndex(int pageIndex, int count) {
		// Pages below count map straight to problems. After that, each round of count pages uses a
		// permutation seeded by the round number, pageIndex / count. Only the first pageIndex %
		// count + 1 positions get shuffled, because later swaps never touch earlier positions, so
		// each page in a round still gets a distinct problem. Example: count 10, pageIndex 23
		// gives seed 2, shuffles positions 0 to 3 and returns indices[3].
		if (pageIndex < count) {
			return pageIndex;
		} else {
			// Remap the question index
			int[] indices = new int[count];
			for (int i = 0; i < count; i++) {
				indices[i] = i;
			}

			// Shuffle
			Random rand = new Random(pageIndex / count);
			for (int i = 0; i < pageIndex % count + 1; i++) {
				// Choose a position to swap with the current index
				int swapIndex = rand.nextInt(count - i) + i;
				if (swapIndex != i) {
					// Swap values at index i and swapIndex
					int temp = indices[i];
					indices[i] = indices[swapIndex];
					indices[swapIndex] = temp;
				}
			}

			return indices[pageIndex % count];
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread. doInBackground runs on a worker
	 * thread and assigns problems, equations and interactive there.
	 */
	private class QuestionLoadTask extends AsyncTask<Integer, Void, QuestionLoadTask.QuestionContent> {
		// Preparation
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			interactive = false;
			answerView.setVisibility(View.GONE);
			constantsView.setVisibility(View.GONE);
		}

		// Choose a question from the pool and solve it
		@Override
		protected QuestionContent doInBackground(Integer... params) {
			// Get the question index
			int questionIndex = params[0];

			// Initialise the data structure to return
			QuestionContent questionContent = new QuestionContent();

			// Retrieve the list of problems
			if (problems == null || problems.isEmpty()) {
				// Problems are cached across pages and fetched only when the list is null or
				// empty.
				problems = SugarRecord.find(Problem.class, "topic_name = ? COLLATE NOCASE", topicName);
			}

			// Retrieve the new question
			Problem problem = problems.get(pickShuffledIndex(questionIndex, problems.size()));
			// Passes the round number, the same value that seeds the shuffle.
			questionContent.setQuestionText(problem.getQuestion(questionIndex / problems.size()));

			// Retrieve the constants
			questionContent.setConstants(SugarRecord.findWithQuery(Constant.class, "SELECT * FROM constant INNER JOIN problem_constant ON constant.id = problem_constant.constant WHERE problem_constant.problem = ? GROUP BY constant.id", String.valueOf(problem.getId())));

			// Retrieve the variable-problems relationships
			List<ProblemVariable> problemVariables = SugarRecord.find(ProblemVariable.class, "problem = ? GROUP BY variable ORDER BY variable", String.valueOf(problem.getId()));

			// Randomly choose values
			List<Variable> variables = new ArrayList<>();

			// Advance the generator
			Random rand = new Random(questionIndex);
			for (int i = 0; i < 50; i++) {
				rand.nextInt();
			}

			for (int j = 0; j < problemVariables.size(); j++) {
				// Get the variable
				ProblemVariable variable = problemVariables.get(j);

				// Get the maximum and minimum values
				double minimum = variable.getMinimum();
				double maximum = variable.getMaximum();

				// Choose a new value
				double value;
				// Equal bounds consume no random draw, so the values of the variables after it
				// depend on this.
				if (minimum == maximum) {
					// No need to generate a random value
					value = minimum;
				} else {
					// Generate a random value
					value = minimum + (maximum - minimum) * rand.nextDouble();
				}

				// Round the value depending on its magnitude
				int figures = (int) Math.ceil(Math.log10(Math.abs(value)));
				String valueString;
				switch (figures) {
					case 0:
						value = (double) Math.round(100 * value) / 100;
						// The text shows only the magnitude, while the stored value keeps its
						// sign. Every case rounds the stored value so the solver works with the
						// same figures the user sees.
						valueString = String.valueOf(Math.abs(value));
						break;
					case 1:
					case 2:
						value = (double) Math.round(10 * value) / 10;
						valueString = String.valueOf(Math.abs(value));
						break;
					case 3:
						value = Math.round(value);
						// Math.round gives a long stored as a double, so ".0" is stripped from
						// text like "250.0".
						valueString = String.valueOf(Math.abs(value)).replace(".0", "");
						break;
					default:
						// Locale.US keeps '.' as the decimal separator so Double.valueOf can parse
						// the text back. The stored value is re-read from the rounded text with its
						// sign, so the solution uses the number shown: 12345 becomes "1.23E4", which
						// is 12300.0.
						DecimalFormat decimalFormat = new DecimalFormat("0.00E0", new DecimalFormatSymbols(Locale.US));
						valueString = decimalFormat.format(Math.abs(value));
						value = Math.copySign(Double.valueOf(valueString), value);
						valueString = NumberFormatter.exponentToHtml(valueString) + " ";
				}

				// Store the value
				variable.getVariable().setValue(value);
				variable.getVariable().setKnown(true);
				variables.add(variable.getVariable());

				// Format the question text
				if (questionContent.getQuestionText().contains("{#" + variable.getVariable().getId() + "}")) {
					String variableText = "<b>" + valueString + variable.getVariable().getFormattedUnit() + "</b>";

					questionContent.setQuestionText(questionContent.getQuestionText().replace("{#" + variable.getVariable().getId() + "}", variableText));
				}

				// Update the variable
				problemVariables.set(j, variable);
			}

			// List of equations to solve
			List<EquationVariable> solveEquations;

			// Find solelable equations
			List<EquationVariable> solvableEquations;
			List<Long> solvableVariableIds;

			// Retrieve the variable-variable relationships
			List<ProblemVariableVariable> variableVariables = SugarRecord.find(ProblemVariableVariable.class, "problem = ?", String.valueOf(problem.getId()));
			if (!variableVariables.isEmpty()) {
				equations = new ArrayList<>();

				// Find the first set of solvable equations
				solvableEquations = EquationSolver.findSolvableEquations(variables);
				solvableVariableIds = EquationSolver.getVariableIds(solvableEquations);

				// Add the solvable equations until the required variable IDs are reached
				while (!EquationSolver.getVariableIds(solvableEquations).contains(problem.getTargetVariable().getId())) {
					// Check all the variable_variable relationships
					boolean calculated = false;
					for (ProblemVariableVariable variableVariable : variableVariables) {
						for (Variable variable : variableVariable.getVariables()) {
							// Check if the relationship is solvable
							if (solvableVariableIds.contains(variable.getId())) {
								// Calculate
								int index = solvableVariableIds.indexOf(variable.getId());
								solveEquations = EquationSolver.collectDependencies(variables, solvableEquations, index);
								EquationSolver.solveEquations(variables, solveEquations);
								equations.addAll(solveEquations);

								// Update the variables values
								Variable targetVariable = solveEquations.get(solveEquations.size() - 1).getVariable();
								for (Variable symbolVariable : variableVariable.getVariables()) {
									symbolVariable.setValue(targetVariable.getValue());
									variables.add(symbolVariable);
								}

								// Repeat the loop
								solvableEquations = EquationSolver.findSolvableEquations(variables);
								solvableVariableIds = EquationSolver.getVariableIds(solvableEquations);

								calculated = true;
								break;
							}
						}

						// Restart the search once a relationship was solved
						if (calculated) {
							break;
						}
					}

					// No relationship could be solved, stop searching
					if (!calculated) {
						break;
					}
				}

				// Find the minimum number of equations required to find a solution
				int targetIndex = solvableVariableIds.indexOf(problem.getTargetVariable().getId());
				if (targetIndex < 0) {
					AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionIndex + 1) + ". Variable-variable relationships found: " + variableVariables.size());
					Log.e("Problem" + (questionIndex + 1), "No results found. Variable-variable relationships found: " + variableVariables.size());
					// Resetting the saved page to 0 keeps the next launch from reopening this
					// page.
					preferences.putInt("question_index_of_" + topicName.toLowerCase().replace(" ", ""), 0);
					interactive = true;
					cancel(true);
					return null;
				}
				solveEquations = EquationSolver.collectDependencies(variables, solvableEquations, targetIndex);

				// Calculate the target variable
				EquationSolver.solveEquations(variables, solveEquations);
				equations.addAll(solveEquations);
			} else {
				// No variable-variable relationships found
				equations = EquationSolver.findSolvableEquations(variables);

				// Find the minimum number of equations required to find a solution
				int index = EquationSolver.getVariableIds(equations).indexOf(problem.getTargetVariable().getId());
				if (index < 0) {
					AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionIndex + 1) + ". No variable-variable relationships found.");
					Log.e("Problem" + (questionIndex + 1), "No results found. No variable-variable relationships found.");
					preferences.putInt("question_index_of_" + topicName.toLowerCase().replace(" ", ""), 0);
					interactive = true;
					cancel(true);
					return null;
				}
				equations = EquationSolver.collectDependencies(variables, equations, index);

				// Calculate the target variable
				EquationSolver.solveEquations(variables, equations);
			}

			// Print the question setup
			Log.d("Problem" + (questionIndex + 1), "Question is: " + problem.getQuestion());
			for (Variable variable : variables) {
				Log.d("Problem" + (questionIndex + 1), "Variables are: " + variable.getName() + " (" + variable.getId() + ") = " + variable.getValue());
			}

			// Find a solution
			if (equations.isEmpty()) {
				// Incomplete question
				interactive = true;
				AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionIndex + 1) + ". No solutions found.");
				Log.e("Problem" + (questionIndex + 1), "No solutions found");
			} else {
				// Good question
				double targetValue = equations.get(equations.size() - 1).getVariable().getValue();
				if (Double.isInfinite(targetValue) || Double.isNaN(targetValue)) {
					// The value broke
					AnalyticsHandler.logMessage("ProblemActivity", "No results found for " + topicName + " question " + (questionIndex + 1) + ". Question is null.");
					Log.e("Problem" + (questionIndex + 1), "Question " + (questionIndex + 1) + " is " + targetValue);
				} else {
					// Log the result
					Log.d("Problem" + (questionIndex + 1), "Solution is: " + problem.getTargetVariable().getName() + " (" + problem.getTargetVariable().getId() + ") = " + targetValue);
					interactive = true;
				}
			}

			return questionContent;
		}

		// Set the problem to view
		@Override
		protected void onPostExecute(QuestionContent result) {
			super.onPostExecute(result);

			// Update the page number
			questionView.setText(String.format(Locale.getDefault(), getString(StringIds.questionTitle), questionIndex + 1));

			// Show the question
			answerView.setText(Html.fromHtml(result.getQuestionText()));
			answerView.setVisibility(View.VISIBLE);
			if (result.getConstants() != null && !result.getConstants().isEmpty()) {
				StringBuilder stringBuilder = new StringBuilder();
				for (Constant constant : result.getConstants()) {
					stringBuilder.append(constant.getFormattedSymbol()).append(" = ").append(constant.getFormattedValue()).append(" ").append(constant.getFormattedUnit()).append("<br/>");
				}

				// Remove the extra line break
				stringBuilder.setLength(stringBuilder.length() - 5);
				constantsView.setText(Html.fromHtml(stringBuilder.toString()));
				constantsView.setVisibility(View.VISIBLE);
			}

			interactive = true;
			// Saving the page lets the next launch resume here.
			preferences.putInt("question_index_of_" + topicName.replace(" ", ""), questionIndex);

			// Log the practice session at most every ten seconds
			if ((System.currentTimeMillis() - startTime) > TimeUnit.SECONDS.toMillis(10)) {
				handler.logSelectContent("open_practice", topicName);
				startTime = System.currentTimeMillis();
			}
		}

		// Data structure for the question
		public class QuestionContent {
			// Data
			private List<Constant> constants;
			private String questionText;

			// Get
			public List<Constant> getConstants() {
				return constants;
			}

			public String getQuestionText() {
				return questionText;
			}

			// Set
			public void setConstants(List<Constant> constants) {
				this.constants = constants;
			}

			public void setQuestionText(String questionText) {
				this.questionText = questionText;
			}
		}
	}
}
