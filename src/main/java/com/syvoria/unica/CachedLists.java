package com.syvoria.unica;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder; the three raw lists are public and start empty, never null.
 */
class CachedLists implements Serializable {
    public ArrayList devices = new ArrayList<>();
    public ArrayList zones = new ArrayList<>();
    public ArrayList channels = new ArrayList<>();
}
