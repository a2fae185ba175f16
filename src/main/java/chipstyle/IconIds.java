package chipstyle;

public abstract class IconIds {
    /**
     * Not final, so the value is read at run time and any code may reassign it.
     */
    public static int iconRes = 2131231049;
}
