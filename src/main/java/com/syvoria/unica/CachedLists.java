package com.syvoria.unica;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder; the three button lists are public and start empty, never null.
 */
class CachedLists implements Serializable {
    public ArrayList<HomeButton> homeButtons = new ArrayList<>();
    public ArrayList<SearchCriteria> outButtons = new ArrayList<>();
    public ArrayList<Detail> photoButtons = new ArrayList<>();
}
