/*
 * Holds one clip gallery entry as filled in by its setters. There is no validation, so unset
 * strings stay null and the block id stays 0.
 */
package com.draronix.android.Marcher.Model;

/**
 * A clip gallery block.
 */
public class DataClip {

	private int blockId;
	private String youtubeId;
	/**
	 * Kept as given; it is not joined to any base address here.
	 */
	private String thumbnailSuffix;
	private String timestamp;
	private String label;

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public String getYoutubeId() {
		return youtubeId;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = youtubeId;
	}

	public String getThumbnailSuffix() {
		return thumbnailSuffix;
	}

	public void setThumbnailSuffix(String thumbnailSuffix) {
		this.thumbnailSuffix = thumbnailSuffix;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
