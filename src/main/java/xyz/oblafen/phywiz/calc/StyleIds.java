/*
 * Holds one mutable static int, themeRes, set to a fixed literal.
 */
package xyz.oblafen.phywiz.calc;

public abstract class StyleIds {
   public static int themeRes = 2132082688;
}
