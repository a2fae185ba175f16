package chipstyle;

public abstract class DimenIds {
    /**
     * Mutable statics read at run time. The gaps between values follow the numbers as written and
     * are not a sequence to extend.
     */
    public static int dimen01 = 2131165271;
    public static int dimen02 = 2131165272;
    public static int dimen03 = 2131165275;
    public static int dimen04 = 2131165276;
    public static int dimen05 = 2131165277;
    public static int dimen06 = 2131165278;
    public static int dimen07 = 2131165281;
    public static int dimen08 = 2131165282;
    public static int dimen09 = 2131165283;
    public static int dimen10 = 2131165284;
    public static int dimen11 = 2131165294;
    public static int dimen12 = 2131165295;
    public static int dimen13 = 2131165297;
    public static int dimen14 = 2131165298;
    public static int dimen15 = 2131165299;
    public static int dimen16 = 2131165300;
    public static int dimen17 = 2131165301;
    public static int dimen18 = 2131165302;
    public static int dimen19 = 2131165303;
}
