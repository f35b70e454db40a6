/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). MapActivity is a plain Activity that asks subclasses whether a route is shown.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class for activities that show a {@link MapView}.
 */
public abstract class MapActivity extends Activity {

    /** Returns whether the activity is showing route information. */
    protected abstract boolean isRouteDisplayed();
}
