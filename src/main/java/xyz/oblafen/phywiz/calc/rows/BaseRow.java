/*
 * Declares an empty abstract base type with no members or behavior.
 */
package xyz.oblafen.phywiz.calc.rows;

public abstract class BaseRow {
}
