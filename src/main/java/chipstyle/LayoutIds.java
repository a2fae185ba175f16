package chipstyle;

public abstract class LayoutIds {
    /**
     * Not final, so the values are read at run time and any code may reassign them.
     */
    public static int layoutPrimary = 2131492904;
    public static int layoutSecondary = 2131492905;
}
