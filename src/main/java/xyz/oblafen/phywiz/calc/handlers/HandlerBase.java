/*
 * Declares an abstract base type with no fields or methods, so it cannot be instantiated directly.
 */
package xyz.oblafen.phywiz.calc.handlers;

public abstract class HandlerBase {}
