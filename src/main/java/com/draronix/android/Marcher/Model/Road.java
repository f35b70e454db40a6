package com.draronix.android.Marcher.Model;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * Function - A walking route and an enemy's progress along it
 */
public class Road {

	// route points as [lat, lng] pairs, as the directions service gives them
	public double[][] mRoute;
	// the enemy's position and the next point it walks to
	public GeoPoint g1;
	public GeoPoint g2;
	public int id;
	public float assassinSpeed;
	// fractions of a pixel moved and not yet applied
	public float tempDistanceX;
	public float tempDistanceY;
	public ArrayList<GeoPoint> routePoints;
	/**
	 * Nothing here keeps numOfPoints or indexOfPoints in step with routePoints or its size.
	 */
	public int numOfPoints;
	public int indexOfPoints;
}
