/*
 * Shows a full-screen loading screen while a DatabaseLoadTask brings the database up to date.
 * onCreate reads the stored database_version, sets up the views, and plays a staggered entrance
 * and the illustration animation. When that version is 0 it also records the first launch and
 * writes the default user properties. The task follows the foreground: onResume starts one when
 * none exists or the last was cancelled, and onPause cancels it, so leaving and coming back starts
 * a new task with the version read in onCreate.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public class LoaderActivity extends BaseActivity {

    ProgressBar progressBar;
    TextSwitcher descriptionSwitcher;
    Button positiveButton;
    /**
     * Read once in onCreate. A value of 0 means no database is set up yet, which selects the
     * "Setting up..." text and the first-run defaults.
     */
    private int databaseVersion;
    private DatabaseLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);

        // Check database version from preferences
        databaseVersion = preferences.getPreferences().getInt("database_version", 0);

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialise the background, progress, and descriptions
        ImageView illustration = findViewById(R.id.activity_loader_illustration);
        descriptionSwitcher = findViewById(R.id.activity_loader_description);
        progressBar = findViewById(R.id.activity_loader_progressbar);
        positiveButton = findViewById(R.id.activity_loader_button_positive);
        // The range is the first value of getScreenSize() minus 80 density-scaled units. For
        // example, 1080 at density 3 gives 1080 - 240 = 840.
        progressBar.setMax(getScreenSize()[0] - 80 * density);
        progressBar.setProgress(0);

        // Set the factory to produce views when a text switch occurs
        descriptionSwitcher.setFactory(() -> getLayoutInflater().inflate(LayoutRes.textAnim, null));
        if (databaseVersion == 0)
            descriptionSwitcher.setText("Setting up...");
        else descriptionSwitcher.setText("Updating...");
        descriptionSwitcher.setInAnimation(this, R.anim.fade_in_300);
        descriptionSwitcher.setOutAnimation(this, R.anim.fade_out_300);

        // Lift up elements with a staggering effect to add some dynamism
        AnimatorSet entranceAnim = new AnimatorSet();
        View[] elements = new View[]{
                illustration,
                descriptionSwitcher,
                progressBar
        };
        // Each element starts invisible and 48 density units lower, then rises and fades in over
        // 500 ms. The i * 150 delay staggers them, so with the set's own 300 ms delay the three
        // begin at 300, 450 and 600 ms.
        for (int i = 0; i < elements.length; i++) {
            View element = elements[i];
            element.setAlpha(0f);
            ObjectAnimator translation = ObjectAnimator.ofFloat(element, "translationY", 48 * density, 0);
            translation.setDuration(500);
            translation.setInterpolator(new LinearOutSlowInInterpolator());
            translation.setStartDelay(i * 150);
            ObjectAnimator fade = ObjectAnimator.ofFloat(element, "alpha", 0f, 1f);
            fade.setDuration(500);
            fade.setStartDelay(i * 150);
            // Each call adds this pair to the same set, so all six animators start together under
            // the one set.
            entranceAnim.playTogether(translation, fade);
        }
        entranceAnim.setStartDelay(300);
        entranceAnim.start();

        // Start the background animation if supported
        try {
            AnimatedVectorDrawableCompat animatedDrawable = AnimatedVectorDrawableCompat.create(this, R.drawable.illustration_anim_book);
            illustration.setImageDrawable(animatedDrawable);
            animatedDrawable.start();
        } catch (Exception exception) {
            // Reached when creating or starting the animated drawable throws; the static
            // illustration is shown instead.
            illustration.setImageResource(R.drawable.illustration_book);
        }

        // Initialise defaults on first run
        if (databaseVersion == 0) {
            preferences.recordFirstLaunch();
            handler.setDefaultUserProperties();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start the loading task
        if (loadTask == null || loadTask.isCancelled()) {
            // A task that finished without being cancelled is not started again here.
            loadTask = new DatabaseLoadTask(this, databaseVersion);
            loadTask.execute();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Terminate any running tasks
        if (loadTask != null)
            loadTask.cancel(true);
    }

    @Override
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.activity_loader_button_positive:
                // Return to homepage, skipping entrance animations
                Intent intent = new Intent(this, HomepageActivity.class);
                intent.putExtra("animEnabled", false);
                startActivity(intent);
                // finish() removes the loader so going back from the homepage does not return
                // here; animateTransition runs after both calls.
                finish();
                animateTransition(true);
                break;
            default:
                // Any other view id is handled by BaseActivity.
                super.onButtonClick(view);
        }

    }

}
