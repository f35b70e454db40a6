/*
 * Places numOfPoints random GeoPoints around a source point, each a random distance between
 * minDistance and maxDistance meters away. Each call clears the lists and draws one bearing per
 * point inside that point's own slice of the circle, plus a distance converted to an angle. It
 * then moves from the source along each bearing and distance with the spherical destination
 * formula and returns microdegree GeoPoints.
 */
package com.draronix.android.Marcher.Util;

import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.draronix.android.Marcher.Logger.Logger;

import java.util.ArrayList;
import java.util.Random;

public class RandomPoint {

	private GeoPoint src;
	private int numOfPoints;
	private ArrayList<Double> bearings;
	private ArrayList<Double> distance_radian;
	private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	private int minDistance; //in meters
	private int maxDistance; //in meters
	
	
	public RandomPoint(GeoPoint src, int numOfPoints, int minDistance, int maxDistance) {
		this.src = src;
		this.numOfPoints = numOfPoints;
		this.bearings = new ArrayList<Double>(numOfPoints);
		this.distance_radian = new ArrayList<Double>(numOfPoints);
		this.minDistance = minDistance;
		this.maxDistance = maxDistance;
	}
	
	public ArrayList<GeoPoint> getRandomPin() {
		double d = 0;
		// Each call draws new points.
		this.bearings.clear();
		this.distance_radian.clear();
		points.clear();
		
		for (int i = 0; i < numOfPoints; i++) {
			int r = getRadius(); // in meters
			// Point i gets a bearing in its own sector: with 4 points each sector is 90 degrees,
			// and i = 1 lands between 90 and 180. i*360/numOfPoints is integer division, so with 7
			// points the sector for i = 1 starts at 51 rather than 51.43.
			double bearing = Math.toRadians((Math.random()*360/numOfPoints)
					+ i*360/numOfPoints);
			double distance_radian = r / Constant.EARTHRADIUS;

			if (i == 0) {
				this.bearings.add(bearing);
				this.distance_radian.add(distance_radian);
			} else {
				while (this.bearings.contains(bearing) &&
						this.distance_radian.contains(distance_radian) ) {
					// A redrawn bearing is uniform over the whole circle, not limited to this
					// point's sector.
					bearing = Math.toRadians((Math.random()*360));
					r = getRadius();
				}
				this.bearings.add(bearing);
				this.distance_radian.add(distance_radian);
			}
		}

		for (int i = 0; i < numOfPoints; i++) {
			double lat_in_degree = src.getLatitudeE6()/1E6;
			double long_in_degree =src.getLongitudeE6()/1E6;

			double lat_in_rad = Math.toRadians(lat_in_degree);
			double long_in_rad = Math.toRadians(long_in_degree);

			lat_in_rad = Math.asin(Math.sin(lat_in_rad) * Math.cos(distance_radian.get(i))
					+ Math.cos(lat_in_rad) * Math.sin(distance_radian.get(i)) * Math.cos(bearings.get(i)));
			// At a pole the cosine is zero and longitude is undefined, so the source longitude is
			// kept.
			if (Math.cos(lat_in_rad) != 0) {
				double value = ((Math.sin(bearings.get(i)) * Math.sin(distance_radian.get(i)))
						/ Math.cos(lat_in_rad));
				// Adding pi, taking the remainder by 2 pi and subtracting pi wraps the longitude
				// into the range -pi to pi.
				d = (long_in_rad - Math.asin(value) + Math.PI) % (2 * Math.PI) - Math.PI;
			} else {
				d = long_in_rad;
			}
			
			
			
			Logger.printMessage("Random " + i, "Radian: "+ bearings.get(i)
				+", Degree: "+ Math.toDegrees(bearings.get(i))
					+", Lat: "+ Math.toDegrees(lat_in_rad)
					+", Long: "+ Math.toDegrees(d),Log.DEBUG);

			GeoPoint poi = new GeoPoint(
					(int) (Math.toDegrees(lat_in_rad) * 1E6),
					(int) (Math.toDegrees(d) * 1E6));
			
			points.add(poi);
		}
		// The next call clears and refills this same list, so a caller that keeps it will see it
		// change.
		return points;
	}
	
	private int getRadius() {
		int r;
		do {
			Random rand = new Random();
			// Gives minDistance up to maxDistance - 1, so 50 and 200 give 50 to 199. maxDistance
			// must exceed minDistance, or nextInt throws IllegalArgumentException.
			r = rand.nextInt(maxDistance - minDistance) + minDistance;
		} while (r < minDistance || r > maxDistance);
		
		return r;
	}
}
