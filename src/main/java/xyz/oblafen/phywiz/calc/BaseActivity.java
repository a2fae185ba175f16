/*
 * Gives the app's activities a shared base. onCreate caches the pixel density, the application's
 * preferences, an analytics handler, the "is_upgraded" flag and the orientation, and onStart and
 * onStop track whether the activity is started. A theme color travels between activities as the
 * "primaryColor" intent extra: the startActivityWithColor methods write it, and loadPrimaryColor
 * reads it into themeColor, which getPrimaryColor and nextThemeColor use. Static helpers start
 * circular-reveal and alpha animations at once and return the running Animator. Subclasses must
 * call super.onCreate before they touch density, preferences or handler.
 */
package xyz.oblafen.phywiz.calc;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;
import xyz.oblafen.phywiz.calc.handlers.CountryDetector;
import xyz.oblafen.phywiz.calc.handlers.LanguageManager;
import xyz.oblafen.phywiz.calc.handlers.PreferencesHandler;

public abstract class BaseActivity extends AppCompatActivity {
    static {
        // Turns on a process-wide AppCompat switch once, when this class loads, which is before
        // any subclass instance inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public PreferencesHandler preferences;
    public AnalyticsHandler handler;
    /**
     * Holds pixels per dp, rounded to an int, so dp sizes elsewhere are whole multiples of this
     * value, such as 600 in isTablet.
     */
    public int density;

    /**
     * Read once in onCreate from "is_upgraded"; it does not follow later changes to that
     * preference by itself.
     */
    boolean upgraded;

    private boolean started;
    private boolean landscape;

    /**
     * A value of 0 means no color has been chosen; setPrimaryColor ignores 0, so getPrimaryColor
     * then falls back to the default resource.
     */
    private int themeColor = 0;

    /**
     * Converts 1 dp to pixels and rounds half up, so a display density of 2.625 gives 3 and a
     * density of 1.5 gives 2.
     */
    public static int getDensityUnit(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics));
    }

    public static SQLiteDatabase getDatabase() {
        return com.orm.SugarDatabase.get();
    }

    /**
     * The start radius runs from the center to a corner: a 200×100 view gives center (100, 50) and
     * a radius of about 111.8. The view's visibility is left unchanged.
     */
    static Animator circularHide(View view) {
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;
        float startRadius = (float) Math.hypot(centerX, centerY);
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, 0);
        animator.setDuration(250);
        animator.start();
        return animator;
    }

    /**
     * The view is made visible before the reveal starts so that it can be drawn. No duration is
     * set, so the Animator default applies. An unmeasured 0×0 view gets radius 0.
     */
    static Animator circularShow(View view) {
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;
        float finalRadius = (float) Math.hypot(centerX, centerY);
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, finalRadius);
        view.setVisibility(View.VISIBLE);
        animator.start();
        return animator;
    }

    public static Animator fadeAlpha(View view, float start, float end) {
        return fadeAlphaWithDuration(view, start, end, 0, 300);
    }

    public static Animator fadeAlphaDelayed(View view, float start, float end, long offset) {
        return fadeAlphaWithDuration(view, start, end, offset, 300);
    }

    /**
     * Animates the "alpha" property by name, after a delay of offset ms. The animator has already
     * started when it is returned, so callers attach listeners to an animation that is pending or
     * running.
     */
    static Animator fadeAlphaWithDuration(View view, float start, float end, long offset, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        animator.setDuration(duration);
        animator.setStartDelay(offset);
        animator.start();
        return animator;
    }

    public static boolean isEnabled() {
        return true;
    }

    public void setActive(boolean isActive) {
        this.started = isActive;
    }

    /**
     * The layout flags let content extend under the status bar; the light-status-bar flag is added
     * only when the dark theme is off.
     */
    void applyStatusBarStyle() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (!isDarkTheme()) {
            flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * A missing extra reads as 0, which setPrimaryColor ignores, so the current color stays.
     */
    void loadPrimaryColor() {
        int color = getIntent().getIntExtra("primaryColor", 0);
        setPrimaryColor(color);
    }

    void setPrimaryColor(int color) {
        if (color != 0) {
            themeColor = color;
        }
    }

    protected void startActivityWithColor(Intent intent, int color) {
        intent.putExtra("primaryColor", color);
        super.startActivity(intent);
    }

    public void startActivityWithColorAndOptions(Intent intent, int color, Bundle options) {
        intent.putExtra("primaryColor", color);
        super.startActivity(intent, options);
    }

    void vibrate() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(15);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.applyLanguage(newBase));
    }

    /**
     * Colors are paired by index: an even i maps to i + 1 and an odd i to i - 1, and the modulo
     * wraps a last unpaired entry. With five colors, index 2 gives 3, index 3 gives 2 and index 4
     * gives 0. A themeColor that is not in the array, including 0, returns the fixed fallback.
     */
    int nextThemeColor() {
        int[] colorArray = getResources().getIntArray(ColorArrayRes.themeColors);

        for (int i = 0; i < colorArray.length; i++) {
            if (colorArray[i] == themeColor) {
                int index = (i % 2 == 0 ? 1 : -1) + i;
                index %= colorArray.length;
                return colorArray[index];
            }
        }

        return 0xffffAB00;
    }

    public int getDensityUnit() {
        return getDensityUnit(getResources());
    }

    public int getPrimaryColor() {
        return themeColor != 0 ? themeColor : ContextCompat.getColor(this, ColorRes.defaultPrimaryColor);
    }

    public int[] getScreenSize() {
        int[] size = new int[2];
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        size[0] = point.x;
        size[1] = point.y;
        return size;
    }

    /**
     * getIdentifier returns 0 when the platform has no such dimen, and the method then returns 0.
     */
    int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Passing resolveRefs as true follows references through to the final value, so data holds the
     * color when the attribute resolves to one.
     */
    public int resolveThemeColor(int resId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }

    void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public boolean isActive() {
        return started;
    }

    /**
     * Handles only the back button; subclasses override this and pass on any other IDs, as
     * UpdateActivity does.
     */
    public void onButtonClick(View view) {
        if (view.getId() == IdRes.backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        density = getDensityUnit();

        handler = new AnalyticsHandler(this);

        // Order matters here: preferences must be set before upgraded is read on the next line,
        // and the cast requires the application class to be PhyWizApplication.
        preferences = ((PhyWizApplication) getApplication()).preferences;

        upgraded = preferences.getPreferences().getBoolean("is_upgraded", false);

        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isActive", started);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    public boolean hasFullAccess() {
        // Full access lasts while "ad_free_end_time" (epoch ms, the rating reward) is later than
        // now. The default 0 never grants it.
        return upgraded || preferences.getPreferences().getLong("ad_free_end_time", 0L) > System.currentTimeMillis();
    }

    boolean isUpgraded() {
        return upgraded;
    }

    /**
     * Checks only the process-wide default night mode, so a follow-system mode reports false even
     * while the system is dark.
     */
    public boolean isDarkTheme() {
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean checkDeviceSupport() {
        return CountryDetector.isSupported(this);
    }

    /**
     * When the device is not supported, shows a long Snackbar on the given layout and returns
     * false.
     */
    boolean ensureDeviceSupport(CoordinatorLayout coordinatorLayout) {
        if (!checkDeviceSupport()) {
            Snackbar.make(coordinatorLayout, StringRes.unsupportedMessage, Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Compares the shorter screen side in px with 600 dp. A 1080×1920 screen at density 3 gives
     * 1080 < 1800, so it is not a tablet.
     */
    public boolean isTablet() {
        int[] screenSize = getScreenSize();
        return Math.min(screenSize[0], screenSize[1]) >= density * 600;
    }

    /**
     * Tries the store app first; the transition and the toast run only if that start succeeds. If
     * nothing handles the market URI, the ActivityNotFoundException leads to the web store page
     * and the exception is logged.
     */
    public void rateApp() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
            animateTransition(true);
            Toast.makeText(this, StringRes.rateAppMessage, Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException ex) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            AnalyticsHandler.logException(ex);
        }
    }

    public void openUrl(String url) {
        if (url == null) {
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Must run right after startActivity or finish, because overridePendingTransition applies to
     * the transition just requested. Forward pairs slideInAnim entering with slideBackAnim
     * exiting; backward pairs slideBackAnim entering with slideOutAnim exiting.
     */
    public void animateTransition(boolean forward) {
        if (forward) {
            overridePendingTransition(AnimationRes.slideInAnim, AnimationRes.slideBackAnim);
        } else {
            overridePendingTransition(AnimationRes.slideBackAnim, AnimationRes.slideOutAnim);
        }
    }
}
