/*
 * Keeps a list of map items that share one marker, anchored at its bottom centre so the pin's tip
 * sits on each item's point. Each change to the list calls populate(), which makes ItemizedOverlay
 * read size() and createItem() again, so the list and the drawn items stay in step.
 */
package com.draronix.android.Marcher.CustomOverlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Function - Map pins, such as the checkpoints and the enemies, drawn with one
 * marker
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Backing list read by createItem() and size(); its order is the order ItemizedOverlay indexes
	 * items in.
	 */
	private final ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		// Populates with the empty list, so the overlay holds a consistent count of zero before
		// any item is added.
		populate();
	}

	public void addOverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
		// Without this populate() a new item would not be drawn or hit-tested.
		populate();
	}

	public void clearOverlay() {
		overlayItems.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}
}
