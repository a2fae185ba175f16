/*
 * Holds color-array resource IDs; themeColors supplies the pairs that nextThemeColor swaps
 * between.
 */
package xyz.oblafen.phywiz.calc;

public abstract class ColorArrayRes {

    public static int themeColors = 2130903040;
    public static int iconColors = R.array.iconColors;
}
