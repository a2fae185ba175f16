/*
 * Holds the animation resource IDs used for activity transitions and for switching text.
 */
package xyz.oblafen.phywiz.calc;

public abstract class AnimationRes {

    public static int fadeInAnim = 2130771996;
    public static int slideInAnim = 2130771997;
    public static int slideOutAnim = 2130771999;
    public static int slideBackAnim = 2130772014;

}
