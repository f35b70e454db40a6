package com.draronix.android.Marcher;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.draronix.android.Marcher.Facebook.BaseRequestListener;
import com.draronix.android.Marcher.Facebook.FBAuthConstants;
import com.draronix.android.Marcher.Facebook.FBAuthenticatorActivity;
import com.draronix.android.Marcher.Facebook.FBSessionEvents;
import com.draronix.android.Marcher.Facebook.FBSessionStore;
import com.draronix.android.Marcher.Facebook.LoginButton;
import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataRank;
import com.draronix.android.Marcher.Model.DataScore;
import com.draronix.android.Marcher.Request.RequestProcessor;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.BCrypt;
import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.SoundManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the player's rank, score and mission count for the signed-in Facebook user, sends any
 * cached scores once the user is known, and opens the country or world top-ten screens.
 */
public class AgentRankingsActivity extends BaseScreen {
	
	protected static final String TAG = AgentRankingsActivity.class.getSimpleName();
	
	// for text views
	private TextView tvProfile, tvRank, tvScore, tvMC, tvRankNum, tvScoreNum, tvMCNum, tvLoggedIn, tvWorldTen, tvCountryTen;
	
	// for image views
	private ImageView ivFBLeftArrow, ivFBRightArrow, ivCTLeftArrow, ivCTRightArrow, ivWTLeftArrow, ivWTRightArrow;
	
	// for animation
	private AnimationDrawable animateFBLeft, animateFBRight, animateCTLeft, animateCTRight, animateWTLeft, animateWTRight;
	
	// for facebook
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Requests made through this runner complete on background threads, not the UI thread.
	 */
	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	
	/**
	 * Guards submittedScoreCount, which the score-submission threads share.
	 */
	private Object mutex = new Object();
	protected int submittedScoreCount = 0;
	// the session listeners, removed when the screen is destroyed
	private FbAPIsAuthListener authListener = new FbAPIsAuthListener();
	private FbAPIsLogoutListener logoutListener = new FbAPIsLogoutListener();
	// set when onCreate has asked for the user data, so the first onResume doesn't ask again
	private boolean isUserDataRequested = false;
	
	// for facebook button
	private LoginButton ivFBLogo;
	private LinearLayout llFBLoginBtn;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header references are set up before initializeActivity, because that method sets
        // tvPageTitle.
        super.onCreate(savedInstanceState);
        
        // set the activity main layout
        this.setContentView(R.layout.agent_rankings_layout);
        
        // initialize header layout references
        // DON'T REMOVE THIS LINE
        initializeHeaderLayoutReferences(this);
        
        // initialize activity UI
        initializeActivity();
        
        // initialize Facebook UI
        initializeFacebook();
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The check runs before the restore further down, so it sees the session as the activity
    	// holds it when resuming.
    	if (facebook != null && facebook.isSessionValid()) {
		    	
		    	// update FB access token
		    	facebook.extendAccessTokenIfNeeded(AgentRankingsActivity.this, null);
		    	
		    	// Skipped on the resume that follows onCreate, which has already asked once. It is
		    	// also skipped offline, leaving the views as they were.
		    	if (isNetworkAvailable() && !isUserDataRequested) {
		    		tvLoggedIn.setText(R.string.retrieving_message);
		    		requestUserData();	// sync player score
		    	}
    	}
	    else {
	    	Logger.printMessage("Facebook session", "No user facebook session", Log.DEBUG);
	    	
	        // show default score (0)
			tvLoggedIn.setText(R.string.register_score_message);
			
			tvRankNum.setText("0");
			tvScoreNum.setText("0");
			tvMCNum.setText("0");
	    }
	    
	    // Check previous session to resume authenticated session
	    FBSessionStore.restore(facebook, AgentRankingsActivity.this);
		
