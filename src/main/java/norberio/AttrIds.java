package norberio;

public abstract class AttrIds {
    /**
     * Not final, so the value is read at run time and any code may reassign it.
     */
    public static int attrValue = 2130969458;
}
