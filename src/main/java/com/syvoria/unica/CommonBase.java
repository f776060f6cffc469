/*
 * Empty abstract class with no members, so subclasses inherit nothing from it.
 */
package com.syvoria.unica;

public abstract class CommonBase {
}
