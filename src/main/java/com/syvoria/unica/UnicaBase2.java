/*
 * Declares an abstract class with no members.
 */
package com.syvoria.unica;

public abstract class UnicaBase2 {
}
