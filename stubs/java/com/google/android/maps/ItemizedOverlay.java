/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). ItemizedOverlay draws a marker for each of a list of OverlayItems.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items, each drawn with the default marker at its point.
 * Subclasses supply the items through {@link #size()} and {@link #createItem(int)} and
 * call {@link #populate()} whenever they change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    /** Creates the overlay; defaultMarker should already have its bounds set. */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds of marker so its bottom centre is at (0, 0) and returns it. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    /** Creates the item at index i; called by {@link #populate()}. */
    protected abstract Item createItem(int i);

    /** The number of items. */
    public abstract int size();

    /** Rebuilds the item list by calling createItem for every index below size(). */
    protected final void populate() {
        List<Item> fresh = new ArrayList<Item>();
        int n = size();
        for (int i = 0; i < n; i++) {
            fresh.add(createItem(i));
        }
        synchronized (items) {
            items.clear();
            items.addAll(fresh);
        }
    }

    /** Draws each item's marker at its point; nothing is drawn in the shadow pass. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || defaultMarker == null) {
            return;
        }
        List<Item> snapshot;
        synchronized (items) {
            snapshot = new ArrayList<Item>(items);
        }
        Projection projection = mapView.getProjection();
        Point p = new Point();
        for (Item item : snapshot) {
            if (item.getPoint() == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            // Every item gets the default marker, unlike the real overlay, which uses an item's
            // own marker when it has one.
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }
}
