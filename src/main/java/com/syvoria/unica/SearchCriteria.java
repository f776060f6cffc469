/*
 * Filter settings whose text, sort key and ID set start empty, never null.
 */
package com.syvoria.unica;

import java.util.Collections;
import java.util.Set;

public class SearchCriteria {
    String filterText = "";
    String sortKey = "";
    /**
     * The default set is immutable, so assign a new set instead of adding to it.
     */
    Set selectedIds = Collections.emptySet();

    SearchCriteria() {
    }
}
