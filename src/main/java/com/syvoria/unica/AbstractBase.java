package com.syvoria.unica;

/**
 * Abstract type with no members.
 */
public abstract class AbstractBase {

}
