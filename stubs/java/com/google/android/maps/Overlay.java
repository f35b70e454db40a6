/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). Overlay is the base for things a MapView draws on top of the map.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map.
 */
public abstract class Overlay {

    /** Draws the overlay; called once with shadow true and once with shadow false. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * Draws the overlay at the given time; returns true to ask for another frame.
     * The default calls {@link #draw(Canvas, MapView, boolean)} and returns false.
     */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }
}
