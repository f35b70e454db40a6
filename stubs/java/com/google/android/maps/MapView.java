/*
 * Stand-in for the Google Maps v1 add-on (its map renderer and device service are not
 * available here). MapView keeps a centre and zoom level, draws a plain background with a
 * tile grid (coloured differently in satellite mode) and draws its overlays on top.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A view showing a map with overlays. Positions use Web Mercator with 256-pixel tiles, so at
 * zoom level z the world is 256 * 2^z pixels wide.
 */
public class MapView extends FrameLayout {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final double MAX_LATITUDE = 85.05112878;

    private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
    private final MapController controller = new MapController(this);
    private final Projection projection = new MercatorProjection();
    private final Paint gridPaint = new Paint();
    private volatile GeoPoint center = new GeoPoint(0, 0);
    private volatile int zoomLevel = MIN_ZOOM;
    private boolean satellite;
    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        gridPaint.setStrokeWidth(1f);
    }

    /** The controller that moves and zooms this map. */
    public MapController getController() {
        return controller;
    }

    /** The live, synchronized list of overlays, drawn in order. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    /** The projection for the map's current centre, zoom and size. */
    public Projection getProjection() {
        return projection;
    }

    /** Switches between satellite and standard appearance. */
    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    /** Whether satellite appearance is on. */
    public boolean isSatellite() {
        return satellite;
    }

    /** Records whether built-in zoom controls are wanted (none are shown here). */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    /** The current zoom level. */
    public int getZoomLevel() {
        return zoomLevel;
    }

    void setZoomLevel(int zoom) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        postInvalidate();
    }

    void setMapCenter(GeoPoint point) {
        if (point != null) {
            center = point;
            postInvalidate();
        }
    }

    private double worldSize() {
        return 256.0 * (1L << zoomLevel);
    }

    private static double worldX(double lonDeg, double world) {
        return (lonDeg + 180.0) / 360.0 * world;
    }

    private static double worldY(double latDeg, double world) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latDeg)));
        double merc = Math.log(Math.tan(Math.PI / 4 + lat / 2));
        return (1.0 - merc / Math.PI) / 2.0 * world;
    }

    /** Web Mercator projection about the view's centre at its zoom level. */
    private class MercatorProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            GeoPoint c = center;
            double world = worldSize();
            double dx = worldX(in.getLongitudeE6() / 1E6, world) - worldX(c.getLongitudeE6() / 1E6, world);
            // Take the shorter way around the antimeridian.
            if (dx > world / 2) {
                dx -= world;
            } else if (dx < -world / 2) {
                dx += world;
            }
            double dy = worldY(in.getLatitudeE6() / 1E6, world) - worldY(c.getLatitudeE6() / 1E6, world);
            out.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            return pixelsToPoint(center, x, y);
        }
    }

    /** Converts view pixels to a point, for a map centred on c at the current zoom. */
    private GeoPoint pixelsToPoint(GeoPoint c, float x, float y) {
        double world = worldSize();
        double wx = worldX(c.getLongitudeE6() / 1E6, world) + x - getWidth() / 2.0;
        double wy = worldY(c.getLatitudeE6() / 1E6, world) + y - getHeight() / 2.0;
        double lon = wx / world * 360.0 - 180.0;
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double merc = Math.PI * (1.0 - 2.0 * wy / world);
        double lat = Math.toDegrees(Math.atan(Math.sinh(merc)));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    private List<Overlay> overlaySnapshot() {
        synchronized (overlays) {
            return new ArrayList<Overlay>(overlays);
        }
    }

    /** Draws the background and tile grid, then the overlays (shadow pass, then normal pass). */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(satellite ? Color.rgb(46, 58, 40) : Color.rgb(236, 232, 220));
        gridPaint.setColor(satellite ? Color.rgb(70, 84, 62) : Color.rgb(210, 204, 190));
        double world = worldSize();
        int w = getWidth();
        int h = getHeight();
        double left = worldX(center.getLongitudeE6() / 1E6, world) - w / 2.0;
        double top = worldY(center.getLatitudeE6() / 1E6, world) - h / 2.0;
        for (double x = -(((left % 256) + 256) % 256); x < w; x += 256) {
            canvas.drawLine((float) x, 0, (float) x, h, gridPaint);
        }
        for (double y = -(((top % 256) + 256) % 256); y < h; y += 256) {
            canvas.drawLine(0, (float) y, w, (float) y, gridPaint);
        }

        long when = System.currentTimeMillis();
        boolean again = false;
        List<Overlay> list = overlaySnapshot();
        for (Overlay o : list) {
            again |= o.draw(canvas, this, true, when);
        }
        for (Overlay o : list) {
            again |= o.draw(canvas, this, false, when);
        }
        if (again) {
            postInvalidate();
        }
    }
}
