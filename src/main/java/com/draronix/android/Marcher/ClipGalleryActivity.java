/*
 * Builds the clip list from cached block data and shows each clip as a row with a thumbnail, a
 * label and a time. When both the media and the string lookup tables are in the data manager,
 * onResume starts a background thread. It reads the blocks file, turns each block of type
 * ClipGalleryItem into a DataClip, and posts the result to the UI thread. There the shared
 * dataClip Vector, which the adapter reads, is refilled. Each row opens the clip in the player
 * screen when tapped. A share button toggles an overlay of three links that pass share URLs to the
 * social web screen.
 */
package com.draronix.android.Marcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataClip;
import com.draronix.android.Marcher.Util.ImageLoader;
import com.draronix.android.Marcher.Util.JSONFileCreater;
import com.draronix.android.Marcher.Util.SoundManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipGalleryActivity extends BaseScreen {

	protected static final String TAG = ClipGalleryActivity.class.getSimpleName();

	/**
	 * The list the adapter reads. It is cleared and refilled on the UI thread after each parse,
	 * and it is the object stored under "CACHE:CLIPGALLERY".
	 */
	private Vector<DataClip> dataClip = new Vector<DataClip>();
	private ListView lvClipsList;

	private ClipsListAdatper adapter;
	/**
	 * Lookup tables from the data manager, replaced on each resume. The media table maps ids to
	 * thumbnail paths, and the strings table maps ids to YouTube ids and labels.
	 */
	private Hashtable<String, String> mediaHashtable = new Hashtable<String, String>();
	private Hashtable<String, String> stringsHashtable = new Hashtable<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.clip_gallery_layout);

		// Initialize headers references
		initializeHeaderLayoutReferences(this);
		// Initialize the UI objects
		initiailizeAcivity();
		
		// Check if data from DataManager is available,
		// i.e. check if there is data stored in cache
		Vector<DataClip> cacheClip = (Vector<DataClip>) dataManager.getObject("CACHE:CLIPGALLERY");

		// With nothing cached the list stays empty until onResume's background parse finishes.
		if (cacheClip != null) {
			// If data is in cache, use it to initialize the adatper
			dataClip = cacheClip;

			// Since our parser adds elements to the end of our list, this
			// instantiation
			// will occur only the first time data is created, but not on cached
			// activities.
			if (adapter == null) {
				adapter = new ClipsListAdatper();
				lvClipsList.setAdapter(adapter);
			} 
			else { // It will not be executed the first time data is loaded
					// since we need its real values, not the stored in cache
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both tables must be present before parsing, because every property value is resolved
		// through one of them. If either is missing, this resume makes no refresh.
		mediaHashtable = (Hashtable<String, String>) dataManager.getObject("CACHE:MEDIA");
		stringsHashtable = (Hashtable<String, String>) dataManager.getObject("CACHE:STRINGS");
		if(mediaHashtable != null && stringsHashtable != null) {
			getClips();
		}
	}


	private void initiailizeAcivity() {
		tvPageTitle.setText(getString(R.string.clips).toUpperCase());
		
		lvClipsList = (ListView) findViewById(android.R.id.list);
		lvClipsList.setDivider(null);
		lvClipsList.setDividerHeight(0);

		// The footer is added in the next steps, before any adapter is set on the list.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate a footer view and add it to the list
		View view = inflater.inflate(R.layout.rank_list_footer, null);
		lvClipsList.addFooterView(view);
	}

	/**
	 * Work is done on a new thread, and each call starts another one. Only the final hand-off
	 * touches the views and the shared list, and it runs on the UI thread.
	 */
	private void getClips() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Clips are collected into this local list first, so the shared list is never
				// changed from the background thread.
				final Vector<DataClip> tempClip = new Vector<DataClip>();
				
				String  cdnPath = getCDNPath();
				JSONFileCreater jsonFileCreater = new JSONFileCreater("blocks.txt");

				// Get raw JSON string with the available info for application
				String jsonData = jsonFileCreater.readFile();

				if (jsonData != null) {
					try {
						JSONObject jObject = new JSONObject(jsonData);
						// Only the first key of the root object is read. Its value must be the
						// array of blocks, and if the root has no keys the refresh is only logged.
						Iterator itr = jObject.keys();
						if (itr.hasNext()) {
							String key = itr.next().toString();
							JSONArray jArray = jObject.getJSONArray(key);
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jChild = jArray.getJSONObject(i);

								// compareTo returning 0 means the strings are equal. Blocks of any
								// other type are skipped.
								if ((jChild.getString("type")).compareTo("ClipGalleryItem") == 0) {
									
									DataClip data = new DataClip();
									data.setBlockId(jChild.getInt("block_id"));

									JSONArray jChildArray = jChild.getJSONArray("properties");
									// Each property carries a name and a values array, and only
									// the first value is used. For example, a thumbnail value "m1"
									// that maps to "x.jpg" in the media table, with a CDN path
									// "P/", becomes "P/x.jpg". A YouTube value and a label value
									// are looked up in the strings table instead, and a timestamp
									// is kept as written.
									for(int j = 0; j < jChildArray.length(); j++) {
										JSONObject jPropertiesObj = jChildArray.getJSONObject(j);
										
										if(jPropertiesObj.getString("name").compareTo("file_youtube") == 0) {
											data.setYoutubeId(stringsHashtable.get(jPropertiesObj.getJSONArray("values").getString(0)));
										}
										else if (jPropertiesObj.getString("name").compareTo("thumbnail") == 0) {
											data.setThumbnailSuffix(cdnPath + mediaHashtable.get(jPropertiesObj.getJSONArray("values").getString(0)));
										}
										else if (jPropertiesObj.getString("name").compareTo("timestamp") == 0) {
											data.setTimestamp(jPropertiesObj.getJSONArray("values").getString(0));
										}
										else if (jPropertiesObj.getString("name").compareTo("label") == 0) {
											data.setLabel(stringsHashtable.get(jPropertiesObj.getJSONArray("values").getString(0)));
										}
									}
									tempClip.add(data);
								}

							}
							
							// The shared Vector is refilled in place rather than replaced, so the
							// adapter, which reads the field, and the cache entry both see the new
							// list; it is refilled on the UI thread, which the adapter reads it on.
							dataManager.storeObject("CACHE:CLIPGALLERY", dataClip);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dataClip.clear();
									dataClip.addAll(tempClip);

									if (adapter == null) {
										adapter = new ClipsListAdatper();
										lvClipsList.setAdapter(adapter);
									} 
									else {
										adapter.notifyDataSetChanged();
									}

								}
							});

						} // end key (blocks) != null
						else {
							Logger.printMessage("Get Blocks JSON array", "Empty array", Log.DEBUG);
						}
					} // end (try)
					catch (JSONException e) {
						Logger.printMessage("Get Blocks JSON Data", e.getMessage(), Log.DEBUG);
					} // end (catch)

				} // if (jsonData != null)
				else {
					Logger.printMessage("Get Blocks JSON File", "Empty file", Log.DEBUG);
				}
			} // end run
		});
		
		thread.start();
	}

	/**
	 * Each row's content comes from dataClip at that position, so the list must only be changed on
	 * the UI thread.
	 */
	private class ClipsListAdatper extends BaseAdapter {

		private ImageLoader imageLoader = new ImageLoader(ClipGalleryActivity.this);

		@Override
		public int getCount() {
			// The list footer is not counted here; the ListView adds it after these rows.
			return dataClip.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder shareHolder;

			// Child views are looked up once, when a row is first inflated, and kept in the tag. A
			// recycled row reuses them from there.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.clips_listview_inflate, null);

				shareHolder = new ViewHolder();
				shareHolder.rlClip = (RelativeLayout) convertView.findViewById(R.id.rlClip);
				shareHolder.llShareIcon = (LinearLayout) convertView.findViewById(R.id.llShareIcon);
				shareHolder.rlShareLayerd = (RelativeLayout) convertView.findViewById(R.id.rlShareLayer);
				shareHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
				shareHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				shareHolder.tvDesc.setTypeface(knulExtraBold);
				shareHolder.tvDesc.setTextSize(13);
				shareHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				shareHolder.tvTime.setTypeface(knulRegular);
				shareHolder.tvTime.setTextSize(13);
				shareHolder.ivFBClipShare = (ImageView) convertView.findViewById(R.id.ivFBClipShare);
				shareHolder.ivTWClipShare = (ImageView) convertView.findViewById(R.id.ivTWClipShare);
				shareHolder.ivGoogleClipShare = (ImageView) convertView.findViewById(R.id.ivGoogleClipShare);
				shareHolder.ivShareBtn = (ImageView) convertView.findViewById(R.id.ivShareBtn);
				// The image alpha is set on the 0 to 255 scale, so 220 leaves the share button
				// about 86 percent opaque.
				shareHolder.ivShareBtn.setAlpha(220);
				
				convertView.setTag(shareHolder);
			} else {
				shareHolder = (ViewHolder) convertView.getTag();
			}

			imageLoader.DisplayImage(dataClip.get(position).getThumbnailSuffix(),
					shareHolder.ivThumbnail);
			
			shareHolder.tvDesc.setText(dataClip.get(position).getLabel());
			shareHolder.tvTime.setText(dataClip.get(position).getTimestamp());
			
			// Listeners are set again on every bind, so a recycled row always acts on the clip at
			// its current position.
			shareHolder.rlClip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
					
					Intent intent = new Intent(null, Uri.parse("ytv://" + dataClip.get(position).getYoutubeId()),
						ClipGalleryActivity.this, OpenYouTubePlayerActivity.class);
					
					startActivity(intent);
				}
			});
			
			shareHolder.ivShareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The overlay state is kept only in the row's views: a visible icon bar is
					// hidden and the layer cleared; otherwise the layer is tinted and the icons
					// are shown.
					if(shareHolder.llShareIcon.getVisibility() == View.VISIBLE) {
						shareHolder.rlShareLayerd.setBackgroundColor(Color.TRANSPARENT);
						shareHolder.llShareIcon.setVisibility(View.INVISIBLE);
					}
					else {
						shareHolder.rlShareLayerd.setBackgroundColor(getResources().getColor(R.color.blackShareLayer));
						shareHolder.llShareIcon.setVisibility(View.VISIBLE);
						// Bringing the icons to the front keeps them drawn above the other
						// children of their parent.
						shareHolder.llShareIcon.bringToFront();
					}
				}
			});
			
			
			// Facebook clip share 
			shareHolder.ivFBClipShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
			        Bundle b = new Bundle();
			        // Each share link appends the clip's YouTube watch URL to the service's share
			        // address. It is passed under "KEY:URL", the same key the social web screen
			        // receives from the briefing screen.
			        b.putString("KEY:URL", "https://m.facebook.com/sharer.php?u=http://www.youtube.com/watch?v="+dataClip.get(position).getYoutubeId());
			        
			        moveToActivity(ClipGalleryActivity.this, SocialNetworkWebActivity.class, b, false, false, false);
				}
			});
			
			// Twitter clip share
			shareHolder.ivTWClipShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
			        b.putString("KEY:URL", "http://mobile.twitter.com/home?status=http://www.youtube.com/watch?v="+dataClip.get(position).getYoutubeId());
			        
			        moveToActivity(ClipGalleryActivity.this, SocialNetworkWebActivity.class, b, false, false, false);
				}
			});
			
			// Google clip share
			shareHolder.ivGoogleClipShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
			        b.putString("KEY:URL", "https://plus.google.com/share?url=http://www.youtube.com/watch?v="+dataClip.get(position).getYoutubeId());
			        
			        moveToActivity(ClipGalleryActivity.this, SocialNetworkWebActivity.class, b, false, false, false);
				}
			});

			return convertView;
		}

		/**
		 * Holds a row's child views so getView can skip findViewById on recycled rows.
		 */
		private class ViewHolder {
			RelativeLayout rlClip;
			ImageView ivShareBtn;
			RelativeLayout rlShareLayerd;
			LinearLayout llShareIcon;
			ImageView ivThumbnail;
			TextView tvDesc;
			TextView tvTime;
			
			// Social network
			ImageView ivFBClipShare;
			ImageView ivTWClipShare;
			ImageView ivGoogleClipShare;
		}
	}
}
