/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.syvoria.unica;

public abstract class AbstractBase2 {
}
