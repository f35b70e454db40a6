/*
 * Shows the mission list screen: a background thread reads mission blocks and mission states from
 * two JSON files, joins them by block id with decrypted flags from preferences, and hands the
 * result to the UI thread. The UI thread swaps that result into the shared mission vector that the
 * list adapter renders. onCreate first shows any list cached in the data manager, and each
 * onResume starts a fresh reload. Tapping a released row opens the game screen with that mission's
 * position and block id, while tapping the intro text plays the arrow animations before opening
 * the intro screen.
 */
package com.draronix.android.Marcher;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataMission;
import com.draronix.android.Marcher.Util.CustomTypefaceSpan;
import com.draronix.android.Marcher.Util.JSONFileCreater;
import com.draronix.android.Marcher.Util.SoundManager;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMenuActivity extends BaseScreen {

	protected static final String TAG = GameMenuActivity.class.getSimpleName();
	private TextView tvObjective;
	private TextView tvIntro;
	private ListView lvMissionInfo;
	private ImageView ivLeftArrow;
	private ImageView ivRightArrow;
	private AnimationDrawable animateLeft;
	private AnimationDrawable animateRight;
	/**
	 * Shared list that the adapter reads by position. The reload thread builds a separate vector,
	 * and only the UI-thread runnable clears and refills this one, so the adapter never sees a
	 * half-built list.
	 */
	private Vector<DataMission> dataMission = new Vector<DataMission>();
	private MissionInfoListAdapter adapter;
	/**
	 * Cleared by the first accepted tap so a second tap cannot start another game screen, and set
	 * back to true by onResume when the user returns.
	 */
	private boolean isItemSelectable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_menu_layout);
		initializeHeaderLayoutReferences(this);
		initializeActivity();
		
		// Shows the list last stored under this key right away, before the file reload started in
		// onResume finishes. With nothing cached, the list stays empty until that reload posts its
		// result.
		@SuppressWarnings("unchecked")
		Vector<DataMission> cacheMission = (Vector<DataMission>) dataManager.getObject("CACHE:GAMEMISSION");
		if(cacheMission != null)
		{
			dataMission = cacheMission;
			
			if(adapter == null)
			{
				adapter = new MissionInfoListAdapter();
				lvMissionInfo.setAdapter(adapter);
			}
			else
				adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() 
	{

		super.onResume();
		
		// Each return to the screen re-reads both files, so state changes made elsewhere, such as
		// a decrypted flag in preferences, show up in the list.
		isItemSelectable = true;
		getMissions();
	}
	
	/**
	 * This method will initialize all views for activity.
	 */
	private void initializeActivity()
	{
		tvPageTitle.setText(getString(R.string.missions).toUpperCase());

		tvObjective = (TextView) findViewById(R.id.tvObjective);
		tvObjective.setTypeface(knulMedium);
		tvObjective.setTextSize(14);
		
		SpannableString alertText = new SpannableString(
				getString(R.string.alert));
		// The bold span covers only the alert word. The space and message appended after it fall
		// outside the span and keep the view's medium typeface.
		alertText.setSpan(new CustomTypefaceSpan("", knulBold), 0,
				alertText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvObjective.setText(alertText);

		tvObjective.append(" ");
		tvObjective.append(getString(R.string.alert_message));
		
		ivLeftArrow = (ImageView) findViewById(R.id.ivLeftArrow);
		ivLeftArrow.setImageResource(R.drawable.arrow_left_animation);
		// The image resources are animation lists, so the drawable can be cast here, started by
		// introOnClick and stopped in onDestroy.
		animateLeft = (AnimationDrawable) ivLeftArrow.getDrawable();
		
		ivRightArrow = (ImageView) findViewById(R.id.ivRightArrow);
		ivRightArrow.setImageResource(R.drawable.arrow_right_animation);
		animateRight = (AnimationDrawable) ivRightArrow.getDrawable();
		
		tvIntro = (TextView) findViewById(R.id.tvIntro);
		tvIntro.setTypeface(knulMedium);
		tvIntro.setTextSize(20);

		tvIntro.setText(tvIntro.getText().toString().toUpperCase());

		lvMissionInfo = (ListView) findViewById(android.R.id.list);
		// A zero height and a null divider together remove the line between rows.
		lvMissionInfo.setDividerHeight(0);
		lvMissionInfo.setDivider(null);
		
		isItemSelectable = true;
		lvMissionInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) 
			{
				// Locked missions ignore taps, and once one tap is accepted, later taps do nothing
				// until onResume.
				if (dataMission.get(position).getReleased() && isItemSelectable) 
				{
					isItemSelectable = false;

					soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);

					Bundle b = new Bundle();
					b.putInt("MISSION", position);
					// MISSION_STATE is put only for decrypted missions, so for every other mission
					// the receiver finds the key absent rather than false.
					if(dataMission.get(position).getIsDecrypted())
						b.putBoolean("MISSION_STATE", true);
					
					b.putInt("MISSION_ID", dataMission.get(position).getBlockId());
					moveToActivity(GameMenuActivity.this, GameActivity.class, b, false, false, false);
				}
			}
		});

		lvMissionInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if(animateLeft != null)
		{
			animateLeft.stop();
			// Detaching the callback means the stopped drawables no longer call back into this
			// activity's views.
			animateLeft.setCallback(null);
		}
		
		if(animateRight != null)
		{
			animateRight.stop();
			animateRight.setCallback(null);
		}
	}
	
	/**
	 * This method reads the mission blocks and states from files and refreshes the list.
	 */
	private void getMissions() {

		// Parsing runs off the UI thread because it reads files. Only the final swap is posted
		// back with runOnUiThread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final Vector<DataMission> tempMission = new Vector<DataMission>();
				
				// Creating object for the JSONFileCreater class
				JSONFileCreater jsonBlocksFile = new JSONFileCreater(
						"blocks.txt");
				JSONFileCreater jsonMissionsFile = new JSONFileCreater(
						"missionsStates.txt");

				String jsonBlocksData = jsonBlocksFile.readFile(); // Get the
																	// data from
																	// the file
				String jsonMissionsData = jsonMissionsFile.readFile(); // Get
																		// the
																		// data
																		// from
																		// the
																		// file

				// Checking the data is empty or not
				if (jsonBlocksData != null && jsonMissionsData != null) {
					try {
						JSONObject jObject = new JSONObject(jsonBlocksData);
						Iterator<?> itr = jObject.keys();

						// Only the first key of the blocks object is used. Its array holds the
						// blocks, and anything under later keys is ignored.
						if(itr.hasNext()){
							// Fetching the data inside the object in JSON Object array
							String key = itr.next().toString();
							JSONArray jArray = jObject.getJSONArray(key);
							
							int missionIndex = 0;
							
							// Looping the array for accessing each JSON object data
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jChild = jArray.getJSONObject(i);

								// checking condition for finding the only mission data
								if (jChild.getString("type").compareTo("GameMission") == 0) {
									
									// Only blocks typed GameMission become rows. missionIndex
									// counts missions alone, so for types [Story, GameMission,
									// GameMission] the ids are 0 and 1, while block ids come from
									// the file.
									DataMission data = new DataMission();
									data.setBlockId(jChild.getInt("block_id"));
									data.setName(jChild.getString("name"));
									
									data.setId(missionIndex++);
									tempMission.add(data);
								}
							}
							
							// The shared list is only touched on the UI thread, once every block
							// and state has parsed. A JSONException leaves the previous list as it was.
							JSONObject jMissionsObject = new JSONObject(jsonMissionsData);
							JSONObject jStates = jMissionsObject.getJSONObject("states");
							
							for (int i = 0; i < tempMission.size(); i++)
							{
								// States are keyed by the block id as a string, so block 12 looks
								// up "12". A mission with no entry is left untouched here and only
								// logged.
								if (!jStates.isNull(Integer.toString(tempMission.get(i).getBlockId()))) 
								{
									// The decrypted flag lives in shared preferences under the
									// same block-id string and defaults to false when never set.
									boolean isDecrypted = preferences.getBoolean(Integer.toString(tempMission.get(i).getBlockId()), false);
									
									if(isDecrypted) {
										tempMission.get(i).setIsDecrypted(true);
									} else {
										tempMission.get(i).setIsDecrypted(false);
									}
									
									tempMission.get(i).setReleaseDate(jStates.getJSONObject(Integer.toString(tempMission.get(i).getBlockId())).getString("release_date"));
									// optInt yields 0 when release_date_ts is missing or not a
									// number, so such missions fall back to the current time in
									// seconds.
									if(jStates.getJSONObject(Integer.toString(tempMission.get(i).getBlockId())).optInt("release_date_ts")!=0)
										tempMission.get(i).setReleaseDateTs(jStates.getJSONObject(Integer.toString(tempMission.get(i).getBlockId())).getInt("release_date_ts"));
									else
										tempMission.get(i).setReleaseDateTs((int) (System.currentTimeMillis() / 1000));
									// getBoolean throws if "released" is missing. That ends the
									// whole reload through the catch below.
									tempMission.get(i).setReleased(jStates.getJSONObject(Integer.toString(tempMission.get(i).getBlockId())).getBoolean("released"));
								} else {
									Logger.printMessage("Get missions state",
											"Fail", Log.DEBUG);
								}
							}
							
							dataManager.storeObject("CACHE:GAMEMISSION", dataMission);
							
							// Clearing and refilling in place keeps the same vector object the
							// adapter reads. The adapter is then created on the first load or told
							// to redraw.
							runOnUiThread(new Runnable() {

								@Override
								public void run() 
								{
									dataMission.clear();
									dataMission.addAll(tempMission);
									if(adapter == null)
									{
										adapter = new MissionInfoListAdapter();
										lvMissionInfo.setAdapter(adapter);
									}
									else
										adapter.notifyDataSetChanged();
								}
							});
						}
						else{
							// A blocks object with no keys at all ends the reload here without
							// touching the list.
							Logger.printMessage("Get Blocks JSON array",
									"Empty array", Log.DEBUG);
						}
					} catch (JSONException e) {
						Logger.printMessage("Get Blocks JSON Data",
								e.getMessage(), Log.DEBUG);
					}
				} else {
					// Reached when either file read returns null. The list keeps whatever it
					// showed before.
					Logger.printMessage("Get Blocks JSON File", "Empty file",
							Log.DEBUG);
				}
			}

		});

		thread.start();
	}
	
	/**
	 * Runs both arrow animations, then plays the slide sound, resets the views and opens the intro
	 * screen after the summed duration of the first half of the left arrow's frames. With 8 frames
	 * of 100 ms, frames 0 to 3 are added and the delay is 400 ms. With 5 frames, 5/2 gives 2
	 * frames.
	 */
	public void introOnClick(View view)
	{
		int animationDuration = 0;

		for (int i = 0; i < animateLeft.getNumberOfFrames()/2; i++)
			animationDuration += animateLeft.getDuration(i);

		animateLeft.start();
		animateRight.start();

		// The intro text grows to 24 while the arrows run and returns to its size of 20 from
		// initializeActivity in the delayed step.
		tvIntro.setTextSize(24);
		
		// The Handler is created on the UI thread, so the delayed step runs there and may touch
		// views.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
				
				animateLeft.stop();
				animateRight.stop();

				tvIntro.setTextSize(20);
				
				moveToActivity(GameMenuActivity.this,GameIntroActivity.class, null, false, false, false);
			}
		}, animationDuration);
	}
	
	/**
	 * Renders rows straight from dataMission by position. getItem and getItemId return fixed
	 * values, and the click listener reads the vector itself.
	 */
	private class MissionInfoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataMission.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;

			// Rows are inflated once and then recycled. The holder stored in the tag keeps the
			// child views, so reuse skips the lookups and the fixed text size and typeface setup.
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.game_menu_list_inflate, null);

				holder = new ViewHolder();
				holder.rlMissionItem =	(RelativeLayout) convertView.findViewById(R.id.rlMissionItem);
				holder.tvMission = (TextView) convertView.findViewById(R.id.tvMission);
				holder.tvMission.setTextSize(14);
				holder.tvMission.setTypeface(knulMedium);
				
				holder.tvMissionNum = (TextView) convertView.findViewById(R.id.tvMissionNum);
				holder.tvMissionNum.setTextSize(14);
				holder.tvMissionNum.setTypeface(knulMedium);
				
				holder.tvStateMsg = (TextView) convertView.findViewById(R.id.tvStateMsg);
				holder.tvStateMsg.setTextSize(14);
				holder.tvStateMsg.setTypeface(knulMedium);
				
				holder.ivStateIcon = (ImageView) convertView.findViewById(R.id.ivStateIcon);
				holder.tvHyphen = (TextView) convertView.findViewById(R.id.tvHyphen);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every branch sets the background, the icon, the state text and all four text
			// colours, so a recycled row never keeps the look of the mission it showed before.
			if (dataMission.get(position).getReleased()) 
			{
				holder.tvMission.setTextColor(getResources().getColor(R.color.white));
				holder.tvStateMsg.setTextColor(getResources().getColor(R.color.white));
				holder.tvHyphen.setTextColor(getResources().getColor(R.color.white));
				holder.tvMissionNum.setTextColor(getResources().getColor(R.color.white));
				
				// Released rows split on the decrypted flag: decrypted ones show the completed
				// icon and label, and the rest show the unlocked ones.
				if(dataMission.get(position).getIsDecrypted()){
					holder.rlMissionItem.setBackgroundResource(R.drawable.press_decrypted_mission);
					holder.ivStateIcon.setBackgroundResource(R.drawable.mission_completed);
					holder.tvMission.setText(dataMission.get(position).getName());
					
					String completed = getString(R.string.completed).toUpperCase();
					holder.tvStateMsg.setText(completed);
				} else {
					holder.rlMissionItem.setBackgroundResource(R.drawable.press_unlocked_mission);
					holder.ivStateIcon.setBackgroundResource(R.drawable.unlocked_icon);
					holder.tvMission.setText(dataMission.get(position).getName());
					
					String unlocked = getString(R.string.unlocked).toUpperCase();
					holder.tvStateMsg.setText(unlocked);
				}
			} else {
				holder.rlMissionItem.setBackgroundResource(R.drawable.game_menu_locked_border);
				holder.ivStateIcon.setBackgroundResource(R.drawable.locked_icon);
				holder.tvMission.setText(dataMission.get(position).getName());
				holder.tvMission.setTextColor(Color.GRAY);
				
				// Locked rows show text from formatDate based on the release timestamp instead of
				// a state label.
				holder.tvStateMsg.setText(formatDate(dataMission.get(position).getReleaseDateTs()));
				holder.tvStateMsg.setTextColor(Color.GRAY);

				holder.tvMissionNum.setTextColor(Color.GRAY);
				holder.tvHyphen.setTextColor(Color.GRAY);
			}

			return convertView;
		}

		/**
		 * Holds a row's child views and is kept in the row's tag between getView calls.
		 */
		private class ViewHolder {
			RelativeLayout rlMissionItem;
			TextView tvMission;
			ImageView ivStateIcon;
			TextView tvStateMsg;
			TextView tvHyphen;
			TextView tvMissionNum;
		}
	}
}
