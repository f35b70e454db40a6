/*
 * Holds one gallery image entry: a block id and the thumbnail and full-size suffixes, stored as
 * given. Unset suffixes are null.
 */
package com.draronix.android.Marcher.Model;

/**
 * A gallery image block with its media suffixes.
 */
public class DataImage {

	private int blockId;
	private String thumbnailSuffix;
	private String fullSuffix;

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public String getThumbnailSuffix() {
		return thumbnailSuffix;
	}

	public void setThumbnailSuffix(String thumbnailSuffix) {
		this.thumbnailSuffix = thumbnailSuffix;
	}

	public String getFullSuffix() {
		return fullSuffix;
	}

	public void setFullSuffix(String fullSuffix) {
		this.fullSuffix = fullSuffix;
	}

}
