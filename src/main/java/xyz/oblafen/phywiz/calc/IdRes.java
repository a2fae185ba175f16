/*
 * Maps view names to view IDs for findViewById and click handling. The fields before alertTitle
 * hold literal values, and the rest refer to R.id entries. All of them are mutable static ints, so
 * they cannot be switch case labels and are compared with == instead, as both onButtonClick
 * methods do. A literal value has to match an ID in the inflated layout, because findViewById
 * returns null for an ID the current view tree does not have.
 */
package xyz.oblafen.phywiz.calc;

public abstract class IdRes {
    public static int constraintLayout = 2131296325;
    public static int discountImageView = 2131296326;
    public static int analyticsSupported = 2131296327;
    public static int analyticsUnsupported = 2131296328;

    public static int interpreterTextView = 2131296329;
    public static int resultView = 2131296330;

    public static int primaryView = 2131296331;
    public static int statusBar = 2131296332;
    public static int settingsScrollView = 2131296333;

    public static int bannerImageView = 2131296334;
    public static int discountIconView = 2131296336;
    public static int discountTextView = 2131296337;
    public static int historyLayout = 2131296338;
    public static int discountExpireDayView = 2131296339;
    public static int discountExpireHourView = 2131296340;
    public static int discountExpireMinuteView = 2131296341;
    public static int discountExpireSecondView = 2131296342;
    public static int discountExpiredView = 2131296343;
    public static int interpreterLayout = 2131296344;
    public static int recyclerView = 2131296345;
    public static int discountFrameLayout = 2131296346;

    public static int databaseVersionView = 2131296347;
    public static int progressBarText = 2131296348;
    public static int servicesValueView = 2131296349;

    public static int statusImageView = 2131296350;
    public static int releaseNotesLayout = 2131296351;

    public static int retryButton = 2131296352;
    public static int logoView = 2131296353;
    public static int releaseNotesValueView = 2131296354;
    public static int accountValueView = 2131296355;
    public static int versionDividerView = 2131296356;
    public static int appVersionValueView = 2131296357;
    public static int dbVersionValueView = 2131296358;
    public static int feedbackValueView = 2131296359;
    /**
     * UpdateActivity.onButtonClick treats a click on this ID as leaving for the homepage, and
     * UpdateActivity.onResume reads this view's visibility to tell whether the migration already
     * finished.
     */
    public static int continueButton = 2131296360;
    /**
     * UpdateActivity looks this up as a TextSwitcher, which throws a ClassCastException if the
     * layout holds a different view type under this ID.
     */
    public static int messageSwitcher = 2131296361;
    /**
     * UpdateActivity shows the update drawable in the ImageView with this ID and slides it in
     * first.
     */
    public static int imageView = 2131296362;
    /**
     * UpdateActivity sets this ProgressBar's maximum from the screen width and animates the
     * progress up to that maximum after a successful migration.
     */
    public static int progressBar = 2131296363;
    public static int showQuestionButton = 2131296364;
    public static int placeUpgradedContainer = 2131296365;
    public static int notificationContainer = 2131296366;
    public static int languageValueArrowView = 2131296368;
    public static int privacyPolicyView = 2131296369;
    public static int supportEmailTextView = 2131296370;
    public static int backButtonImageView = 2131296371;
    public static int privacyPolicyValueView = 2131296372;
    public static int analyticsValueView = 2131296373;
    public static int analyticsView = 2131296374;
    public static int calculationReminderView = 2131296375;
    public static int rateRecommendView = 2131296376;
    public static int accountLayout = 2131296377;
    public static int discountDetectingTextView = 2131296378;

    public static int languageValueView = 2131296379;
    public static int discountWrapperLayout = 2131296380;
    public static int releaseNotesWebView = 2131296381;
    public static int statusSwitcher = 2131296382;
    public static int awardTextView = 2131296383;
    public static int titleContainerLayout = 2131296384;
    public static int webView = 2131296389;
    public static int interpreterButton = 2131296390;
    public static int progressImageView = 2131296391;
    public static int pickerFrameLayout = 2131296392;
    public static int progressIndicator = 2131296393;
    public static int upgradedImageView = 2131296394;
    public static int resultTextView = 2131296395;
    public static int appVersionView = 2131296397;
    public static int releaseNotesTextView = 2131296398;
    public static int searchView = 2131296473;
    public static int versionLayout = 2131296542;
    public static int appCrashValueView = 2131296543;
    public static int awardImageView = 2131296544;
    public static int databaseVersionLayout = 2131296545;
    public static int appCrashView = 2131296546;
    public static int appCrashLayout = 2131296548;
    public static int recentlyUsedTitleView = 2131296549;
    public static int rootLayout = 2131296550;
    public static int contentLayout = 2131296551;
    public static int scrollView = 2131296552;

