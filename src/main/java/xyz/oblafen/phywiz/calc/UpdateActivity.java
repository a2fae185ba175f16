/*
 * Runs the database migration behind an animated progress screen, then lets the user go on to the
 * homepage. onCreate inflates the loader layout, decides from the stored "database_version"
 * whether this is a first setup or an update, and plays the entrance animation. onResume starts a
 * MigrationTask unless the continue button is already visible. The task executes the SQL asset off
 * the main thread; on success it stores targetDatabaseVersion, fills the progress bar and fades in
 * the continue button. onPause cancels the running task, so the next onResume starts a fresh one.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import sql.SqlSplitter;
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;

public class UpdateActivity extends BaseActivity {
    /**
     * This value is written to "database_version" after a successful run. The asset name in
     * doInBackground is a separate literal, so raising this number alone still runs the same SQL
     * file.
     */
    public static int targetDatabaseVersion = 4;

    private TextSwitcher messageSwitcher;
    private ProgressBar progressBar;
    private Button continueButton;

    /**
     * True when no database_version was stored, which reads as 0; it picks the setup or the update
     * wording for both the in-progress message and the completion message.
     */
    private boolean firstRun;

    private MigrationTask loadTask;

    public class MigrationTask extends AsyncTask<Void, Void, Boolean> {
        long startTime;
        /**
         * An IOException while opening or reading the asset becomes FALSE; exceptions of other
         * types are not caught by this method.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                executeSqlFromAsset(UpdateActivity.this, "database.4.0.sql");
            } catch (IOException e) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        /**
         * AsyncTask calls onPostExecute only for tasks that were not cancelled, so the else branch
         * is reached when doInBackground returned FALSE.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success && !isCancelled()) {
                preferences.putInt("database_version", targetDatabaseVersion);
                ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progressBar.getMax());
                animator.setDuration(2000);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        messageSwitcher.setText(getString(firstRun ? StringRes.setupComplete : StringRes.updateComplete));
                        int delay = 250;
                        // The button fades in 250 ms after the message changes and is made visible
                        // in onAnimationStart so the fade can be seen. That visibility is what
                        // makes onResume skip starting another task.
                        fadeAlphaDelayed(
                                continueButton, 0.0f, 1.0f, delay)
                                .addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        super.onAnimationStart(animation);
                                        continueButton.setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                });
                animator.start();
            } else {
                // Retry
                AnalyticsHandler.logMessage("LoaderActivity",
                        "Failed to complete loading database");
                // A new instance is needed because an AsyncTask instance can execute only once.
                new MigrationTask().execute();
            }
        }

        /**
         * With targetDatabaseVersion set to 4, this stores 3. That value is not 0, so a relaunch
         * after an interrupted run shows the update wording rather than the setup wording.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
            // Mark the database as not yet migrated until the task succeeds
            int old = targetDatabaseVersion - 1;
            preferences.putInt("database_version", old);
        }
    }

    /**
     * Reads the whole asset into memory and runs its statements in order; a statement that throws
     * stops the ones after it, and the statements already run stay applied, since no transaction
     * is opened here.
     */
    static void executeSqlFromAsset(Context context, String filename) throws IOException {
        InputStream inputStream;
        inputStream = context.getAssets().open(filename);

        StringBuilder out = new StringBuilder();
        String line;

        // readLine drops the line terminators and the lines are appended with no separator, so "a"
        // then "b" becomes "ab". Statement boundaries come only from what SqlSplitter finds in the
        // joined text. The reader also closes the stream opened above.
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((line = rd.readLine()) != null) {
                out.append(line);
            }
        }

        SqlSplitter splitter = new SqlSplitter(out.toString());
        ArrayList<String> sqlArray = splitter.split();
        for (String statement : sqlArray) {
            if (!statement.isEmpty()) {
                getDatabase().execSQL(statement);
            }
        }
    }

    /**
     * Passes animEnabled as false to the homepage and finishes this activity, so Back does not
     * return here. animateTransition runs after startActivity and finish because it applies to the
     * transition just requested.
     */
    @Override
    public void onButtonClick(View view) {
        if (view.getId() == IdRes.continueButton) {
            Intent intent = new Intent(UpdateActivity.this, HomepageActivity.class);
            intent.putExtra("animEnabled", false);
            startActivity(intent);
            finish();
            animateTransition(true);
        } else {
            super.onButtonClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityLoader);

        // Must be read before onResume starts the task, because onPreExecute overwrites
        // database_version with a value that is not 0.
        firstRun = preferences.getPreferences().getInt("database_version", 0) == 0;
        ImageView imageView = findViewById(IdRes.imageView);
        messageSwitcher = findViewById(IdRes.messageSwitcher);
        progressBar = findViewById(IdRes.progressBar);
        continueButton = findViewById(IdRes.continueButton);

        // The maximum is the screen width in px less 80 dp; 1080 px at density 3 gives 1080 - 240
        // = 840, the value that onPostExecute animates up to.
        progressBar.setMax(getScreenSize()[0] - 80 * density);
        progressBar.setProgress(0);

        // The factory builds the switcher's child views from textAnim, so it has to be set before
        // the first setText.
        messageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return getLayoutInflater().inflate(LayoutRes.textAnim, null);
            }
        });
        messageSwitcher.setText(getString(firstRun ? StringRes.setupInProgress : StringRes.updateInProgress));

        messageSwitcher.setInAnimation(this, AnimationRes.slideInAnim);
        messageSwitcher.setOutAnimation(this, AnimationRes.slideOutAnim);

        // Each pass adds its two animators to the same set with playTogether. The image starts at
        // 0 ms and the switcher at 150 ms, and each slides up by 48 dp (144 px at density 3) while
        // fading in over 500 ms, after the set's own 300 ms delay.
        AnimatorSet set = new AnimatorSet();
        int translation = 48 * this.density;
        View[] views = new View[] { imageView, messageSwitcher };
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setAlpha(0.0f);
            Animator anim1 = ObjectAnimator.ofFloat(view, "translationY", new float[] {
                    translation, 0.0f });
            anim1.setDuration(500);
            anim1.setInterpolator(new LinearOutSlowInInterpolator());
            anim1.setStartDelay(i * 150);
            Animator anim2 = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            anim2.setDuration(500);
            anim2.setStartDelay(i * 150);
            set.playTogether(anim1, anim2);
        }
        set.setStartDelay(300);
        set.start();

        // Any exception while creating or starting the animated drawable falls back to the static
        // updateImage.
        try {
            AnimatedVectorDrawableCompat animatedVectorDrawable = AnimatedVectorDrawableCompat.create(this, DrawableRes.updateAnimation);
            imageView.setImageDrawable(animatedVectorDrawable);
            animatedVectorDrawable.start();
        } catch (Exception e) {
            imageView.setImageResource(DrawableRes.updateImage);
        }

        // A missing app_version reads as 0, which is below 12, so fresh installs also drop
        // recently_used_id.
        int lastVersion = preferences.getPreferences().getInt("app_version", 0);
        if (lastVersion < 12) {
            SharedPreferences preference = preferences.getPreferences();
            preference.edit().remove("recently_used_id").apply();
        }

        if (firstRun) {
            preferences.recordFirstLaunch();
            handler.setDefaultUserProperties();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A visible continue button means a run has already succeeded, so coming back to the
        // screen does not start the migration again.
        if (continueButton.getVisibility() == View.VISIBLE) {
            return;
        }
        if (loadTask == null || loadTask.isCancelled()) {
            loadTask = new MigrationTask();
            loadTask.execute();
        }
    }
}
