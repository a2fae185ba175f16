/*
 * Holds one dimension resource ID as a mutable static int.
 */
package xyz.oblafen.phywiz.calc;

public abstract class DimenRes {
    public static int textSize18 = 2131165265;
}
