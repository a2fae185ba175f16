package norberio;

public abstract class ThemeDimenIds {
    /**
     * Mutable statics, read at run time, that any code may change.
     */
    public static int dimenLarge = 2131165387;
    public static int dimenMedium = 2131165386;
    public static int dimenSmall = 2131165385;
}
