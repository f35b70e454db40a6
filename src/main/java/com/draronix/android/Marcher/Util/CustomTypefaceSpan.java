/*
 * A text span that draws and measures its text with the given Typeface object instead of looking
 * one up by family name.
 */
package com.draronix.android.Marcher.Util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Function - A span that draws its text in the given typeface
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		// The family name goes only to TypefaceSpan; both overrides below replace the typeface
		// with the field.
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Setting it when measuring too keeps the measured width equal to the width drawn.
		paint.setTypeface(typeface);
	}
}
