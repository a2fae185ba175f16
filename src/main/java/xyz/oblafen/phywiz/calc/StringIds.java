/*
 * Holds integer IDs as public static int fields: a run of fields named by letter set to fixed
 * integer literals, then a run that copy values from R.string. The class is abstract and has no
 * methods, so it serves only as a namespace for these fields. None of the fields is final, so none
 * is a compile-time constant. Every reader loads the current value at run time, and any code that
 * assigns one changes it for all later readers.
 */
package xyz.oblafen.phywiz.calc;

public abstract class StringIds {
   /**
    * Capital letters A to Z each get a base field and a field ending in 0. These values are plain
    * literals rather than references to R, so they stay the same if a resource build renumbers the
    * strings.
    */
   public static int stringResA = 2131886222;
   /**
    * In every series the literal grows with the letter. The uppercase base, uppercase 0, lowercase
    * base, lowercase 0 and lowercase 1 series each occupy a separate range, so no two letter-named
    * fields share a value.
    */
   public static int stringResA0 = 2131886401;
   public static int stringResB = 2131886223;
   public static int stringResB0 = 2131886402;
   public static int stringResC = 2131886224;
   public static int stringResC0 = 2131886408;
   public static int stringResD = 2131886226;
   public static int stringResD0 = 2131886415;
   public static int stringResE = 2131886227;
   public static int stringResE0 = 2131886417;
   public static int stringResF = 2131886228;
   public static int stringResF0 = 2131886418;
   public static int stringResG = 2131886229;
   public static int stringResG0 = 2131886429;
   public static int stringResH = 2131886230;
   public static int stringResH0 = 2131886430;
   public static int stringResI = 2131886231;
   public static int stringResI0 = 2131886431;
   public static int stringResJ = 2131886232;
   public static int stringResJ0 = 2131886438;
   public static int stringResK = 2131886233;
   public static int stringResK0 = 2131886439;
   public static int stringResL = 2131886234;
   public static int stringResL0 = 2131886440;
   public static int stringResM = 2131886235;
   public static int stringResM0 = 2131886441;
   public static int stringResN = 2131886236;
   public static int stringResN0 = 2131886442;
   public static int stringResO = 2131886237;
   public static int stringResO0 = 2131886443;
   public static int stringResP = 2131886245;
   public static int stringResP0 = 2131886444;
   public static int stringResQ = 2131886246;
   public static int stringResQ0 = 2131886446;
   public static int stringResR = 2131886247;
   public static int stringResR0 = 2131886451;
   public static int stringResS = 2131886249;
   public static int stringResS0 = 2131886454;
   public static int stringResT = 2131886250;
   public static int stringResT0 = 2131886455;
   public static int stringResU = 2131886292;
   public static int stringResU0 = 2131886456;
   public static int stringResV = 2131886293;
   public static int stringResV0 = 2131886459;
   public static int stringResW = 2131886294;
   public static int stringResW0 = 2131886460;
   public static int stringResX = 2131886295;
   public static int stringResX0 = 2131886461;
   public static int stringResY = 2131886296;
   public static int stringResY0 = 2131886462;
   public static int stringResZ = 2131886297;
   public static int stringResZ0 = 2131886463;
   /**
    * Lowercase letters differ in how many fields they get: a to e have base, 0 and 1 fields, while
    * f to z stop at 0, so a field ending in 1 exists only for a to e.
    */
   public static int stringResLowerA = 2131886107;
   public static int stringResLowerA0 = 2131886298;
   public static int stringResLowerA1 = 2131886464;
   public static int stringResLowerB = 2131886108;
   public static int stringResLowerB0 = 2131886299;
   public static int stringResLowerB1 = 2131886465;
   public static int stringResLowerC = 2131886109;
   public static int stringResLowerC0 = 2131886300;
   public static int stringResLowerC1 = 2131886466;
   public static int stringResLowerD = 2131886110;
   public static int stringResLowerD0 = 2131886301;
   public static int stringResLowerD1 = 2131886467;
   public static int stringResLowerE = 2131886111;
   public static int stringResLowerE0 = 2131886302;
   public static int stringResLowerE1 = 2131886468;
   public static int stringResLowerF = 2131886112;
   public static int stringResLowerF0 = 2131886303;
   public static int stringResLowerG = 2131886113;
   public static int stringResLowerG0 = 2131886304;
   public static int stringResLowerH = 2131886114;
   public static int stringResLowerH0 = 2131886305;
   public static int stringResLowerI = 2131886115;
   public static int stringResLowerI0 = 2131886306;
   public static int stringResLowerJ = 2131886116;
   public static int stringResLowerJ0 = 2131886307;
   public static int stringResLowerK = 2131886117;
   public static int stringResLowerK0 = 2131886308;
   public static int stringResLowerL = 2131886118;
   public static int stringResLowerL0 = 2131886386;
   public static int stringResLowerM = 2131886119;
   public static int stringResLowerM0 = 2131886387;
   public static int stringResLowerN = 2131886120;
   public static int stringResLowerN0 = 2131886388;
   public static int stringResLowerO = 2131886121;
   public static int stringResLowerO0 = 2131886389;
   public static int stringResLowerP = 2131886122;
   public static int stringResLowerP0 = 2131886390;
   public static int stringResLowerQ = 2131886123;
   public static int stringResLowerQ0 = 2131886391;
   public static int stringResLowerR = 2131886137;
   public static int stringResLowerR0 = 2131886392;
   public static int stringResLowerS = 2131886138;
   public static int stringResLowerS0 = 2131886393;
   public static int stringResLowerT = 2131886196;
   public static int stringResLowerT0 = 2131886394;
   public static int stringResLowerU = 2131886197;
   public static int stringResLowerU0 = 2131886395;
   public static int stringResLowerV = 2131886198;
   public static int stringResLowerV0 = 2131886396;
   public static int stringResLowerW = 2131886211;
   public static int stringResLowerW0 = 2131886397;
   public static int stringResLowerX = 2131886219;
   public static int stringResLowerX0 = 2131886398;
   public static int stringResLowerY = 2131886220;
   public static int stringResLowerY0 = 2131886399;
   public static int stringResLowerZ = 2131886221;
   public static int stringResLowerZ0 = 2131886400;
   /**
    * From here each field copies the matching R.string entry when the class is initialized, so
    * these follow the resource build, unlike the literals above; being non-final, they can still
    * be reassigned later.
    */
   public static int rateTitle = R.string.rateTitle;
   public static int rateMessage = R.string.rateMessage;
   public static int rateRewardTitle = R.string.rateRewardTitle;
   public static int rateRewardMessage = R.string.rateRewardMessage;
   public static int rateButton = R.string.rateButton;
   public static int rateLater = R.string.rateLater;
   public static int rateNever = R.string.rateNever;
   public static int dismiss = R.string.dismiss;
   public static int adFreeRewarded = R.string.adFreeRewarded;
   public static int freeUpgradeRedeemed = R.string.freeUpgradeRedeemed;
   public static int freeUpgradeDismissed = R.string.freeUpgradeDismissed;
   /**
    * The field names here drop the history_ prefix and use camel case, while the resources use
    * snake case, so searching for a resource name like history_empty finds the R side rather than
    * the field.
    */
   public static int historyEmpty = R.string.history_empty;
   public static int headerToday = R.string.history_header_today;
   public static int headerYesterday = R.string.history_header_yesterday;
   /**
    * The week-ago headers and the time units are all R.string entries, not R.plurals, so any
    * singular or plural choice, such as headerWeekAgo versus headerWeeksAgo, is made by the code
    * that reads these fields.
    */
   public static int headerWeekAgo = R.string.history_header_week_ago;
   public static int headerWeeksAgo = R.string.history_header_weeks_ago;
   public static int timeJustNow = R.string.history_time_just_now;
   public static int timeMinutes = R.string.history_time_minutes;
   public static int timeHours = R.string.history_time_hours;
   public static int timeDays = R.string.history_time_days;
   public static int timeWeeks = R.string.history_time_weeks;
   public static int timeMonths = R.string.history_time_months;
   public static int timeYears = R.string.history_time_years;
   /**
    * clearHistory through clearHistoryCancel map to history_clear and its _title, _message,
    * _confirm and _cancel variants; historyCleared maps to the separate history_cleared resource.
    */
   public static int clearHistory = R.string.history_clear;
   public static int clearHistoryTitle = R.string.history_clear_title;
   public static int clearHistoryMessage = R.string.history_clear_message;
   public static int clearHistoryConfirm = R.string.history_clear_confirm;
   public static int clearHistoryCancel = R.string.history_clear_cancel;
   public static int historyCleared = R.string.history_cleared;
   public static int valueOutOfRange = R.string.valueOutOfRange;
   public static int valueTooLarge = R.string.valueTooLarge;
   public static int valueTooSmall = R.string.valueTooSmall;
   public static int equationLabel = R.string.equationLabel;
   public static int equationSubtitle = R.string.equationSubtitle;
   public static int topicEquationsSubtitle = R.string.topicEquationsSubtitle;
   public static int alternateEquationSubtitle = R.string.alternateEquationSubtitle;
   public static int questionTitle = R.string.questionTitle;
   /**
    * The upgrade, restore and ad groups each follow the same heading, description and button
    * pattern, and their field names match the resource names exactly, unlike the history group.
    */
   public static int upgradeHeading = R.string.upgradeHeading;
   public static int upgradeDescription = R.string.upgradeDescription;
   public static int upgradeButton = R.string.upgradeButton;
   public static int restoreHeading = R.string.restoreHeading;
   public static int restoreDescription = R.string.restoreDescription;
   public static int restoreButton = R.string.restoreButton;
   public static int adHeading = R.string.adHeading;
   public static int adDescription = R.string.adDescription;
   public static int watchAdButton = R.string.watchAdButton;
   public static int noPurchaseFound = R.string.noPurchaseFound;
   public static int connectionError = R.string.connectionError;
}
