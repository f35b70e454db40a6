/*
 * Builds the main menu: four text items placed by margins computed from screen size and density,
 * each item growing while pressed. Two frame animations run once when the screen is created. Each
 * AnimateFrame steps through a list of drawable names on a background timer and applies each frame
 * on the UI thread. The black-block animation also reveals the menu items at fixed frame numbers,
 * flickering their colours and playing a sound. onDestroy cancels both animations and releases the
 * sounds loaded at start, and each menu click plays a sound before opening another screen.
 */
package com.draronix.android.Marcher;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.SoundManager;

public class MainActivity extends BaseScreen {

	protected static final String TAG = MainActivity.class.getSimpleName();
	
	private ImageView ivHeader;
	
	/**
	 * Made visible and recoloured step by step by the black-block animation.
	 */
	private TextView bBriefing, bMissions, bAgentRankings, bClassified;
		
	private RelativeLayout llMainBlackBlocks;
	
	/**
	 * Kept in fields so onDestroy can cancel them.
	 */
	private AnimateFrame animateFrameTitle, animateFrameBlack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		initializeHeaderLayoutReferences(this);
		initializeActivity();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void initializeActivity() {
		
		// Initializing and loading the sounds.
		soundManager.initSounds(MainActivity.this);
		
		ivHeader = (ImageView)findViewById(R.id.ivHeader);
		
		llMainBlackBlocks = (RelativeLayout)findViewById(R.id.llMainBlackBlocks);
				
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    // scaledDensity is density multiplied by the user's font scale, so a font scale other than
	    // 1 can send a device to the final branch below.
	    float density = dm.scaledDensity;
	    
	    int width = dm.widthPixels;
	    // Height minus 100 scaled units. For example, 480x800 at 1.5 gives 800 - 150 = 650.
	    int height = dm.heightPixels - (int)(100* density);
	    
	    // Horizontal margins as fractions of the width. For a width of 480 they are 19, 134, 28
	    // and 24, since the casts truncate. Briefing's value becomes a right margin and the rest
	    // become left margins.
	    int wBriefing = (int)(width * .04), wMissions = (int)(width * .28), wAgentRankings = (int)(width * .06), wClassified = (int)(width * .05);
	    // These zeros are placeholders, since every branch below assigns all four.
	    int hBriefing = 0, hMissions = 0, hAgentRankings = 0, hClassified = 0;
	    
	    /**
	     * 0.75 - 120dpi  ---------------------------------------------------------------    
	     * 1.0  - 160dpi  ---------------------------------------------------------------    
	     * 2.0  - 320dpi  ---------------------------------------------------------------
	     * 
	     */
	    // Layouting based on density.
	    
	    if(density == 0.75 ) {
	    	// Top margins as fractions of the reduced height, slightly smaller at lower densities.
	    	// At 0.75 with a height of 650 they are 65, 123, 292 and 416.
	    	hBriefing = (int)(height * .10);
	    	hMissions = (int)(height * .19);
	    	hAgentRankings = (int)(height * .45);
	    	hClassified = (int)(height * .64);
	    }
	    
	    else if (density == 1.0) {
	    	hBriefing = (int)(height * .11);
	    	hMissions = (int)(height * .20);
	    	hAgentRankings = (int)(height * .46);
	    	hClassified = (int)(height * .65);
	    }
	    
	    else if (density == 2.0) {
	    	hBriefing = (int)(height * .12);
	    	hMissions = (int)(height * .22);
	    	hAgentRankings = (int)(height * .48);
	    	hClassified = (int)(height * .67);   	
	    }
	    
	    else {
	    	// Densities not listed use the 2.0 fractions. With a height of 650 the tops are 78,
	    	// 143, 312 and 435.
	    	hBriefing = (int)(height * .12);
	    	hMissions = (int)(height * .22);
	    	hAgentRankings = (int)(height * .48);
	    	hClassified = (int)(height * .67);  		
	    }
	    
	    // Briefing is pinned to the right edge and the other three to the left, each offset down
	    // by its top margin.
	    RelativeLayout.LayoutParams briefingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    briefingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    briefingParams.setMargins(0, hBriefing, wBriefing, 0);
	    
	    RelativeLayout.LayoutParams missionsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    missionsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    missionsParams.setMargins(wMissions, hMissions, 0, 0);
	    
	    RelativeLayout.LayoutParams agentRankingsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    agentRankingsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    agentRankingsParams.setMargins(wAgentRankings, hAgentRankings, 0, 0);
	    
	    RelativeLayout.LayoutParams classifiedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    classifiedParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    classifiedParams.setMargins(wClassified, hClassified, 0, 0);
		
		bBriefing = (TextView)findViewById(R.id.bBriefing);
		bBriefing.setLayoutParams(briefingParams);
		// Uppercases whatever text the layout supplies, at runtime.
		bBriefing.setText(bBriefing.getText().toString().toUpperCase());
		bBriefing.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
		bBriefing.setTypeface(knulMedium);
		// Enlarges the text while pressed. Returning true consumes the event, so the XML onClick
		// fires only through the performClick on ACTION_UP. ACTION_CANCEL only restores the size.
		bBriefing.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					bBriefing.setTextSize(Constant.TEXT_SIZE_MAIN_MENU_LARGE);
				}
				else if (MotionEvent.ACTION_UP == event.getAction()) {
					bBriefing.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
					bBriefing.performClick();
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					bBriefing.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
				}
				return true;
			}
		});
		
		bMissions = (TextView)findViewById(R.id.bMissions);
		bMissions.setLayoutParams(missionsParams);
		bMissions.setText(bMissions.getText().toString().toUpperCase());
		// Missions uses its own, larger size pair and the extra-bold face.
		bMissions.setTextSize(Constant.TEXT_SIZE_MAIN_MENU_MISSION);
		bMissions.setTypeface(knulExtraBold);
		// Same press handling as Briefing, switching between the mission sizes.
		bMissions.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					bMissions.setTextSize(Constant.TEXT_SIZE_MAIN_MENU_MISSION_LARGE);
				}
				else if (MotionEvent.ACTION_UP == event.getAction()) {
					bMissions.setTextSize(Constant.TEXT_SIZE_MAIN_MENU_MISSION);
					bMissions.performClick();
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					bMissions.setTextSize(Constant.TEXT_SIZE_MAIN_MENU_MISSION);
				}
				return true;
			}
		});
		
		bAgentRankings = (TextView)findViewById(R.id.bAgentRankings);
		bAgentRankings.setLayoutParams(agentRankingsParams);
		bAgentRankings.setText(bAgentRankings.getText().toString().toUpperCase());
		bAgentRankings.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
		bAgentRankings.setTypeface(knulMedium);
		// Same press handling as Briefing, with the regular menu sizes.
		bAgentRankings.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					bAgentRankings.setTextSize(Constant.TEXT_SIZE_MAIN_MENU_LARGE);
				}
				else if (MotionEvent.ACTION_UP == event.getAction()) {
					bAgentRankings.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
					bAgentRankings.performClick();
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					bAgentRankings.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
				}
				return true;
			}
		});
		
		bClassified = (TextView)findViewById(R.id.bClassified);
		bClassified.setLayoutParams(classifiedParams);
		bClassified.setText(bClassified.getText().toString().toUpperCase());
		bClassified.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
		bClassified.setTypeface(knulMedium);
		// Same press handling as Briefing, with the regular menu sizes.
		bClassified.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					bClassified.setTextSize(Constant.TEXT_SIZE_MAIN_MENU_LARGE);
				}
				else if(MotionEvent.ACTION_UP == event.getAction()) {
					bClassified.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
					bClassified.performClick();
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					bClassified.setTextSize(Constant.TEXT_SIZE_MAIN_MENU);
				}
				return true;
			}
		});
		
		// Both tasks start here, and each keeps its own timer and frame list.
		animateFrameTitle = new AnimateFrame(Constant.MAIN_TITLE_ANIMATION);
		animateFrameTitle.execute();
		
		animateFrameBlack = new AnimateFrame(Constant.MAIN_BLACKBLOCKS_ANIMATION);
		animateFrameBlack.execute();
		
	}
	
	/**
	 * Plays one frame sequence, either the header title or the black-block background, chosen by
	 * the type passed in. onPreExecute prepares the arrays and timing, doInBackground only paces
	 * the frames, and onProgressUpdate applies each frame on the UI thread.
	 */
	private class AnimateFrame extends AsyncTask<Void, Integer, Void> {
		
		private int type;
		private TypedArray titleArr;
		private BitmapFactory.Options o;
		private Bitmap bm;
		private Drawable drawable;
		/**
		 * size is the frame count for this task's type. It stays 0 for any other type, so nothing
		 * plays.
		 */
		private int sleepTime, titleArrSize, blackblocksArrSize, size;
		private TypedArray blackblocksArr;
		
		
		public AnimateFrame(int type) {
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			
			// Both arrays are loaded whatever the type, but only the one matching the type is read
			// later.
			titleArr = getResources().obtainTypedArray(R.array.title_animation);
			blackblocksArr = getResources().obtainTypedArray(R.array.home_blackblocks_animation);
			
			titleArrSize = titleArr.length();
			blackblocksArrSize = blackblocksArr.length();
			
			if(type == Constant.MAIN_TITLE_ANIMATION) {
				size = titleArrSize;
			}
			else if(type == Constant.MAIN_BLACKBLOCKS_ANIMATION) {
				size = blackblocksArrSize;
			}
			
			o = new BitmapFactory.Options();
	        // Black-block frames decode at a quarter of their width and height, one sixteenth of
	        // the pixels. Title frames are set by resource id and do not use these options.
	        o.inSampleSize = 4;	
	        
	        if(type == Constant.MAIN_TITLE_ANIMATION) {
	        	// Title frames change every 150 ms and black blocks every 80 ms.
	        	sleepTime = 150;
	        }
	        else {
	        	sleepTime = 80;
	        }
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
		        // The sleep comes before each publish, so frame i appears about (i + 1) ×
		        // sleepTime after start. For example, black-block frame 5 appears at about 480 ms.
		        for (int i = 0; i < size; i++) {
		        	
		            Thread.sleep(sleepTime);
		            
		            publishProgress(i);
		        } 
		        
	    	}
	    	catch (Exception e) {
	    		// cancel(true) in onDestroy interrupts the sleep; the resulting exception ends the
	    		// loop here and is only logged.
	    		Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
	    	}
			
			return null;
		}

	    @Override
		protected void onProgressUpdate(Integer... frame) {
	    	
	    	if(type == Constant.MAIN_TITLE_ANIMATION) {
				// Each array entry is a drawable name, resolved to a resource id only when its
				// frame is shown.
				ivHeader.setImageResource(getResources().getIdentifier(titleArr.getString(frame[0]), "drawable", getPackageName()));
			}
			else if(type == Constant.MAIN_BLACKBLOCKS_ANIMATION) {
				// Every frame is decoded into a new bitmap and set as the block layout's
				// background.
				bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(blackblocksArr.getString(frame[0]), "drawable", getPackageName()), o);
				drawable = new BitmapDrawable(getResources(), bm);
				llMainBlackBlocks.setBackgroundDrawable(drawable);
				
				// Frames 5 to 20 reveal the menu items in the order Missions, Agent Rankings,
				// Briefing, Classified. Each item appears in white70, drops to white30 on the next
				// frame, then turns white on the frame after. Steps beyond the array's last index
				// never run.
				if(frame[0] == 5) {
					// Only frame 5 plays a sound.
					soundManager.playSound(SoundManager.TERMINATOR_TITLE_FLICKER);
	    			bMissions.setVisibility(View.VISIBLE);
	    			bMissions.setTextColor(getResources().getColor(R.color.white70));
	    		}
				else if(frame[0] == 6) {
					bMissions.setTextColor(getResources().getColor(R.color.white30));
					bAgentRankings.setVisibility(View.VISIBLE);
					bAgentRankings.setTextColor(getResources().getColor(R.color.white70));
				}
				else if(frame[0] == 7) {
					bMissions.setTextColor(getResources().getColor(R.color.white));
					bAgentRankings.setTextColor(getResources().getColor(R.color.white30));	
				}
				else if(frame[0] == 8) {
					bAgentRankings.setTextColor(getResources().getColor(R.color.white));
				}
				else if(frame[0] == 15) {
					bBriefing.setVisibility(View.VISIBLE);
					bBriefing.setTextColor(getResources().getColor(R.color.white70));
				}
				else if(frame[0] == 16) {
					bBriefing.setTextColor(getResources().getColor(R.color.white30));
				}
				else if(frame[0] == 17) {
					bBriefing.setTextColor(getResources().getColor(R.color.white));	
				}
				else if(frame[0] == 18) {
					bClassified.setVisibility(View.VISIBLE);
					bClassified.setTextColor(getResources().getColor(R.color.white70));
				}
				else if(frame[0] == 19) {
					bClassified.setTextColor(getResources().getColor(R.color.white30));	
				}
				else if(frame[0] == 20) {
					bClassified.setTextColor(getResources().getColor(R.color.white));
				}
				
			}
		}
	    
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Cancelling with interruption wakes the sleeping background thread so its loop stops; the
		// isCancelled check skips a task already cancelled.
		if(animateFrameTitle != null && !animateFrameTitle.isCancelled()) {
			animateFrameTitle.cancel(true);
		}
		
		if(animateFrameBlack != null && !animateFrameBlack.isCancelled()) {
			animateFrameBlack.cancel(true);
		}
		
		// Releases the sounds loaded by initSounds at startup.
		soundManager.cleanup();
	}
	
	/**
	 * Reached through performClick in the touch listener. It plays the opening sound, then moves
	 * to BriefingActivity.
	 */
	public void briefingOnClick(View view) {
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MainActivity.this, BriefingActivity.class, null, false, false, false);		
	}
	
	/**
	 * Same pattern as briefingOnClick, opening GameMenuActivity.
	 */
	public void missionsOnClick(View view) {
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MainActivity.this, GameMenuActivity.class, null, false, false, false);
	}
	
	/**
	 * Same pattern, opening AgentRankingsActivity.
	 */
	public void agentRankingsOnClick(View view) {
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MainActivity.this, AgentRankingsActivity.class, null, false, false, false);
	}
	
	/**
	 * Same pattern, opening MovieInfoActivity.
	 */
	public void classifiedOnClick(View view) {
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MainActivity.this, MovieInfoActivity.class, null, false, false, false);
	}
}
