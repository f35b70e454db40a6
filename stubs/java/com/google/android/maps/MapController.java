/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). MapController moves a MapView's centre and changes its zoom level.
 */
package com.google.android.maps;

/**
 * Changes the centre and zoom of a {@link MapView}.
 */
public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Sets the zoom level and returns the level actually set after clamping. */
    public int setZoom(int zoomLevel) {
        mapView.setZoomLevel(zoomLevel);
        return mapView.getZoomLevel();
    }

    /** Moves the map to the given point (without animation here). */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    /** Centres the map on the given point. */
    public void setCenter(GeoPoint point) {
        mapView.setMapCenter(point);
    }
}
