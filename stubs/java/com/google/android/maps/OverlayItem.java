/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). OverlayItem is one marked point held by an ItemizedOverlay.
 */
package com.google.android.maps;

/**
 * A point with a title and a snippet.
 */
public class OverlayItem {
    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;

    /** Creates an item at point with the given title and snippet (either may be null). */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.mPoint = point;
        this.mTitle = title;
        this.mSnippet = snippet;
    }

    /** The item's position. */
    public GeoPoint getPoint() {
        return mPoint;
    }
}
