/*
 * Four top-level sections, declared in a fixed order.
 */
package com.syvoria.unica;

public enum MainSection {
    HOME,
    INSTALLATIONS,
    SETTINGS,
    ABOUT
}
