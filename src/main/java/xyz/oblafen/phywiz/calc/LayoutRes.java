/*
 * Holds layout resource IDs for activities, reusable views, list rows and fragments as mutable
 * static ints; literal values come first and R.layout references follow.
 */
package xyz.oblafen.phywiz.calc;

public abstract class LayoutRes {
    public static int activityAnalytics = 2131492892;
    public static int activityDev = 2131492893;
    public static int activityFailsafe = 2131492894;
    public static int activityFaq = 2131492895;
    public static int activityFeedback = 2131492896;
    public static int activityHomepage = 2131492897;
    public static int activityInterpreter = 2131492901;
    /**
     * UpdateActivity.onCreate inflates this with setContentView, so the layout must contain the
     * imageView, messageSwitcher, progressBar and continueButton IDs that onCreate looks up.
     */
    public static int activityLoader = 2131492902;
    public static int activityProgressBar = 2131492929;
    public static int activityRecentlyUsed = 2131492930;
    public static int activityReleaseNotes = 2131492931;
    public static int activitySearchable = 2131492932;
    public static int activitySettings = 2131493005;
    public static int activityUpdated = 2131493006;
    public static int activityWebViewer = 2131493007;

    public static int viewBaseUnit = 2131493008;
    public static int viewConstant = 2131493009;
    public static int viewFormula = 2131493010;
    public static int viewFormulaDetail = 2131493011;
    public static int viewFormulaDetailSection = 2131493012;
    public static int viewFormulaDetailTitle = 2131493013;
    public static int viewRow = 2131493014;
    public static int viewSectionTitle = 2131493015;
    public static int viewUnit = 2131493016;
    public static int viewUpgraded = 2131493017;
    public static int viewWarning = 2131493018;

    public static int rowAnalyticsPageReport = 2131493019;
    public static int rowHomeDetailCalculator = 2131493020;
    public static int rowHomePageChange = 2131493021;
    public static int rowInterpreter = 2131493022;
    public static int rowInterpreterProgressBar = 2131493023;
    public static int rowSettingsInteractive = 2131493024;
    public static int rowSettingsUpgrade = 2131493025;
    public static int rowUnitOption = 2131493026;
    /**
     * UpdateActivity's TextSwitcher factory inflates this with a null parent, once for each child
     * it creates. Its root has to be a TextView, because TextSwitcher accepts no other child type.
     */
    public static int textAnim = 2131493033;
    public static int toastPass = 2131493034;
    public static int fragmentAlert = R.layout.fragment_alert;
    public static int activityHistory = R.layout.activity_history;
    public static int itemHistoryRow = R.layout.item_history_row;
    public static int itemHistoryHeader = R.layout.item_history_header;
    public static int activityInsertValue = R.layout.activity_insert_value;
    public static int itemConstant = R.layout.item_constant;
    public static int fragmentEquation = R.layout.fragment_equation;
    public static int fragmentPagePicker = R.layout.fragment_page_picker;
    public static int itemPageNumber = R.layout.item_page_number;
    public static int suggested_chip = R.layout.suggested_chip;
    public static int activityPractice = R.layout.activity_practice;
    public static int upgradeDialog = R.layout.upgrade_dialog;
    public static int upgradeTextRow = R.layout.upgrade_text_row;
    public static int upgradeButtonRow = R.layout.upgrade_button_row;
    public static int upgradeProgressRow = R.layout.upgrade_progress_row;
}
