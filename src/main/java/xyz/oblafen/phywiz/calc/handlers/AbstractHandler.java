/*
 * Declares an empty abstract class with no members or behaviour.
 */
package xyz.oblafen.phywiz.calc.handlers;

public abstract class AbstractHandler
{
}
