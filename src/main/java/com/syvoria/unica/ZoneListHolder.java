/*
 * Wraps a list passed to the constructor in a final field, keeping the same list object rather
 * than a copy.
 */
package com.syvoria.unica;

import java.util.ArrayList;

public final class ZoneListHolder implements EmptyMarker {
	public final ArrayList items;
	public ZoneListHolder(ArrayList items) { this.items = items; }
}
