/*
 * Application class on SugarApp: after Sugar's setup it creates the PreferencesHandler and applies
 * night mode from the is_dark_theme preference, light by default, before any activity starts.
 */
package xyz.oblafen.phywiz.calc;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.orm.SugarApp;

import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;

public class PhyWizApplication extends SugarApp {
    public PreferencesHandler preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize preferences handler object
        preferences = new PreferencesHandler(this);

        // Check for dark theme setting
        SharedPreferences sharedPreferences = preferences.getPreferences();
        boolean isDark = sharedPreferences.getBoolean("is_dark_theme", false);

        // Sets AppCompat's process-wide default, so activities created afterwards use this theme
        // mode.
        AppCompatDelegate.setDefaultNightMode(isDark ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
