package chipstyle;

public abstract class ColorIds {
    /**
     * Not final, so the values are read at run time and any code may reassign them.
     */
    public static int colorOutline = 2131099727;
    public static int colorPrimary = 2131099724;
    public static int colorSecondary = 2131099725;
    public static int colorSurface = 2131099726;
}
