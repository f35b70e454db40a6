package com.draronix.android.Marcher.Model;

/**
 * A mission score kept until it is submitted.
 */
public class DataScore {

	/**
	 * A mission's block id and its score, both 0 until set.
	 */
	private int blockId;
	private int score;

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
