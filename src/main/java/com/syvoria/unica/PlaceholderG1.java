/*
 * Declares an abstract class containing no fields and no methods.
 */
package com.syvoria.unica;

public abstract class PlaceholderG1 {
}
