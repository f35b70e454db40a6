/*
 * Holds one leaderboard row or the signed-in player's figures, as filled by setters. The strings
 * stay null and the numbers stay 0 until set, so a row missing a field reads as rank 0 or score 0
 * rather than failing.
 */
package com.draronix.android.Marcher.Model;

/**
 * A leaderboard row or the signed-in player's figures.
 */
public class DataRank {

	private String fbUid;
	private String fbName;
	private String countryId;
	/**
	 * The rank within the list the row came from; globalRank is kept separately.
	 */
	private int rank;
	private int globalRank;
	private int missionCount;
	private int score;

	public String getFBUid() {
		return fbUid;
	}

	public void setFBUid(String fbUid) {
		this.fbUid = fbUid;
	}

	public String getFBName() {
		return fbName;
	}

	public void setFBName(String fbName) {
		this.fbName = fbName;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getGlobalRank() {
		return globalRank;
	}

	public void setGlobalRank(int globalRank) {
		this.globalRank = globalRank;
	}

	public int getMissionCount() {
		return missionCount;
	}

	public void setMissionCount(int missionCount) {
		this.missionCount = missionCount;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
