/*
 * Holds one mission as set by its callers: ids, name, release date as text and as a number, and
 * two flags. Nothing here derives one value from another, so releaseDate and releaseDateTs can
 * disagree unless the caller sets both from the same source.
 */
package com.draronix.android.Marcher.Model;

/**
 * A mission block with its release state.
 */
public class DataMission {

	private int id;
	private int blockId;
	private String name;
	private String releaseDate;
	/**
	 * Stored as an int exactly as given; this class applies no unit or range check.
	 */
	private int releaseDateTs;
	/**
	 * Defaults to false, so a mission counts as unreleased until a caller sets it.
	 */
	private boolean released;
	/**
	 * Defaults to false until set.
	 */
	private boolean isDecrypted;

	public void setId(int id) {
		this.id = id;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public int getReleaseDateTs() {
		return releaseDateTs;
	}

	public void setReleaseDateTs(int releaseDateTs) {
		this.releaseDateTs = releaseDateTs;
	}

	public boolean getReleased() {
		return released;
	}

	public void setReleased(boolean released) {
		this.released = released;
	}

	public boolean getIsDecrypted() {
		return isDecrypted;
	}

	public void setIsDecrypted(boolean isDecrypted) {
		this.isDecrypted = isDecrypted;
	}

}
