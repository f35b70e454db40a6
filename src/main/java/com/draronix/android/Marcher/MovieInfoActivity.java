/*
 * Builds a menu screen of five text buttons laid over a frame-by-frame background animation.
 * onCreate inflates the layout and calls initializeActivity. initializeActivity places each button
 * with margins worked out from the screen size and density, gives it press feedback, and starts an
 * AnimateFrame task. That task steps through the frame names in a resource array every 80 ms. On
 * the UI thread, each step swaps the background bitmap and, on fixed frame indexes, makes a button
 * visible and flickers its text colour. Button clicks open other screens through the onClick
 * handlers, and onDestroy cancels the task.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.SoundManager;

public class MovieInfoActivity extends BaseScreen {
	protected static final String TAG = MovieInfoActivity.class
										.getSimpleName();

	private RelativeLayout rlClassifiedBackground;
	private TextView bStory,bGallery,bClips,bShowtimes,bDVDRelease;
	/**
	 * Holds the running task so onDestroy can cancel it.
	 */
	private AnimateFrame animateFrame;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_info_layout);
		
		initializeHeaderLayoutReferences(MovieInfoActivity.this);
		
		initializeActivity();
	}

	private void initializeActivity() {
		tvPageTitle.setText(getString(R.string.classified).toUpperCase());
		
		rlClassifiedBackground=(RelativeLayout)findViewById(R.id.rlClassifiedBackground);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// scaledDensity is used rather than density, so the user's font scale affects both the
		// header subtraction and the branch chosen below.
		float density = dm.scaledDensity;
		int displayWidth = dm.widthPixels;
		// screen height minus the header area
		int displayHeight = dm.heightPixels - (int) (80.0F * density);
		int wStory,hStory,wGallery,hGallery,wDVDRelease,hDVDRelease,wShowtimes,hShowtimes,hClips;
		
		// Horizontal margins are fractions of the full width, truncated to int. For example, 480
		// px wide gives wStory 120, wGallery 28, wDVDRelease 43 and wShowtimes 48.
		wStory = (int) (displayWidth*(0.25));
		wGallery=(int) (displayWidth*(0.06));
		wDVDRelease=(int) (displayWidth*(0.09));
		wShowtimes=(int) (displayWidth*(0.1));
		
		// Exact float equality picks a row of height fractions. Any other value, such as 1.5 or 3,
		// falls to the last branch, which uses the same fractions as density 2. For example,
		// heightPixels 800 at density 1 gives displayHeight 720, hStory 72, hClips 194 and
		// hDVDRelease 439.
		if(density==0.75){
			hStory=(int) (displayHeight*(0.09));
			hGallery=(int) (displayHeight*(0.18));
			hDVDRelease=(int) (displayHeight*(0.58));
			hShowtimes=(int) (displayHeight*(0.4));
			hClips=(int) (displayHeight*(0.25));
		}
		else if(density==1){
			hStory=(int) (displayHeight*(0.1));
			hGallery=(int) (displayHeight*(0.19));
			hDVDRelease=(int) (displayHeight*(0.61));
			hShowtimes=(int) (displayHeight*(0.42));
			hClips=(int) (displayHeight*(0.27));
		}
		else if (density==2){
			hStory=(int) (displayHeight*(0.11));
			hGallery=(int) (displayHeight*(0.21));
			hDVDRelease=(int) (displayHeight*(0.64));
			hShowtimes=(int) (displayHeight*(0.45));
			hClips=(int) (displayHeight*(0.30));
		}
		else{
			hStory=(int) (displayHeight*(0.11));
			hGallery=(int) (displayHeight*(0.21));
			hDVDRelease=(int) (displayHeight*(0.64));
			hShowtimes=(int) (displayHeight*(0.45));
			hClips=(int) (displayHeight*(0.30));
		}
		
		// Story and Gallery hang from the left edge with left and top margins, Clips is centred
		// horizontally with only a top margin, and Showtimes and DVD release hang from the right
		// edge with right and top margins. These params replace whatever the layout XML set.
		RelativeLayout.LayoutParams storyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		storyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		storyParams.setMargins(wStory, hStory, 0, 0);

		RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		galleryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		galleryParams.setMargins(wGallery, hGallery, 0, 0);
		
		RelativeLayout.LayoutParams clipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		clipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		clipsParams.setMargins(0, hClips, 0, 0);

		RelativeLayout.LayoutParams showtimesParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		showtimesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showtimesParams.setMargins(0, hShowtimes, wShowtimes, 0);
		
		RelativeLayout.LayoutParams dvdReleaseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dvdReleaseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dvdReleaseParams.setMargins(0, hDVDRelease, wDVDRelease, 0);		
		
		// The label text comes from the layout and is upper-cased here, so the layout strings can
		// be in any case.
		bStory=(TextView) findViewById(R.id.bStory);
		bStory.setLayoutParams(storyParams);
		bStory.setText(bStory.getText().toString().toUpperCase());		
		bStory.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
		bStory.setTypeface(knulMedium);
		// The listener returns true, so it consumes every touch event and a click happens only
		// through performClick on ACTION_UP. The text grows from TEXT_SIZE_CLASSIFIED to
		// TEXT_SIZE_CLASSIFIED_LARGE while pressed and returns to TEXT_SIZE_CLASSIFIED on release.
		bStory.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN and ACTION_UP are handled. A cancelled gesture matches neither
				// branch, so the text keeps the large size until a later ACTION_UP.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bStory.setTextSize(Constant.TEXT_SIZE_CLASSIFIED_LARGE);
				}else if(MotionEvent.ACTION_UP==event.getAction()){
					bStory.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
					bStory.performClick();
				}
				return true;
			}
		});
		
		// Gets the same setup and touch behaviour as bStory, with its own params.
		bGallery=(TextView) findViewById(R.id.bGallery);
		bGallery.setLayoutParams(galleryParams);
		bGallery.setText(bGallery.getText().toString().toUpperCase());		
		bGallery.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
		bGallery.setTypeface(knulMedium);
		bGallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bGallery.setTextSize(Constant.TEXT_SIZE_CLASSIFIED_LARGE);
				}else if(MotionEvent.ACTION_UP==event.getAction()){
					bGallery.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);					
					bGallery.performClick();
				}
				return true;
			}
		});
		
		// Gets the same setup and touch behaviour as bStory, centred horizontally.
		bClips=(TextView) findViewById(R.id.bClips);
		bClips.setLayoutParams(clipsParams);
		bClips.setText(bClips.getText().toString().toUpperCase());		
		bClips.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
		bClips.setTypeface(knulMedium);
		bClips.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bClips.setTextSize(Constant.TEXT_SIZE_CLASSIFIED_LARGE);
				}else if(MotionEvent.ACTION_UP==event.getAction()){
					bClips.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
					bClips.performClick();
				}
				return true;
			}
		});
		
		// Gets the same setup and touch behaviour as bStory, anchored to the right edge.
		bShowtimes=(TextView) findViewById(R.id.bShowtimes);
		bShowtimes.setLayoutParams(showtimesParams);
		bShowtimes.setText(bShowtimes.getText().toString().toUpperCase());		
		bShowtimes.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
		bShowtimes.setTypeface(knulMedium);
		bShowtimes.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bShowtimes.setTextSize(Constant.TEXT_SIZE_CLASSIFIED_LARGE);
				}else if(MotionEvent.ACTION_UP==event.getAction()){
					bShowtimes.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
					bShowtimes.performClick();
				}
				return true;
			}
		});
		
		// Gets the same setup and touch behaviour as bStory, anchored to the right edge.
		bDVDRelease=(TextView) findViewById(R.id.bDvdRelease);
		bDVDRelease.setLayoutParams(dvdReleaseParams);
		bDVDRelease.setText(bDVDRelease.getText().toString().toUpperCase());		
		bDVDRelease.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
		bDVDRelease.setTypeface(knulMedium);
		bDVDRelease.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bDVDRelease.setTextSize(Constant.TEXT_SIZE_CLASSIFIED_LARGE);
				}else if(MotionEvent.ACTION_UP==event.getAction()){
					bDVDRelease.setTextSize(Constant.TEXT_SIZE_CLASSIFIED);
					bDVDRelease.performClick();
				}
				return true;
			}
		});
		
	
		
		// Started only after all five buttons are bound, because onProgressUpdate writes to every
		// one of them.
		animateFrame = new AnimateFrame(Constant.CLASSIFIED_BLACKBLOCKS_ANIMATION);
		animateFrame.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the sleeping worker thread, which ends the loop in
		// doInBackground. publishProgress posts nothing once the task is cancelled, so no frame is
		// decoded after the screen is destroyed.
		if (animateFrame != null && !animateFrame.isCancelled()) {
			animateFrame.cancel(true);
		}
	}	
	
	// Plays the background frame animation and reveals the buttons on given frames
	private class AnimateFrame extends AsyncTask<Void, Integer, Void>
	{
		private Drawable drawable;
		private BitmapFactory.Options o;
		private Bitmap bm;
		/**
		 * Frame count, set on the UI thread in onPreExecute, which runs before doInBackground
		 * reads it.
		 */
		private int ArrSize;
		private TypedArray classifiedArr;	
		private int type;

		public AnimateFrame(int type) {
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			// Each array entry is a drawable resource name, resolved by name in onProgressUpdate.
			classifiedArr = getResources().obtainTypedArray(R.array.classified_blackblocks_animation);
			ArrSize = classifiedArr.length();
			
			o = new BitmapFactory.Options();
            // Decodes every frame at half width and half height, a quarter of the pixels. For
            // example, a 960x1600 frame becomes 480x800.
            o.inSampleSize = 2;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		    try
		    {
		        // The sleep comes before each publish, so frame 0 appears after 80 ms and the
		        // whole run takes about ArrSize times 80 ms. For example, 25 frames take 2
		        // seconds.
		        for (int i = 0; i < ArrSize; i++)
		        {
		            Thread.sleep(80);
		            publishProgress(i);
		        }
		    }
		    catch (Exception e)
		    {
		    	// Any exception, including the InterruptedException from cancel(true), is logged
		    	// at debug level and stops the loop early. The task then returns normally.
		    	Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		    }
		    
		    return null;
		}

		@Override
		protected void onProgressUpdate(Integer... frame)
		{
			// frame[0] is the loop index i. A new bitmap is decoded on every step and replaces the
			// one held in bm.
			bm = BitmapFactory.decodeResource(getResources(), getResources()
					.getIdentifier(classifiedArr.getString(frame[0]), "drawable", getPackageName()), o);
			drawable = new BitmapDrawable(getResources(), bm);
			rlClassifiedBackground.setBackgroundDrawable(drawable);
			
			// Each button goes through a three-frame flicker: it appears at white70, drops to
			// white30 on the next frame, and reaches white on the frame after. The steps overlap:
			// Showtimes runs over frames 2 to 4, Story 4 to 6, DVD release 5 to 7, Clips 11 to 13
			// and Gallery 17 to 19. Other frames change only the background, and the sound plays
			// only on frame 2. setVisibility(VISIBLE) is called only in these branches, so a
			// shorter frame array never reaches the later buttons.
			if(frame[0]==2){
				soundManager.playSound(SoundManager.TERMINATOR_TITLE_FLICKER);
				bShowtimes.setVisibility(View.VISIBLE);
				bShowtimes.setTextColor(getResources().getColor(R.color.white70));
			}
			else if(frame[0]==3)
				bShowtimes.setTextColor(getResources().getColor(R.color.white30));
			else if(frame[0]==4){				
				bShowtimes.setTextColor(getResources().getColor(R.color.white));
				bStory.setVisibility(View.VISIBLE);
				bStory.setTextColor(getResources().getColor(R.color.white70));
			}
			else if(frame[0]==5){				
				bDVDRelease.setVisibility(View.VISIBLE);
				bDVDRelease.setTextColor(getResources().getColor(R.color.white70));
				bStory.setTextColor(getResources().getColor(R.color.white30));
			}
			else if(frame[0]==6){
				bStory.setTextColor(getResources().getColor(R.color.white));
				bDVDRelease.setTextColor(getResources().getColor(R.color.white30));
			}
			else if(frame[0]==7)
				bDVDRelease.setTextColor(getResources().getColor(R.color.white));
			else if (frame[0] == 11){				
				bClips.setVisibility(View.VISIBLE);
				bClips.setTextColor(getResources().getColor(R.color.white70));
			}
			else if (frame[0]==12)
				bClips.setTextColor(getResources().getColor(R.color.white30));
			else if(frame[0]==13)
				bClips.setTextColor(getResources().getColor(R.color.white));
			else if (frame[0] == 17){
				bGallery.setVisibility(View.VISIBLE);
				bGallery.setTextColor(getResources().getColor(R.color.white70));
			}
			else if (frame[0]==18)
				bGallery.setTextColor(getResources().getColor(R.color.white30));
			else if(frame[0]==19)
				bGallery.setTextColor(getResources().getColor(R.color.white));
			
		}
	}
	
	/**
	 * The click handlers are public and take a View, which is the form Android requires for
	 * methods named in a layout onClick attribute. Each one plays
	 * SoundManager.TERMINATOR_SLIDE_OPEN before opening its screen.
	 */
	public void storyOnClick(View v){
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MovieInfoActivity.this, StoryActivity.class, null, false, false, false);
	}
	
	public void galleryOnClick(View v){
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MovieInfoActivity.this, GalleryActivity.class, null, false, false, false);
	}
	
	public void clipsOnClick(View v){
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MovieInfoActivity.this, ClipGalleryActivity.class, null, false, false, false);
	}
	
	public void showtimesOnClick(View v){
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MovieInfoActivity.this, ShowtimesActivity.class, null, false, false, false);
	}
	
	public void dvdReleaseOnClick(View v){
		soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
		moveToActivity(MovieInfoActivity.this, DVDReleaseActivity.class, null, false, false, false);
	}
}
