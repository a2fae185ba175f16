/*
 * Holds color resource IDs as mutable static ints. The category colors and defaultPrimaryColor are
 * literal values, while the later fields point at generated R.color entries, plus one theme
 * attribute. The fields are not final, so they are not compile-time constants and cannot be used
 * as switch case labels.
 */
package xyz.oblafen.phywiz.calc;

public abstract class ColorRes {
    public static int categoryBlack = 2131099677;
    public static int categoryBlueGrey = 2131099678;
    public static int categoryBrown = 2131099694;
    public static int categoryCyan = 2131099695;

    public static int categoryDeepOrange = 2131099697;
    public static int categoryDeepPurple = 2131099702;

    public static int categoryGreen = 2131099704;

    public static int categoryGrey = 2131099705;
    public static int categoryIndigo = 2131099732;
    public static int categoryLightBlue = 2131099817;
    /**
     * The fallback that getPrimaryColor resolves through ContextCompat.getColor when no theme
     * color has been set.
     */
    public static int defaultPrimaryColor = 2131100451;
    public static int categoryOrange = 2131100460;
    public static int categoryPink = 2131100481;
    public static int categoryPurple = 2131100482;
    public static int categoryRed = 2131100483;
    /**
     * From here on the values come from the generated R class, so they follow resource changes at
     * build time, unlike the literal IDs above.
     */
    public static int alertAccent = R.color.alertAccent;
    public static int iconTint = R.color.history_icon_tint;
    public static int dialogButtonText = R.color.history_dialog_button_text;
    public static int scrimColor = R.color.scrimColor;
    public static int errorColor = R.color.errorColor;
    public static int backgroundColor = R.color.backgroundColor;
    public static int selectedPageText = R.color.selectedPageText;
    public static int iconShadow = R.color.iconShadow;
    public static int textShadow = R.color.textShadow;
    /**
     * An attribute, resolved through the theme by BaseActivity.resolveThemeColor.
     */
    public static int ripple = R.attr.colorControlHighlight;
    public static int divider = R.color.upgradeDivider;
    public static int defaultColor = R.color.upgradeDefaultColor;
    public static int text = R.color.promoText;
    public static int textSecondary = R.color.promoTextSecondary;
    public static int accent = R.color.promoAccent;
}