		// set the button image
		ivFBLogo.init(this, FBAuthConstants.FB_AUTHORIZE_ACTIVITY_RESULT_CODE, facebook, FBAuthConstants.FB_PERMISSIONS);
		// Cleared here so every later resume asks for the user data again.
		isUserDataRequested = false;
    }
    
    private void initializeActivity() {
    	
    	// initialize page title
		tvPageTitle.setText(getString(R.string.agent_rankings).toUpperCase());
		
		// initialize profile
		tvProfile = (TextView) findViewById(R.id.tvProfile);
		tvProfile.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_PROFILE);
		tvProfile.setTypeface(knulBold);
		
		tvRank = (TextView) findViewById(R.id.tvRank);
		tvRank.setTextSize(14);
		tvRank.setTypeface(knulBold);
		
		tvScore = (TextView) findViewById(R.id.tvScore);
		tvScore.setTextSize(14);
		tvScore.setTypeface(knulBold);
		
		tvMC = (TextView) findViewById(R.id.tvMC);
		tvMC.setTextSize(14);
		tvMC.setTypeface(knulBold);
		
		tvRankNum = (TextView) findViewById(R.id.tvRankNum);
		tvRankNum.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_NUMBER);
		tvRankNum.setTypeface(knulBold);
		
		tvScoreNum = (TextView) findViewById(R.id.tvScoreNum);
		tvScoreNum.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_NUMBER);
		tvScoreNum.setTypeface(knulBold);
		
		tvMCNum = (TextView) findViewById(R.id.tvMCNum);
		tvMCNum.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_NUMBER);
		tvMCNum.setTypeface(knulBold);
		
		// initialize animated arrow (Facebook)
		ivFBLeftArrow = (ImageView) findViewById(R.id.ivFBLeftArrow);
		ivFBLeftArrow.setImageResource(R.drawable.arrow_left_animation);
		animateFBLeft = (AnimationDrawable) ivFBLeftArrow.getDrawable();
		
		ivFBRightArrow = (ImageView) findViewById(R.id.ivFBRightArrow);
		ivFBRightArrow.setImageResource(R.drawable.arrow_right_animation);
		animateFBRight = (AnimationDrawable) ivFBRightArrow.getDrawable();
		
		// initialize animated arrow (CT)
		ivCTLeftArrow = (ImageView) findViewById(R.id.ivCTLeftArrow);
		ivCTLeftArrow.setImageResource(R.drawable.arrow_left_animation);
		animateCTLeft = (AnimationDrawable) ivCTLeftArrow.getDrawable();
		ivCTRightArrow = (ImageView) findViewById(R.id.ivCTRightArrow);
		ivCTRightArrow.setImageResource(R.drawable.arrow_right_animation);
		animateCTRight = (AnimationDrawable) ivCTRightArrow.getDrawable();
		
		// initialize animated arrow (WT)
		ivWTLeftArrow = (ImageView) findViewById(R.id.ivWTLeftArrow);
		ivWTLeftArrow.setImageResource(R.drawable.arrow_left_animation);
		animateWTLeft = (AnimationDrawable) ivWTLeftArrow.getDrawable();
		ivWTRightArrow = (ImageView) findViewById(R.id.ivWTRightArrow);
		ivWTRightArrow.setImageResource(R.drawable.arrow_right_animation);
		animateWTRight = (AnimationDrawable) ivWTRightArrow.getDrawable();
		
		// initialize tvLoggedIn
		tvLoggedIn = (TextView) findViewById(R.id.tvLoggedIn);
		tvLoggedIn.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_MESSAGE);
		tvLoggedIn.setTypeface(knulMedium);
		
		// initialize top ten players World-wide by region
		tvWorldTen = (TextView) findViewById(R.id.tvWorldTen);
		// capitalize the title
		tvWorldTen.setText(tvWorldTen.getText().toString().toUpperCase());
		tvWorldTen.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_BUTTON);
		tvWorldTen.setTypeface(knulMedium);
		
		// initialize top ten players in country
		tvCountryTen = (TextView) findViewById(R.id.tvCountryTen);
		// capitalize the title
		tvCountryTen.setText(tvCountryTen.getText().toString().toUpperCase());
		tvCountryTen.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_BUTTON);
		tvCountryTen.setTypeface(knulMedium);
    }
    
    private void initializeFacebook(){
    	
		// restore user's facebook session
		FBSessionStore.restore(facebook, AgentRankingsActivity.this);
		
		// register the session listeners
		FBSessionEvents.addAuthListener(authListener);
		FBSessionEvents.addLogoutListener(logoutListener);
		
		// The button must exist before onResume, which calls init on it.
		ivFBLogo = (LoginButton) findViewById(R.id.ivFBLogo);
		
		// set the button image
		ivFBLogo.init(this, FBAuthConstants.FB_AUTHORIZE_ACTIVITY_RESULT_CODE, facebook, FBAuthConstants.FB_PERMISSIONS);
		
		// show user facebook name
	    if (facebook.isSessionValid()) {
	    	// display message
	    	tvLoggedIn.setText(R.string.retrieving_message);
	    	
	        requestUserData();	// sync player score
	        // Stops the onResume that follows this onCreate from sending a second request.
	        isUserDataRequested = true;
	    }
	    else {
	    	Logger.printMessage("Facebook session", "No user facebook session", Log.DEBUG);
	    	
	        // show default score (0)
			tvLoggedIn.setText(R.string.register_score_message);
			
			tvRankNum.setText("0");
			tvScoreNum.setText("0");
			tvMCNum.setText("0");
	    }
    	
		// action after click the logo
		ivFBLogo.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	
	        	// animate arrow
	        	animateFBLeft.start();
	    		animateFBRight.start();
	        	
	        	if (facebook.isSessionValid()) {
	        		// Listeners are told before the request goes out. onLogoutFinish comes only
	        		// after a successful reply, and the error callbacks below only log.
	        		FBSessionEvents.onLogoutBegin();
	        		mAsyncRunner.logout(AgentRankingsActivity.this, 
							new AsyncFacebookRunner.RequestListener() {
								@Override
								public void onComplete(String response, Object state) {
									// The logout listener's methods run on the runner's background
									// thread. That is why the UI work below is posted to the UI
									// thread.
									try {
										Logger.printMessage("Facebook Logout", "Logout success & invalidate session", Log.DEBUG);
										// The local session is dropped first, so isSessionValid is
										// false by the time listeners reset the views.
										facebook.logout(AgentRankingsActivity.this);
										
										// forget the saved session, or the next restore signs in again
										FBSessionStore.clear(AgentRankingsActivity.this);
										
										// remove the cached FB user on logout
										dataManager.removeObject("CACHE:FB_USER");
										
										// set the button image and tell the session listeners on the UI
										// thread, as they set the views
										runOnUiThread(new Runnable() {
											public void run() {
												ivFBLogo.init(AgentRankingsActivity.this, FBAuthConstants.FB_AUTHORIZE_ACTIVITY_RESULT_CODE, facebook, FBAuthConstants.FB_PERMISSIONS);
												FBSessionEvents.onLogoutFinish();
											}
										});
									} catch (MalformedURLException e) {
										Logger.printMessage("Facebook Logout", e.getMessage(), Log.DEBUG);
									} catch (IOException e) {
										Logger.printMessage("Facebook Logout", e.getMessage(), Log.DEBUG);
									}
								}

								@Override
								public void onIOException(IOException e, Object state) {
									Logger.printMessage("Facebook Logout API request",e.getMessage(),Log.DEBUG);
								}

								@Override
								public void onFileNotFoundException(FileNotFoundException e, Object state) {
									Logger.printMessage("Facebook Logout API request",e.getMessage(),Log.DEBUG);
								}

								@Override
								public void onMalformedURLException(MalformedURLException e, Object state) {
									Logger.printMessage("Facebook Logout API request",e.getMessage(),Log.DEBUG);                                 
								}

								@Override
								public void onFacebookError(FacebookError e, Object state) {
									Logger.printMessage("Facebook Logout API request",e.getMessage(),Log.DEBUG);                                 
								}
	            	});
	            } else {
	            	Logger.printMessage("Facebook Login", "Login on click", Log.DEBUG);
	            	// Not signed in: the authenticator activity performs the login.
	            	loginToFacebook(AgentRankingsActivity.class.getName(), false);
	            }
	        }
	    });
		
		// action for facebook LinearLayout
		llFBLoginBtn = (LinearLayout) findViewById(R.id.llFBloginBtn);
		llFBLoginBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				// A tap anywhere on the row goes through the logo's handler, so login and logout
				// follow the same path.
				ivFBLogo.performClick();
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The session listeners are inner classes that hold this activity. Left registered, they
    	// keep it reachable after it is destroyed.
    	FBSessionEvents.removeAuthListener(authListener);
    	FBSessionEvents.removeLogoutListener(logoutListener);
    	
    	// Stops and frees references to the animation
		if (animateFBLeft != null) {
			animateFBLeft.stop();
			// Clearing the callback drops the drawable's reference to its view.
			animateFBLeft.setCallback(null);
		}
		
		if (animateFBRight != null) {
			animateFBRight.stop();
			animateFBRight.setCallback(null);
		}
		
		if (animateCTLeft != null) {
			animateCTLeft.stop();
			animateCTLeft.setCallback(null);
		}
		
		if (animateCTRight != null) {
			animateCTRight.stop();
			animateCTRight.setCallback(null);
		}
		
		if (animateWTLeft != null) {
			animateWTLeft.stop();
			animateWTLeft.setCallback(null);
		}
		
		if (animateWTRight != null) {
			animateWTRight.stop();
			animateWTRight.setCallback(null);
		}
    }
    
    //------------------------------ Start of Facebook API calls -------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// This passes the result of the authorize flow started by the login button back to the
    	// Facebook object, which finishes the sign-in.
    	facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
	/**
	 * isLogout travels to the authenticator as "FB_LOGOUT". nextScreenClassName names the screen
	 * it should go to afterwards. Any failure to start it is only logged.
	 */
	protected void loginToFacebook(String nextScreenClassName, boolean isLogout) {
		try {
			Intent intent = new Intent(this, FBAuthenticatorActivity.class);
			
			// tell the authenticator whether to log out
			intent.putExtra("FB_LOGOUT", isLogout);
			
			intent.putExtra("nextScreenClassName", nextScreenClassName);
			
			// go to next activity
			startActivity(intent);
		}
		catch (Exception e) {
			Logger.printMessage("Login to facebook", e.getMessage(), Log.DEBUG);
		}
	}
    
    public void requestUserData(){
    	// parameters to pass in the request
		Bundle params = new Bundle();
		// Only the name field is requested. The listener also reads "id" from the reply.
		params.putString("fields", "name");
		
        // The reply arrives off the UI thread, in UserRequestListener.
        mAsyncRunner.request("me", params, new UserRequestListener());
    }

    public class FbAPIsAuthListener implements FBSessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
	    	Logger.printMessage("Facebook API Auth","Login Success",Log.DEBUG);
	    	tvLoggedIn.setText(R.string.retrieving_message);
	    	
	    	// A fresh login syncs the score at once, without waiting for a resume.
	    	requestUserData();	
		}

		@Override
		public void onAuthFail(String error) {
			Logger.printMessage("Facebook API Auth","Login Failed: " + error,Log.DEBUG);
		}	
    }
    
    public class FbAPIsLogoutListener implements FBSessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin() {    
			Logger.printMessage(TAG,"Logging out...",Log.DEBUG);
		}

		@Override
		public void onLogoutFinish() {
			// Runs on the UI thread, posted by the logout handler.
			tvLoggedIn.setText(R.string.register_score_message);

			// reset player's score when user logged out
			tvRankNum.setText("0");
			tvScoreNum.setText("0");
			tvMCNum.setText("0");
			
			Logger.printMessage("Facebook API Logout","You have logged out! ",Log.DEBUG);
		}
	}

    public class UserRequestListener extends BaseRequestListener {
    	
		DataRank fbUser = null;
		
        @SuppressWarnings("unchecked")
        @Override
        public void onComplete(final String response, final Object state) {
        	try {
        		JSONObject jsonObject = new JSONObject(response);
        		Logger.printMessage("FB API request", "JSON res: " + jsonObject.toString(), Log.DEBUG);
        		
        		// Both id and name are needed, since the submit and fetch calls key on the UID.
        		// Without them nothing is cached or sent.
        		if (jsonObject.has("id") && jsonObject.has("name")) {
        			fbUser = new DataRank();
        			fbUser.setFBUid(jsonObject.getString("id"));
        			fbUser.setFBName(jsonObject.getString("name"));
        			
        			// store DataRank object to cache
        			dataManager.storeObject("CACHE:FB_USER", fbUser);
        			
        			// Each submit gets the full vector size, so its thread can tell when every
        			// reply has arrived.
        			String countryId = getCountryId();
	            	Vector<DataScore> vDataScore = (Vector<DataScore>) dataManager.getObject("CACHE:SCORE");
		            	
	            	// A missing score cache means nothing is pending, so the stored score is
	            	// fetched instead. An empty vector sends nothing and fetches nothing.
	            	if (vDataScore != null) {
		            			
		            	// check if the vDataScore is empty
		            	if (vDataScore.size() > 0) {
		            		
		            		// submit each score one-by-one
		            		for (int k=0; k<vDataScore.size(); k++) {
			            		// submit score to web server with Facebook UID & Name,
				        		// passing in the size of the vector
				        			apiSubmitScore(fbUser.getFBName(), fbUser.getFBUid(),
				        					vDataScore.get(k).getBlockId(), vDataScore.get(k).getScore(), countryId, vDataScore.size());
		            		}
		            	} // end of empty DataScore vector
	            	} // end of DataScore vector null check
	            	else {
	            		// request score from web server by Facebook UID
				    	apiGetScore(fbUser);
	            	}	            		
        		} // end if check for Facebook name & UID
        		else
        			Logger.printMessage("FB API request", "Fail to get FB UID & FB Name", Log.DEBUG);
        	}
        	catch (JSONException e) {
        		Logger.printMessage("FB API request", e.getMessage(), Log.DEBUG);
        	}
        }
        
        @Override
		public void onFacebookError(FacebookError e, final Object state) {
			Logger.printMessage("Facebook Login","onFacebookError "+e.getMessage(),Log.DEBUG);
		}
    }
    //------------------------------ End of Facebook API calls -------------------------------------
    
    //------------------------------ Start of Backend API calls ------------------------------------
	private void apiGetScore(final DataRank user) {
		// The instance is created before the thread starts, so getInstance inside the thread has
		// one to return.
		RequestProcessor.createInstance(this);
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				// Any result other than SUCCESS, including this starting value, takes the failure
				// branch.
				byte res = 0;
				
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("output_mode", "9"));
				nameValuePair.add(new BasicNameValuePair("mode","com.inca2.project.site.mobilegame.getscorebyfbuid"));
				nameValuePair.add(new BasicNameValuePair("cache_file_format","json"));
				nameValuePair.add(new BasicNameValuePair("root_block_type","MobileApp"));
				nameValuePair.add(new BasicNameValuePair("localisation_section","mobileapp"));
				nameValuePair.add(new BasicNameValuePair("language",getLanguage()));
				nameValuePair.add(new BasicNameValuePair("fb_uid",user.getFBUid()));
				
				RequestProcessor requestProcessor = RequestProcessor.getInstance();
				res = requestProcessor.apiGetScore(nameValuePair);
				Logger.printMessage("Api call - Get Score", Byte.toString(res), Log.DEBUG);
				
				if (res == ResultType.SUCCESS) {
					// displayScore posts its own work to the UI thread, so it is safe to call from
					// this worker thread.
					displayScore();
				} else {
					// views and toasts must be touched on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							tvLoggedIn.setText(R.string.register_score_message);
							tvRankNum.setText("0");
							tvScoreNum.setText("0");
							tvMCNum.setText("0");
							
							Toast.makeText(AgentRankingsActivity.this, "Fail to login facebook. Please try again!", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		thread.start();
    }
    
    private void displayScore() {
    	runOnUiThread(new Runnable() {
			public void run() {
				// The numbers shown are whatever the cached user holds. Without a cached user, the
				// views keep their current text.
				DataRank cacheUser = (DataRank) dataManager.getObject("CACHE:FB_USER");
				
				if(cacheUser!=null) {	
					// display message
					tvLoggedIn.setText(R.string.logged_in_message);
					// The name is appended after the "logged in" text.
					tvLoggedIn.append(cacheUser.getFBName());
					
					tvRankNum.setText(Integer.toString(cacheUser.getGlobalRank()));
					tvScoreNum.setText(Integer.toString(cacheUser.getScore()));
					tvMCNum.setText(Integer.toString(cacheUser.getMissionCount()));
				}
			}
    	});
    }

    private void apiSubmitScore(final String fbName,
    							final String fbUid,
    							final int blockId,
    							final int score,
    							final String countryId,
    							final int scoreCount) {
    	
		// include hash string with bcrypt in the URL parameters for verification at server-side
		StringBuilder sb = new StringBuilder();
		// The token input joins UID, mission id and score with "$". For example, UID "123", block
		// 4 and score 900 give "123$4$900".
		sb.append(fbUid);
		sb.append("$");
		sb.append(String.valueOf(blockId));
		sb.append("$");
		sb.append(String.valueOf(score));
		
		String authStr = sb.toString();
		// With a fixed salt, the same three values always hash to the same token. Changing the
		// order, separator or salt changes every token sent.
		final String hashStr = BCrypt.hashpw(authStr, "$2a$08$SaltPlaceholder0000000$");

		RequestProcessor.createInstance(this);
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("output_mode", "9"));
				nameValuePair.add(new BasicNameValuePair("mode","com.inca2.project.site.mobilegame.submitscore"));
				nameValuePair.add(new BasicNameValuePair("cache_file_format","json"));
				nameValuePair.add(new BasicNameValuePair("root_block_type","MobileApp"));
				nameValuePair.add(new BasicNameValuePair("localisation_section","mobileapp"));
				nameValuePair.add(new BasicNameValuePair("language",getLanguage()));
				
				nameValuePair.add(new BasicNameValuePair("score",String.valueOf(score)));
				nameValuePair.add(new BasicNameValuePair("fb_uid",fbUid));
				nameValuePair.add(new BasicNameValuePair("fb_name",fbName));
				nameValuePair.add(new BasicNameValuePair("country_id",countryId));
				nameValuePair.add(new BasicNameValuePair("mission_id",String.valueOf(blockId)));
				
				// pass in self-defined authentication token to request
				nameValuePair.add(new BasicNameValuePair("token", hashStr));
				
				// Submit score
				RequestProcessor requestProcessor = RequestProcessor.getInstance();
				byte res = requestProcessor.apiSubmitScore(nameValuePair);
				
				// count the submitted scores; the count is read and reset under the same lock
				synchronized(mutex) {
					submittedScoreCount++;
				
					if (res == ResultType.SUCCESS) {
						if(submittedScoreCount == scoreCount) {
							// display score
							displayScore();
							
							// remove the "CACHE:SCORE" from the cache
							// since the player has submitted the score
							dataManager.removeObject("CACHE:SCORE");
						}
					} // end score submission on success
					else {
						// A failed submit falls back to fetching the server's stored score by UID,
						// once per failed reply.
						DataRank fbUser = new DataRank();
						fbUser.setFBUid(fbUid);
						fbUser.setFBName(fbName);
						apiGetScore(fbUser);
					}
					// every score has answered: the next sync counts from 0
					if(submittedScoreCount == scoreCount) {
						submittedScoreCount = 0;
					}
				}
			} // end run
		}); // end thread initialization
		thread.start();
    }
    //------------------------------ End of Backend API calls ------------------------------------
    
    public void countryTenOnClick(View view) {
    	int transitionTime = 0;

    	// The delay is the sum of the first half of the frame durations. Six frames of 50 ms give
    	// 150 ms. Integer division means five frames count only two, and a single frame gives no
    	// delay.
    	for (int i=0; i<(animateCTLeft.getNumberOfFrames()/2); i++) {
			transitionTime += animateCTLeft.getDuration(i);
		}
    	
    	// animate arrow
    	animateCTLeft.start();
		animateCTRight.start();
    	
    	// enlarge the text
		tvCountryTen.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_BUTTON_LARGE);
    	
    	// continue after half of the animation
        Handler handler = new Handler();
        // Posted on the UI thread's looper, so the views and the animations can be touched inside.
        handler.postDelayed(new Runnable() {
            public void run() {
            	soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
				
            	// stop the animation & reset it to origin
				animateCTLeft.stop();
				animateCTRight.stop();

				// set back to original size
				tvCountryTen.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_BUTTON);
				
				// go to Ranking details page
		    	Bundle b = new Bundle();
		    	// Tells the top-ten screen which ranking to load.
		    	b.putInt("RANK_TYPE", Constant.COUNTRY_RANK);
		    	
		    	moveToActivity(AgentRankingsActivity.this, TopTenRankingsActivity.class, b, false, false, false);
            }
        }, transitionTime);
	}
    
    public void worldTenOnClick(View view) {
    	int transitionTime = 0;

    	// Same half-animation delay as the country button, taken from the world arrow's frames.
    	for (int i=0; i<(animateWTLeft.getNumberOfFrames()/2); i++) {
			transitionTime += animateWTLeft.getDuration(i);
		}
    	
    	// animate arrow
    	animateWTLeft.start();
		animateWTRight.start();
    	
    	// enlarge the text
		tvWorldTen.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_BUTTON_LARGE);
    	
    	// continue after half of the animation
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            	soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
            	
				// stop the animation & reset it to origin
				animateWTLeft.stop();
				animateWTRight.stop();
				
				// set back to original size
				tvWorldTen.setTextSize(Constant.TEXT_SIZE_AGENT_RANKINGS_BUTTON);
				
				// go to Ranking details page
		    	Bundle b = new Bundle();
		    	b.putInt("RANK_TYPE", Constant.WORLD_RANK);
				
				moveToActivity(AgentRankingsActivity.this, TopTenRankingsActivity.class, b, false, false, false);
            }
        }, transitionTime);
	}
}
