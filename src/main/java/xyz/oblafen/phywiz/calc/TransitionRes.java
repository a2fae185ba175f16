package xyz.oblafen.phywiz.calc;

/**
 * Transition resource ids.
 */
public abstract class TransitionRes {
    public static int sharedElement = R.transition.shared_element;
}
