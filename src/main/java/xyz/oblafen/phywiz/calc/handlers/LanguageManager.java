package xyz.oblafen.phywiz.calc.handlers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.SugarContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.HomepageActivity;

/**
 * Handles languages for the calculator app.
 */
public class LanguageManager {

    private final BaseActivity activity;

    public LanguageManager(BaseActivity activity) {
        this.activity = activity;
    }

    public static Locale getLocale(Configuration configuration) {
        // Configuration.getLocales needs API level 24. The first locale in the list counts as
        // current.
        return configuration.getLocales().get(0);
    }

    public static void setLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
    }

    /**
     * Applies the desired language chosen by the user to the context.
     */
    public static Context applyLanguage(Context context) {
        PreferencesHandler preferencesHandler = new PreferencesHandler(context);
        String language = preferencesHandler.getPreferences().getString("language_code", null);

        // Get language if to be applied
        if (language == null) {
            // No stored code leaves the context as it is.
            return context;
        }

        // Only the language part is used, so "pt_BR" becomes "pt".
        if (language.contains("_")) { // Remove region code
            language = language.substring(0, language.indexOf("_"));
        }

        // Get the current locale
        Configuration configuration = context.getResources().getConfiguration();
        // An empty code, or the language already in use, skips the update.
        Locale currentLocale = getLocale(configuration);

        // Only update if language code is valid and if current language is different
        if (!language.equals("") && !currentLocale.getLanguage().equals(language)) {

            // Create new locale with the new language code
            Locale locale = new Locale(language);

            // Update the default locale and the configuration
            Locale.setDefault(locale);
            // Locale.setDefault above changes the default for the whole process, not just this
            // context.
            setLocale(configuration, locale);

            // Update the context with the new configuration
            context = context.createConfigurationContext(configuration);
        }
        return new ContextWrapper(context);
    }

    /**
     * Returns the language code set by the user in the settings.
     */
    public String getLanguageCode() {
        String languageCode = new PreferencesHandler(activity).getPreferences().getString("language_code", null);
        if (languageCode == null) return null;
        if (languageCode.contains("_")) { // Remove region code
            languageCode = languageCode.substring(0, languageCode.indexOf("_"));
        }
        return languageCode;
    }

    /**
     * Returns true if the language chosen by the user should be RTL based on a list of RTL languages.
     */
    public boolean isRtlLanguage() {
        // The full stored code is matched exactly against these upper-case codes, with no region
        // stripping. An unset preference, read as "", is never RTL.
        String languageCode = activity.preferences.getPreferences().getString("language_code", "");
        List<String> rtlLanguages = new ArrayList<>();

        rtlLanguages.add("AR");
        rtlLanguages.add("HE");
        rtlLanguages.add("UR");

        return rtlLanguages.contains(languageCode);
    }

    /**
     * Change the language of the app.
     *
     * @param languageCode The code of the language to be changed to.
     */
    public void changeLanguage(final String languageCode) {
        List<String> variables = new ArrayList<>();
        Cursor cursor;

        // languageCode is placed in the query as a column name, so it must name a column of both
        // translation tables. Rows come ordered by _ID, so list position i maps to ID i + 1 in
        // VARIABLE and TOPIC below.
        cursor = BaseActivity.getDatabase().rawQuery("SELECT " + languageCode + " FROM TRANSLATIONS_VARIABLE ORDER BY _ID",
                null);
        if (cursor.moveToFirst()) {
            do {
                variables.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        List<String> topics = new ArrayList<>();
        cursor = BaseActivity.getDatabase().rawQuery("SELECT " + languageCode + " FROM TRANSLATIONS_TOPIC ORDER BY _ID",
                null);
        if (cursor.moveToFirst()) {
            do {
                topics.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        SQLiteDatabase sqLiteDatabase = BaseActivity.getDatabase();
        // All name updates run between BEGIN and COMMIT as one transaction.
        sqLiteDatabase.execSQL("BEGIN TRANSACTION;");

        for (int i = 0; i < variables.size(); i++) {
            // Single quotes are doubled for the SQL literal, so "it's" becomes 'it''s'.
            sqLiteDatabase.execSQL("UPDATE VARIABLE SET NAME = '" + variables.get(i).replace("'", "''") + "' WHERE ID = " + (i + 1));
        }

        for (int i = 0; i < topics.size(); i++) {
            sqLiteDatabase.execSQL("UPDATE TOPIC SET NAME = '" + topics.get(i).replace("'", "''") + "' WHERE ID = " + (i + 1));
        }

        sqLiteDatabase.execSQL("COMMIT;");

        // The preference is stored only after the names are committed.
        activity.preferences.putString("language_code", languageCode);
        activity.handler.getFirebaseAnalytics().setUserProperty("Language", languageCode);
    }

    private class LanguageInfo {
        int languageId;
        String languageName;
        String languageCode;

        LanguageInfo(int languageId, String languageName, String languageCode) {
            this.languageId = languageId;
            this.languageName = languageName;
            this.languageCode = languageCode;
        }
    }

    /**
     * Show the dialog that allows the user to select between languages to change the app's language to.
     */
    public void showLanguageDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle("Change Language (Beta)");

        List<LanguageInfo> languages = new ArrayList<>();

        Cursor cursor = BaseActivity.getDatabase().rawQuery("SELECT * FROM TRANSLATIONS_LANGUAGES " +
                "ORDER BY LANGUAGE", null);
        if (cursor.moveToFirst()) {
            do {
                // SELECT * is read by position: column 0 is the id, 1 the display name and 2 the
                // code.
                languages.add(new LanguageInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        String[] languageNames = new String[languages.size()];
        for (int i = 0; i < languageNames.length; i++) {
            languageNames[i] = languages.get(i).languageName;
        }

        builder.setItems(languageNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes languageNames, built in the same order as languages. The language
                // changes before the restart, so the homepage starts with the new code and names.
                changeLanguage(languages.get(which).languageCode);
                Intent intent = new Intent(activity, HomepageActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task, so no activity built with the
                // old language stays in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.animateTransition(true);
            }
        });

        builder.show();
    }
}
