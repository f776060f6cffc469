/*
 * Plain holder of three string fields, each starting empty rather than null.
 */
package com.syvoria.unica;

public class Detail {
	String code = "";
	String name = "";
	String detail = "";
}
