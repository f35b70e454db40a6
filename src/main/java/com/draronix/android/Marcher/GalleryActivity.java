/*
 * Shows a grid of gallery thumbnails, and tapping one opens ImageActivity at that position.
 * onCreate builds the grid and adapter first. If a media id-to-path table is cached, a worker
 * thread then reads the blocks JSON file and turns each gallery item into a DataImage whose URLs
 * are the CDN path plus the media path. The result is posted to the UI thread, which refills the
 * shared dataImage vector and refreshes the adapter. A cached image vector, when present, replaces
 * dataImage at once. The adapter reads that same field on every call.
 */
package com.draronix.android.Marcher;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataImage;
import com.draronix.android.Marcher.Util.ImageLoader;
import com.draronix.android.Marcher.Util.JSONFileCreater;
import com.draronix.android.Marcher.Util.SoundManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends BaseScreen {
	
	/*Gallery View*/
	private GridView gridview;
	private Vector<DataImage> dataImage = new Vector<DataImage>();
	
	/*Thumbnail Image Loader*/
	private ImageLoader imageLoader;
	
	/*Adapter*/
	private GalleryAdapter adapter;
	
	/*Media hashtable mapping media ids to their paths*/
	private Hashtable<String, String> mediaHashtable = new Hashtable<String, String>();
	
	protected static final String TAG = GalleryActivity.class.getSimpleName();

	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		initializeHeaderLayoutReferences(this);
		// Must run before getImages and the cache branch, since both touch gridview and adapter.
		initiailizeAcivity();
		
		//Get Media Hashtable
		mediaHashtable = (Hashtable<String, String>) dataManager.getObject("CACHE:MEDIA");
		
		//Get current image(s) in gallery
		if (mediaHashtable != null)
			getImages();
		
		//Get cache image
		Vector<DataImage> cacheImage = (Vector<DataImage>) dataManager.getObject("CACHE:IMAGEGALLERY");
		// initiailizeAcivity has already set adapter, so the notify branch runs here. The adapter
		// sees the reassigned vector because it reads the dataImage field each time.
		if (cacheImage != null) {
			dataImage = cacheImage;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new GalleryAdapter();
				gridview.setAdapter(adapter);
			}
		}
		
	}
	
	private void initiailizeAcivity() {
		imageLoader = new ImageLoader(this);
		tvPageTitle.setText(getString(R.string.gallery).toUpperCase());
		gridview = (GridView) findViewById(R.id.gvGallery);
		adapter = new GalleryAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new OnItemClickListener() {
	        // The grid position is passed on as the index into the gallery list, which matches the
	        // order of dataImage.
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	soundManager.playSound(SoundManager.TERMINATOR_SLIDE_OPEN);
	        	Bundle b = new Bundle();
	        	b.putInt("INDEX:IMAGE", position);
	        	moveToActivity(GalleryActivity.this, ImageActivity.class, b, false, false, false);
	        }
	    });
	}
	
	/**
	 * File reading and JSON parsing run off the UI thread. Only the first top-level key's array is
	 * examined.
	 */
	private void getImages() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Vector<DataImage> tempImage = new Vector<DataImage>();
				
				//Get CDN url server
				String cdnPath = getCDNPath();
			
				/*Get JSON content*/
				String jsonData = new JSONFileCreater("blocks.txt").readFile();
				if (jsonData != null) {
					try {
						JSONObject jObject = new JSONObject(jsonData);
						Iterator<?> itr = jObject.keys();
						if (itr.hasNext()) {
							String key = itr.next().toString();
							JSONArray jArray = jObject.getJSONArray(key);
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jChild = jArray.getJSONObject(i);
								// Only entries typed ImageGalleryItem become images. A missing
								// type, block_id or properties field throws JSONException, which
								// abandons the whole batch.
								if (jChild.getString("type").compareTo("ImageGalleryItem") == 0) {
									DataImage data = new DataImage();
									data.setBlockId(jChild.getInt("block_id"));
									
									JSONArray jChildArray = jChild.getJSONArray("properties");
									for (int j = 0; j < jChildArray.length(); j ++) {
										JSONObject jPropertiesObj = jChildArray.getJSONObject(j);
										if (jPropertiesObj.getString("name").compareTo("image") == 0) {
											// The first entry of values is a media id, resolved
											// through mediaHashtable and prefixed with cdnPath.
											// For example, a cdnPath of "P/" and an id mapping to
											// "a.jpg" give "P/a.jpg".
											data.setFullSuffix(cdnPath + mediaHashtable.get(jPropertiesObj.getJSONArray("values").getString(0)));
										} else if (jPropertiesObj.getString("name").compareTo("thumbnail") == 0) { 
											data.setThumbnailSuffix(cdnPath + mediaHashtable.get(jPropertiesObj.getJSONArray("values").getString(0)));
										}
									}
									// The item is added even if neither an image nor a thumbnail
									// property matched, leaving those suffixes unset.
									tempImage.add(data);
								}
							}
							//Cache the new image(s)
							dataManager.storeObject("CACHE:IMAGEGALLERY", dataImage);
							
							// The vector that the grid reads and the adapter and grid change on
							// the UI thread only, so the refresh is posted there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//set new data image to vector
									dataImage.clear();
									// Clearing and refilling on the UI thread keeps getCount and
									// getView consistent with the vector between notifications.
									dataImage.addAll(tempImage);
									if (adapter == null) {
										adapter = new GalleryAdapter();
										gridview.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}
							});
						} else {
							// An empty top-level object leaves the grid as it was.
							Logger.printMessage("Get Blocks JSON array", "Empty array", Log.DEBUG);
						}
					} catch (JSONException e){
						// On any parse failure nothing is posted, so the grid keeps its earlier
						// contents.
						Logger.printMessage("Get Blocks JSON Data", e.getMessage(), Log.DEBUG);
					}
				} else {
					Logger.printMessage("Get Blocks JSON File", "Empty file", Log.DEBUG);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Backs the grid straight from the activity's dataImage field. Positions are indexes into that
	 * vector, and getItem and getItemId return placeholders.
	 */
	private class GalleryAdapter extends BaseAdapter	{

		@Override
		public int getCount() {
			return dataImage.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell already carries its ViewHolder in its tag, so inflation and lookup
			// happen only for new cells.
			if (convertView == null) {
	   			LayoutInflater vi = (LayoutInflater)GalleryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   			convertView = vi.inflate(R.layout.gallery_thumbnail_inflate, null);
	    		holder=new ViewHolder();
	    		holder.ivImage = (ImageView)convertView.findViewById(R.id.ivImage);
	    		convertView.setTag(holder);
			} else {
		   		holder=(ViewHolder)convertView.getTag();
			}
			
			//Display Image
			imageLoader.DisplayImage(dataImage.get(position).getThumbnailSuffix(), holder.ivImage);
			return convertView;
		}
		
		/**
		 * Caches the cell's ImageView so recycled cells skip findViewById.
		 */
		private class ViewHolder	{
			ImageView ivImage;
	    }
	}
}
