/*
 * Holds drawable resource IDs as mutable static ints, with literal values first and generated
 * R.drawable references after them.
 */
package xyz.oblafen.phywiz.calc;

public abstract class DrawableRes {
    public static int icBookmark24dp = 2131230852;
    public static int icEqual24dp = 2131230938;
    public static int icEraser24dp = 2131230939;
    public static int icExpandMore24dp = 2131230940;
    public static int icLight24dp = 2131230947;
    public static int icHistory24dp = 2131230949;
    public static int icHome24dp = 2131230950;

    public static int icInfo24dp = 2131230951;

    public static int icSettings24dp = 2131230954;
    public static int icStar25dp = 2131230960;
    public static int icStar45dp = 2131230961;

    public static int icStar100dp = 2131230969;

    /**
     * UpdateActivity loads this as an AnimatedVectorDrawableCompat and starts it; if that throws,
     * it shows updateImage instead.
     */
    public static int updateAnimation = 2131230972;

    public static int icUser50dp = 2131230974;

    /**
     * The static fallback image for the animated drawable above.
     */
    public static int updateImage = 2131230975;
    public static int icArrowForward24dp = 2131230977;
    /**
     * From here on the references to R.drawable follow the resource table at build time.
     */
    public static int icDeleteAll = R.drawable.ic_delete_all;
    public static int chipSymbolBackground = R.drawable.chip_symbol_background;
    public static int ICON_SOLUTION = R.drawable.ic_solve;
    public static int ICON_CALCULATOR = R.drawable.ic_calc;
    public static int ICON_VOICE_SEARCH = R.drawable.ic_voice;
    public static int defaultIcon = R.drawable.upgrade_default_icon;
}
