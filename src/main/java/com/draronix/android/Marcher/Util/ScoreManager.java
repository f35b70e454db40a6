package com.draronix.android.Marcher.Util;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;

// Singleton that keeps the game score.
// Points are only added between startScore() and stopScore().
public class ScoreManager
{
	private final static String TAG = ScoreManager.class.getSimpleName();
		
	/**
	 * Written by startScore and stopScore without the mutex; volatile, so another thread's
	 * addScore sees a change at once.
	 */
	private volatile boolean start;
	private int score;
	/**
	 * A single lock guards both creating the instance and every change to the score.
	 */
	private static Object mutex = new Object();
	
	// Current singleton representation
	private static ScoreManager instance = null;
	  
	// prevent Instantiation of Singleton class
	private ScoreManager()
	{
		start = false;
		score = 0;
	}
	  
	// double-checked locking on mutex to control simultaneous access
	public static ScoreManager getInstance()
	{
		// The instance field is not volatile, so this fast path has no memory-visibility
		// guarantee.
		if( instance != null )
			return instance;
	 	else 
	 	{
	 		synchronized(mutex) 
	 		{
	 			if(instance == null)
	 			{
					instance = new ScoreManager();
	 			}
	 		}	
			return instance;
	 	}
	}
	
	public void setScore(int s) {
		synchronized(mutex) {
			this.score = s;
		}
	}
	
	public void addScore(float points) {
		synchronized(mutex) {
			if(start == true) {
				// Only the whole-number part is added; 2.9 adds 2, and -2.9 takes off 2.
				score = score + (int)points;
			}
		}
	}
	
	public int getScore() {
		synchronized(mutex) {
			return score;
		}
	}
	
	public boolean resetScore() {
		Logger.printMessage(TAG, "resting data model", Log.DEBUG);
		synchronized(mutex) {
			score = 0;
		}
		return true;
	}
	
	public void startScore() {
		start = true;
	}
	
	public void stopScore() {
		start = false;
	}
}
