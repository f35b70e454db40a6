/*
 * Shows the briefing screen: a title, a missions button with two animated arrows, and a local HTML
 * page in a transparent WebView. onCreate inflates the layout and then wires the views, so the
 * view fields are set before any click arrives. A missions click plays the arrow animations and,
 * after half their length, plays a sound and opens the game menu. Links tapped in the page never
 * navigate in place: one special address opens a social page screen, and any other link reloads
 * the briefing page.
 */
package com.draronix.android.Marcher;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.SoundManager;

public class BriefingActivity extends BaseScreen {
	
	protected static final String TAG = BriefingActivity.class.getSimpleName();
	
	private ImageView ivLeftArrow;
	private ImageView ivRightArrow;
	private WebView wvAbout;

	/**
	 * Frame animations taken from the two arrow images. They are started by a missions click and
	 * stopped after the delayed navigation and again in onDestroy.
	 */
	private AnimationDrawable animateLeft;
	private AnimationDrawable animateRight;
	
	private TextView tvMissions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.briefing_layout);
		
		// Initialize headers references
		initializeHeaderLayoutReferences(this);
		
		// Initialize the UI objects
		initializeActivity();
	}
	
	private void initializeActivity() {
		
		tvPageTitle.setText(getString(R.string.briefing).toUpperCase());
		
		tvMissions = (TextView) findViewById(R.id.tvMissions);
		tvMissions.setText(getString(R.string.missions).toUpperCase());
		tvMissions.setTextSize(Constant.TEXT_SIZE_BRIEIFING_BUTTON);
		tvMissions.setTypeface(knulMedium);
		
		ivLeftArrow = (ImageView) findViewById(R.id.ivLeftArrow);
		// The cast on the next drawable line holds only while this resource is a frame-animation
		// drawable; any other drawable type would throw ClassCastException.
		ivLeftArrow.setImageResource(R.drawable.arrow_left_animation);
		animateLeft = (AnimationDrawable) ivLeftArrow.getDrawable();
		
		ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
		ivRightArrow.setImageResource(R.drawable.arrow_right_animation);
		animateRight = (AnimationDrawable) ivRightArrow.getDrawable();
		
		
		
		wvAbout = (WebView) findViewById(R.id.wvAbout);
		// Colour, drawable and resource are all cleared so that the screen behind shows through
		// the page.
		wvAbout.setBackgroundColor(Color.TRANSPARENT);
		wvAbout.setBackgroundDrawable(null);
		wvAbout.setBackgroundResource(0);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.scaledDensity;
		
		// The vertical scroll bar is shown only when scaledDensity is exactly 0.75 or 1.0. Any
		// other value, including one changed by the user's font scale, hides it.
		if(density == 0.75f || density == 1.0f) {
			wvAbout.setVerticalScrollBarEnabled(true);
		}
		else {
			wvAbout.setVerticalScrollBarEnabled(false);
		}
		
		wvAbout.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wvAbout.setHorizontalScrollBarEnabled(false);
		// The client below decides what happens to every link tapped in the page.
		wvAbout.setWebViewClient(new BriefingWebViewClient());
		wvAbout.loadUrl("file:///android_asset/briefing.html");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each animation is stopped and its callback cleared so the drawable no longer points back
		// to its image view once the screen is gone.
		if(animateLeft != null) {
			animateLeft.stop();
			animateLeft.setCallback(null);
		}
		
		if(animateRight != null) {
			animateRight.stop();
			animateRight.setCallback(null);
		}
	}
	
	public void missionsOnClick(View view) {
		
		int animationDuration = 0;
        // Only the first half of the left arrow's frames are timed, and the division is integer.
        // With 10 frames of 50 ms each this gives 250 ms; with 9 frames only the first 4 are
        // summed.
        for(int i = 0;i<(animateLeft.getNumberOfFrames()/2);i++){
            animationDuration += animateLeft.getDuration(i);
        }
		
        animateLeft.start();
        animateRight.start();
           
        // The enlarged text marks the press until the delayed task puts the normal size back.
        tvMissions.setTextSize(Constant.TEXT_SIZE_BRIEIFING_BUTTON_LARGE);
    
		Handler handler = new Handler();
        // After the half-animation delay this plays the sound, restores the text, opens the game
        // menu and stops both animations.
        handler.postDelayed(new Runnable() {
            public void run() {
            	soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
            	
            	tvMissions.setTextSize(Constant.TEXT_SIZE_BRIEIFING_BUTTON);// restore text size
            	moveToActivity(BriefingActivity.this, GameMenuActivity.class, null, false, false, false);
            	animateLeft.stop();
            	animateRight.stop();
            }
        }, animationDuration);
        
        
	}
	
	private class BriefingWebViewClient extends WebViewClient {
		
		@Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Only this exact address opens the social page. Its target URL is passed in the
			// bundle under "KEY:URL".
			if(url.equals("fb://link")) {
				Bundle b = new Bundle();
		        b.putString("KEY:URL", "https://m.facebook.com/TheBourneSeries");
		        
		        moveToActivity(BriefingActivity.this, SocialNetworkWebActivity.class, b, false, false, false);
			}
			else {
				 // Any other link reloads the bundled briefing page, so the view never leaves it.
				 wvAbout.loadUrl("file:///android_asset/briefing.html");
			}
			
			// Returning true tells the WebView that the link has been handled, so it never loads
			// the tapped URL itself.
			return true;
		}
	}
}
