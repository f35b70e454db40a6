/*
 * Shows a story page bundled in the app's assets in a transparent web view, under the shared
 * header whose title is set to the upper-cased story string.
 */
package com.draronix.android.Marcher;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;

/**
 * Story details activity.
 */
public class StoryActivity extends BaseScreen {
	
	private WebView wvStory;
	
	/* (non-Javadoc)
	 * @see com.draronix.android.Marcher.BaseScreen#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.story_layout);
		initializeHeaderLayoutReferences(this);
		
		initializeActivity();
	}

	/**
	 * Initialize the activity contents.
	 */
	private void initializeActivity() {
		tvPageTitle.setText(getString(R.string.story).toUpperCase());
		
		wvStory = (WebView) findViewById(R.id.wvStory);
		// All three background calls clear the web view's own fill, so whatever the layout draws
		// behind it shows through.
		wvStory.setBackgroundColor(Color.TRANSPARENT);
		wvStory.setBackgroundDrawable(null);
		wvStory.setBackgroundResource(0);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// 0.75 for screen density 120
		// 1 for screen density 160
		// 1.5 for screen density 240
		// 2 for screen density 320
		float densityFactor = dm.scaledDensity;
		// This is an exact float match, so the scrollbar shows only at scaled densities 0.75 and
		// 1.0. A value of 1.5 hides it, and so does 1.15 from density 1 with a larger font scale.
		if (densityFactor == 0.75f || densityFactor == 1.0f) {
			wvStory.setVerticalScrollBarEnabled (true);
		} else {
			wvStory.setVerticalScrollBarEnabled (false);
		}
		
		wvStory.setHorizontalScrollBarEnabled(false);
		wvStory.loadUrl("file:///android_asset/story.html");
	}
}
