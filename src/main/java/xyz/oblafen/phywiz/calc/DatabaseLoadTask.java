package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import sql.SqlSplitter;
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;

/**
 * LoaderActivity's migration: the steps of UpdateActivity.MigrationTask (which is bound to
 * UpdateActivity's own views), run on the given database and shown on LoaderActivity's views.
 */
class DatabaseLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final LoaderActivity activity;
    private final int databaseVersion;
    private final SQLiteDatabase database;

    DatabaseLoadTask(LoaderActivity activity, int databaseVersion, SQLiteDatabase database) {
        this.activity = activity;
        this.databaseVersion = databaseVersion;
        this.database = database;
    }

    @Override
    protected void onPreExecute() {
        activity.preferences.putInt("database_version", UpdateActivity.targetDatabaseVersion - 1);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("database.4.0.sql")))) {
            String line;
            // Joined with no separator, as UpdateActivity reads the same asset.
            while ((line = reader.readLine()) != null) out.append(line);
        } catch (IOException e) {
            return Boolean.FALSE;
        }
        for (String statement : new SqlSplitter(out.toString()).split()) {
            if (!statement.isEmpty()) database.execSQL(statement);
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
