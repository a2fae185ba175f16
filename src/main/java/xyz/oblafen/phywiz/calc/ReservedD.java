/*
 * Declares an empty abstract class with no members.
 */
package xyz.oblafen.phywiz.calc;

public abstract class ReservedD {}
