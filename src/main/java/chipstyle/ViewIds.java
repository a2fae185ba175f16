package chipstyle;

public abstract class ViewIds {
    /**
     * Mutable statics: reads see any reassignment made at run time.
     */
    public static int viewId1 = 2131296425;
    public static int viewId2 = 2131296426;
    public static int viewId3 = 2131296427;
    public static int viewId4 = 2131296428;
    public static int viewId5 = 2131296429;
    public static int viewId6 = 2131296430;
    public static int viewId7 = 2131296431;
}
