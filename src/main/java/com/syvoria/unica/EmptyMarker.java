/*
 * Declares an interface with no methods or constants.
 */
package com.syvoria.unica;

public
abstract interface EmptyMarker
{
}
