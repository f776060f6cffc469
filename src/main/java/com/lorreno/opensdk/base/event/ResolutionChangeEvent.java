/*
 * An immutable size report; width and height read back exactly as constructed, and context has no
 * getter.
 */
package com.lorreno.opensdk.base.event;

/**
 * The stream's new picture size.
 */
public class ResolutionChangeEvent {
    private final String context;
    private final int width;
    private final int height;

    public ResolutionChangeEvent(String context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
