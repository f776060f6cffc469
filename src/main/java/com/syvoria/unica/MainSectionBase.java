/*
 * Empty abstract base type with no members of its own.
 */
package com.syvoria.unica;

public abstract class MainSectionBase {
}
