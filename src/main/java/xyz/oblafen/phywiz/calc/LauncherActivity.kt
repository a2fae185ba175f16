/*
 * Picks the app's first screen. It starts a remote config fetch and stores a detected country only
 * when none is saved and detection applies. It then opens the homepage or the update screen and
 * finishes itself.
 */
package xyz.oblafen.phywiz.calc

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import xyz.oblafen.phywiz.calc.handlers.CountryDetector
import xyz.oblafen.phywiz.calc.handlers.LocaleHandler

class LauncherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preference = (application as PhyWizApplication).preferences
        preference.fetchRemoteConfig()
        if (!preference.preferences.contains("COUNTRY_CODE") && CountryDetector.shouldDetect(this)) {
            LocaleHandler.updateCountryPreference(preference)
        }
        // A missing key reads as 0. Any stored version other than the target, lower or higher,
        // routes to UpdateActivity.
        val lastVersion = preference.preferences.getInt("database_version", 0)
        val nextActivity =
            if (lastVersion == UpdateActivity.targetDatabaseVersion) HomepageActivity::class.java else UpdateActivity::class.java
        startActivity(Intent(this, nextActivity))
        finish()
    }
}
