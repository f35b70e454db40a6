/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). MyLocationOverlay listens to the device's GPS and network location
 * providers and to its rotation sensor, and draws the latest fix and a compass on a MapView.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay showing the user's location and a compass. Location updates run only between
 * {@link #enableMyLocation()} and {@link #disableMyLocation()}, compass updates only between
 * {@link #enableCompass()} and {@link #disableCompass()}.
 */
public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final MapView mapView;
    private final LocationManager locationManager;
    private final SensorManager sensorManager;
    private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    private volatile Location lastFix;
    private volatile boolean myLocationEnabled;
    private volatile boolean compassEnabled;
    private volatile float bearing;

    /** Creates the overlay for mapView; nothing is listened to until enabled. */
    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Starts listening to the GPS and network providers that exist on the device.
     * Returns true if at least one of them is enabled.
     */
    public boolean enableMyLocation() {
        if (locationManager == null) {
            return false;
        }
        boolean anyEnabled = false;
        List<String> available = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (available == null || !available.contains(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                myLocationEnabled = true;
                anyEnabled |= locationManager.isProviderEnabled(provider);
            } catch (SecurityException e) {
                // No location permission: leave this provider alone.
            } catch (IllegalArgumentException e) {
                // Provider vanished between the check and the request.
            }
        }
        return anyEnabled;
    }

    /** Stops location updates. */
    public void disableMyLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        myLocationEnabled = false;
    }

    /** Whether location updates are on. */
    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Starts compass updates from the rotation sensor and draws the compass.
     * Returns false if the device has no such sensor (the compass is still drawn, facing north).
     */
    public boolean enableCompass() {
        compassEnabled = true;
        boolean registered = false;
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        mapView.postInvalidate();
        return registered;
    }

    /** Stops compass updates and drawing. */
    public void disableCompass() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        compassEnabled = false;
        mapView.postInvalidate();
    }

    /** Whether the compass is on. */
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    /** The last fix as a GeoPoint, or null if none is known. */
    public GeoPoint getMyLocation() {
        Location fix = lastFix;
        if (fix == null) {
            return null;
        }
        return new GeoPoint((int) Math.round(fix.getLatitude() * 1E6),
                (int) Math.round(fix.getLongitude() * 1E6));
    }

    /** The last fix, or null if none is known. */
    public Location getLastFix() {
        return lastFix;
    }

    /**
     * Runs runnable on a new thread once a fix is known: at once if there already is one,
     * otherwise when the first fix arrives. Returns true if it was started at once.
     */
    public boolean runOnFirstFix(Runnable runnable) {
        synchronized (firstFixRunnables) {
            if (lastFix == null) {
                firstFixRunnables.add(runnable);
                return false;
            }
        }
        new Thread(runnable).start();
        return true;
    }

    /** Stores the fix, redraws the map and starts any runnables waiting for a first fix. */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        List<Runnable> pending;
        synchronized (firstFixRunnables) {
            lastFix = location;
            pending = new ArrayList<Runnable>(firstFixRunnables);
            firstFixRunnables.clear();
        }
        mapView.postInvalidate();
        for (Runnable r : pending) {
            new Thread(r).start();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Updates the bearing from the rotation sensor. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        float degrees = (float) Math.toDegrees(orientation[0]);
        bearing = degrees < 0 ? degrees + 360f : degrees;
        mapView.postInvalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Draws the fix and the compass in the normal (non-shadow) pass. */
    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        if (shadow) {
            return false;
        }
        Location fix = lastFix;
        if (fix != null) {
            drawMyLocation(canvas, mapView, fix, getMyLocation(), when);
        }
        if (compassEnabled) {
            drawCompass(canvas, bearing);
        }
        return false;
    }

    /** Draws the fix as a blue dot inside a circle of its accuracy. */
    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix,
            GeoPoint myLocation, long when) {
        Point p = mapView.getProjection().toPixels(myLocation, null);
        if (lastFix.hasAccuracy()) {
            // Pixels per metre at this latitude, from a point one accuracy radius to the north.
            double dLat = lastFix.getAccuracy() / 111320.0;
            GeoPoint north = new GeoPoint((int) Math.round((lastFix.getLatitude() + dLat) * 1E6),
                    myLocation.getLongitudeE6());
            Point q = mapView.getProjection().toPixels(north, null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(48, 40, 90, 230));
            canvas.drawCircle(p.x, p.y, Math.abs(p.y - q.y), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(40, 90, 230));
        canvas.drawCircle(p.x, p.y, 8f, paint);
    }

    /** Draws a simple compass needle pointing north, given the device bearing in degrees. */
    protected void drawCompass(Canvas canvas, float bearing) {
        float cx = 40f;
        float cy = 40f;
        canvas.save();
        canvas.rotate(-bearing, cx, cy);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx, cy - 25f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(cx, cy, cx, cy + 25f, paint);
        canvas.restore();
    }
}
