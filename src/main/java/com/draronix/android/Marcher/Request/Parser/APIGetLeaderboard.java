/*
 * Builds the leaderboard list in two passes. First it reads blocks.txt, written by
 * APIGetBlocksFile, and maps each Country block's block_id to the first value of its label
 * property. Then it parses the response and, for code 100, turns each leaderboard entry into a
 * DataRank whose country is that mapped label, storing the Vector under CACHE:LEADERBOARD. A
 * missing or unreadable blocks.txt does not stop the second pass; entries then get a null country.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataRank;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIGetLeaderboard implements BaseParser {

	protected static final String TAG = APIGetLeaderboard.class.getSimpleName();
	private JSONObject jObject = null;
	private JSONArray jArray = null;
	private Vector<DataRank> vRank = new Vector<DataRank>();
	/**
	 * Keys are block_id written as a decimal string, matching the country_id that leaderboard
	 * entries supply through getString; e.g. block_id 7 is stored under "7".
	 */
	private Hashtable<String, String> hTable = new Hashtable<String, String>();

	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		// Read file blocks.txt to map country block ids to their labels
		JSONFileCreater jsonFile = new JSONFileCreater("blocks.txt");
		String jsonData = jsonFile.readFile();

		if(jsonData != null){
			try {
				JSONObject jObject = new JSONObject(jsonData);
				// An empty top-level object makes itr.next() throw NoSuchElementException, which
				// the multi-catch below logs before the leaderboard pass continues.
				Iterator itr = jObject.keys();
				// Only the first top-level key of blocks.txt is read.
				String key = itr.next().toString();
				JSONArray jArray = jObject.getJSONArray(key);

				for(int i = 0; i < jArray.length(); i++){
					JSONObject jChild = jArray.getJSONObject(i); 
					// Blocks of other types are ignored; a block without a type key throws and
					// ends the mapping pass, keeping the labels already mapped.
					if(jChild.getString("type").compareTo("Country")==0){
						int block_id = jChild.getInt("block_id");
						JSONArray jProArray = jChild.getJSONArray("properties");
						for(int j =0; j < jProArray.length(); j++){
							JSONObject jProChild = jProArray.getJSONObject(j);
							if(jProChild.getString("name").compareTo("label")==0){
								// A later label property for the same block overwrites the earlier
								// one, since put replaces the value for an existing key.
								hTable.put(Integer.toString(block_id), jProChild.getJSONArray("values").getString(0));
							}
						}
					}
				}
			} catch (JSONException | NoSuchElementException e1) {
				Logger.printMessage("Get data File", e1.getMessage(), Log.DEBUG);
			}
		}
		else
			Logger.printMessage("Get data File", "Empty file", Log.DEBUG);

		try {
			JSONObject jObject = new JSONObject(data);

			if(jObject.has("code")){
				Logger.printMessage(TAG, String.valueOf(jObject.getInt("code")), Log.DEBUG);
				if(jObject.getInt("code") == 100){
					// optJSONArray guards the type, so a missing or non-array leaderboard skips
					// the loop instead of throwing.
					if(!jObject.isNull("data") && jObject.getJSONObject("data").optJSONArray("leaderboard") != null){
						jArray = jObject.getJSONObject("data").getJSONArray("leaderboard");
						for(int i = 0; i < jArray.length(); i++){
							JSONObject jChild = jArray.getJSONObject(i);
							DataRank dataRank = new DataRank();
							// Hashtable.get yields null for an id with no mapped label, so such
							// ranks carry a null country.
							dataRank.setCountryId(hTable.get(jChild.getString("country_id")));
							dataRank.setFBName(jChild.getString("fb_name"));
							dataRank.setFBUid(jChild.getString("fb_uid"));
							dataRank.setMissionCount(jChild.getInt("mission_count"));
							dataRank.setRank(jChild.getInt("rank"));
							dataRank.setScore(jChild.getInt("total_score"));
							vRank.add(dataRank);
						}
					}
					// Stored even when the leaderboard array is absent; a mid-loop exception
					// skips this store and the success.
					dataModel.storeObject("CACHE:LEADERBOARD", vRank);
					result = ResultType.SUCCESS;
				}
				else{
					// Only the first server message is logged; an absent messages array throws, is
					// caught, and leaves ResultType.FAIL.
					Logger.printMessage(TAG, jObject.getJSONArray("messages").getJSONObject(0).getString("message"), Log.DEBUG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.printMessage(TAG, Byte.toString(result), Log.DEBUG);
		return result;
	}
}
