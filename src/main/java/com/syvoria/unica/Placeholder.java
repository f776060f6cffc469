/*
 * Abstract class whose only member is an empty static init method.
 */
package com.syvoria.unica;

public abstract class Placeholder {
	public static void init() {
	}
}