    public static int calculationReminderLayout = 2131296553;
    public static int award = 2131296554;
    public static int placeUpgradedValueView = 2131296555;
    public static int moderationAlertView = 2131296556;
    public static int pickerLayout = 2131296557;
    public static int resetView = 2131296558;
    public static int notificationLayout = 2131296559;
    /**
     * The only ID that BaseActivity.onButtonClick handles itself; a click on it calls
     * onBackPressed.
     */
    public static int backButton = 2131296667;
    public static int upgradedValueView = 2131296686;
    public static int upgradedIconView = 2131296687;
    public static int notificationTitleView = 2131296688;
    public static int changeLanguageLayout = 2131296689;
    public static int titleTextView = 2131296690;
    public static int subtitleTextView = 2131296691;
    public static int descriptionTextView = 2131296692;
    public static int iconView = 2131296693;
    public static int headerView = 2131296726;
    public static int footerView = 2131296727;
    public static int emptyView = 2131296728;
    public static int dividerView = 2131296729;
    public static int valueTextView = 2131296732;
    public static int labelTextView = 2131296734;
    public static int closeButton = 2131296735;
    public static int actionButton = 2131296736;
    public static int toolbarLayout = 2131296737;
    public static int settingsLayout = 2131296738;

    public static int feedbackLayout = 2131296739;
    public static int faqView = 2131296741;
    public static int faqLayout = 2131296742;
    public static int baseValueView = 2131296869;
    public static int templateValueView = 2131296870;
    public static int devLayout = 2131296871;
    /**
     * The R.id references start here, so these IDs follow the generated resource table instead of
     * fixed numbers.
     */
    public static int alertTitle = R.id.alertTitle;
    public static int alertSubtitle = R.id.alertSubtitle;
    public static int alertDescription = R.id.alertDescription;
    public static int alertPositiveButton = R.id.alertPositiveButton;
    public static int alertNegativeButton = R.id.alertNegativeButton;
    public static int toolbarId = R.id.history_toolbar;
    public static int historyListId = R.id.history_list;
    public static int coordinatorId = R.id.history_coordinator;
    public static int rowSymbolId = R.id.history_row_symbol;
    public static int rowTitleId = R.id.history_row_title;
    public static int rowValueId = R.id.history_row_value;
    public static int rowTimeId = R.id.history_row_time;
    public static int constantListId = R.id.insertValueConstants;
    public static int timesSymbolId = R.id.insertValueProduct;
    public static int scrimId = R.id.insertValueScrim;
    public static int chipId = R.id.insertValueChip;
    public static int resultTitleId = R.id.insertValueTitle;
    public static int valueId = R.id.insertValueValue;
    public static int drawerId = R.id.insertValueDrawer;
    public static int contentLayoutId = R.id.insertValueContent;
    public static int longPressViewId = R.id.insertValueDelete;
    public static int constantNameId = R.id.constantName;
    public static int constantSymbolId = R.id.constantSymbol;
    public static int constantUnitId = R.id.constantUnit;
    public static int equationTitle = R.id.equationTitle;
    public static int equationSubtitle = R.id.equationSubtitle;
    public static int equationContent = R.id.equationContent;
    public static int equationMathView = R.id.equationMathView;
    public static int equationProgress = R.id.equationProgress;
    public static int pagePickerHeader = R.id.pagePickerHeader;
    public static int pagePickerTabs = R.id.pagePickerTabs;
    public static int pagePickerPager = R.id.pagePickerPager;
    public static int question = R.id.question;
    public static int answer = R.id.answer;
    public static int constants = R.id.constants;
    public static int hintButton = R.id.hintButton;
    public static int solutionButton = R.id.solutionButton;
    public static int card = R.id.card;
    public static int container = R.id.container;
    public static int bottomBar = R.id.bottomBar;
    public static int pageButton = R.id.pageButton;
    public static int nextButton = R.id.nextButton;
    public static int previousButton = R.id.previousButton;
    public static int upgradeHeader = R.id.upgradeHeader;
    public static int upgradeIcon = R.id.upgradeIcon;
    public static int upgradeTitle = R.id.upgradeTitle;
    public static int upgradeList = R.id.upgradeList;
    public static int rowTitle = R.id.rowTitle;
    public static int rowValue = R.id.rowValue;
}
