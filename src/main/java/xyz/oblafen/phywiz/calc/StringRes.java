package xyz.oblafen.phywiz.calc;

/**
 * Named string resource ids used by the setup screen and the base activity.
 */
public abstract class StringRes {
    public static int setupInProgress = R.string.setupInProgress;
    public static int updateInProgress = R.string.updateInProgress;
    public static int setupComplete = R.string.setupComplete;
    public static int updateComplete = R.string.updateComplete;
    public static int unsupportedMessage = R.string.unsupportedMessage;
    public static int rateAppMessage = R.string.rateAppMessage;
}
