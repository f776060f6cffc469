/*
 * Abstract class with no members, so it holds nothing and is never instantiated.
 */
package com.syvoria.unica;

public abstract class Utils {
}
