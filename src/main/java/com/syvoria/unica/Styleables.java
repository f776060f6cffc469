package com.syvoria.unica;

/**
 * The styleables the custom views read by index (res/values/common_widgets.xml).
 */
public final class Styleables {
    /** fieldIndex, fieldIndex2, hint, masked, subtitleText, titleText, type (indexes 0..6). */
    public static final int[] CustomView = R.styleable.CustomView;

    /**
     * Holds constants only and is never instantiated.
     */
    private Styleables() {
    }
}
