/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). GeoPoint is an immutable latitude/longitude pair in microdegrees.
 */
package com.google.android.maps;

/**
 * A point on the earth, in microdegrees (degrees * 1E6).
 */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    /** Creates a point from latitude and longitude in microdegrees. */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    /** Latitude in microdegrees. */
    public int getLatitudeE6() {
        return latitudeE6;
    }

    /** Longitude in microdegrees. */
    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GeoPoint)) {
            return false;
        }
        GeoPoint other = (GeoPoint) o;
        return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
    }

    @Override
    public int hashCode() {
        return 31 * latitudeE6 + longitudeE6;
    }

    @Override
    public String toString() {
        return latitudeE6 + "," + longitudeE6;
    }
}
