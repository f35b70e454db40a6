/*
 * Draws the user's position on a Google map as a marker bitmap centred on the projected pixel
 * point, and can draw a compass bitmap rotated by a bearing near the map's bottom-right corner.
 * The constructor decodes the normal marker, the stealth marker and the compass once. setInStealth
 * decides which marker later draws use. The first draw after layout records the map view's size,
 * which the edge-band check against PADDING_ACTIVE_ZOOM needs.
 */
package com.draronix.android.Marcher.CustomOverlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.draronix.android.Marcher.R;

public class MyOverlay extends MyLocationOverlay {
	protected static final String TAG = MyOverlay.class.getSimpleName();
	private Boolean isInStealth = false;
	private Bitmap marker = null;
	private Bitmap stealthMarker = null;
	private Point currentPoint = new Point();
	private MapController mc;
	private Context context;
	private boolean centerOnCurrentLocation = true;
	private MapView mapView;
	private int width;
	private int height;
	/**
	 * Width in pixels of the band along each map edge that inZoomActiveArea tests.
	 */
	private static final int PADDING_ACTIVE_ZOOM = 50;
	private Bitmap compassBitmap;
	private float density;
	private Bitmap bitmap;

	public MyOverlay(Context context, MapView mapView, float density) {
		super(context, mapView);
		this.context = context;
		this.mapView = mapView;
		this.stealthMarker = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.you_stealth_mode);
		this.marker = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.you);
		compassBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.compass);
		this.density = density;
	}

	public void setInStealth(Boolean isInStealth) {
		this.isInStealth = isInStealth;
	}

	/**
	 * Draws my location on map
	 */
	protected void drawMyLocation(Canvas canvas, MapView mapView,
			Location lastFix, GeoPoint myLocation, long when) {
		// Passing null makes the projection return a new Point holding the marker's pixel
		// position.
		Point screenPts = mapView.getProjection().toPixels(myLocation, null);
		Bitmap bmpMarker;
		if (this.isInStealth) {
			bmpMarker = this.stealthMarker;
		} else {
			bmpMarker = this.marker;
		}
		Bitmap drawnMarker = Bitmap.createBitmap(bmpMarker, 0, 0,
				bmpMarker.getWidth(), bmpMarker.getHeight());
		// Offsets by half the bitmap size so the marker's centre sits on the location; a 40x40
		// marker at (100,200) is drawn from (80,180).
		canvas.drawBitmap(drawnMarker, screenPts.x - drawnMarker.getWidth() / 2,
				screenPts.y - drawnMarker.getHeight() / 2, null);
		// Size is captured only while height is still 0; before layout getHeight returns 0, so the
		// capture is retried on the next draw.
		if(this.height ==0){
			height = mapView.getHeight();
			width = mapView.getWidth();
		}
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		super.onLocationChanged(location);
	}

	private boolean inZoomActiveArea(Point currentPoint) {
		// True when the point lies within 50 px of any edge; with width 480, x = 440 qualifies
		// because 440 >= 430. While width and height are 0, y >= -50 holds for any on-screen
		// point.
		return currentPoint.x <= PADDING_ACTIVE_ZOOM
				|| currentPoint.x >= this.width - PADDING_ACTIVE_ZOOM
				|| currentPoint.y <= PADDING_ACTIVE_ZOOM
				|| currentPoint.y >= this.height - PADDING_ACTIVE_ZOOM;
	}

	public void setCenterOnCurrentLocation(boolean centerOnCurrentLocation) {
		this.centerOnCurrentLocation = centerOnCurrentLocation;
	}

	protected void drawCompass(Canvas canvas, float bearing) {
		int right = mapView.getRight();
		int bottom = mapView.getBottom();
		Matrix matrix = new Matrix();
		// Rotating about the bitmap's centre keeps the compass spinning in place.
		matrix.postRotate(bearing, compassBitmap.getWidth() / 2f,
				compassBitmap.getHeight() / 2f);
		Bitmap rotateBm = Bitmap.createBitmap(compassBitmap, 0, 0,
				compassBitmap.getWidth(), compassBitmap.getHeight(), matrix,
				true);
		// Centres the compass 35 density-scaled pixels in from the right and bottom edges; at
		// density 2 that is 70 px.
		canvas.drawBitmap(rotateBm,
				(right - density * 35) - rotateBm.getWidth() / 2,
				(bottom - density * 35) - rotateBm.getHeight() / 2, null);
	}
}
