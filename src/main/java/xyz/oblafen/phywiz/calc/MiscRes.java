/*
 * Holds two more resource IDs as literal, mutable static ints.
 */
package xyz.oblafen.phywiz.calc;

public abstract class MiscRes {
    
    public static int globalTracker = 2131623936;
    public static int shortcuts = 2131623937;
}
