/*
 * Holds a button's label, detail text and items, all empty by default.
 */
package com.syvoria.unica;

import java.util.Collections;
import java.util.Set;

class HomeButton{
    String label;
    String detail;
    Set items;

    HomeButton(){
        label="";
        detail="";
        items = Collections.emptySet();
    }
}
