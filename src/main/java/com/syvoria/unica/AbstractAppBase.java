/*
 * Empty abstract base class; it declares no fields or methods.
 */
package com.syvoria.unica;

public abstract class AbstractAppBase {
}
