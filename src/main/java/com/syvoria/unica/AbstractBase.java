/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.syvoria.unica;

public abstract class AbstractBase {

}
