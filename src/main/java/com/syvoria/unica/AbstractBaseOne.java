/*
 * Declares an abstract class with no members, so it adds nothing beyond Object.
 */
package com.syvoria.unica;

public abstract class AbstractBaseOne {
}
