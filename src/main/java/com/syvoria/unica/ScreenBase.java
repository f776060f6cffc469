/*
 * Empty abstract base type, declaring no fields or methods.
 */
package com.syvoria.unica;

public abstract class ScreenBase {
}
