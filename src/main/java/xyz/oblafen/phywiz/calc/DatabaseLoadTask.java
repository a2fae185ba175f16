package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;

import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;

/**
 * LoaderActivity's migration: UpdateActivity's run of the asset, shown on LoaderActivity's views
 * (UpdateActivity.MigrationTask is bound to UpdateActivity's own).
 */
class DatabaseLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final LoaderActivity activity;
    private final int databaseVersion;

    DatabaseLoadTask(LoaderActivity activity, int databaseVersion) {
        this.activity = activity;
        this.databaseVersion = databaseVersion;
    }

    @Override
    protected void onPreExecute() {
        activity.preferences.putInt("database_version", UpdateActivity.targetDatabaseVersion - 1);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            UpdateActivity.executeSqlFromAsset(activity, "database.4.0.sql");
        } catch (IOException e) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success) {
            AnalyticsHandler.logMessage("LoaderActivity", "Failed to complete loading database");
            return;
        }
        activity.preferences.putInt("database_version", UpdateActivity.targetDatabaseVersion);
        ObjectAnimator animator = ObjectAnimator.ofInt(activity.progressBar, "progress", 0, activity.progressBar.getMax());
        animator.setDuration(2000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.descriptionSwitcher.setText(activity.getString(databaseVersion == 0 ? StringRes.setupComplete : StringRes.updateComplete));
                activity.positiveButton.setVisibility(View.VISIBLE);
                BaseActivity.fadeAlpha(activity.positiveButton, 0f, 1f);
            }
        });
        animator.start();
    }
}
