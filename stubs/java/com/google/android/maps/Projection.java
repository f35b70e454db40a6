/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). Projection converts between GeoPoints and a MapView's screen pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between geographic points and pixels of a map view.
 */
public interface Projection {

    /**
     * Converts a point to view pixels, writing into out (or a new Point if out is null)
     * and returning it.
     */
    Point toPixels(GeoPoint in, Point out);

    /** Converts view pixel coordinates to a geographic point. */
    GeoPoint fromPixels(int x, int y);
}
