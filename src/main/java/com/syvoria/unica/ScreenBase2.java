/*
 * An abstract class with no members.
 */
package com.syvoria.unica;

public abstract class ScreenBase2 {
}
