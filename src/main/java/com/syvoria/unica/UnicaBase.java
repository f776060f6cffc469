/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.syvoria.unica;

public abstract class UnicaBase {
}
