/*
 * Handles the get-score response. For code 100 it copies data.score into a DataRank, with
 * country_rank as the rank and global_rank as the global rank, and stores it under CACHE:FB_USER.
 * Any other code logs the first server message and returns ResultType.FAIL, and a body without
 * code fails without logging.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataRank;
import com.draronix.android.Marcher.Request.ResultType;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetScore implements BaseParser {

	protected static final String TAG = APIGetScore.class.getSimpleName();
	private JSONObject jObject = null;
	private JSONObject jChild = null;

	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			jObject = new JSONObject(data);

			if(jObject.has("code")){
				Logger.printMessage(TAG, String.valueOf(jObject.getInt("code")), Log.DEBUG);
				if(jObject.getInt("code") == 100){
					// Returns ResultType.SUCCESS for code 100 even when the data or score object is missing.
					result = ResultType.SUCCESS;
					if(!jObject.isNull("data")){
						if(jObject.getJSONObject("data").optJSONObject("score") != null){
							jChild = jObject.getJSONObject("data").getJSONObject("score");
							DataRank dataUser = new DataRank();
							// country_id is read as an int and turned into a string, e.g. 12
							// becomes "12"; unlike APIGetLeaderboard, no label lookup through
							// blocks.txt is done, so CACHE:FB_USER holds the numeric id.
							dataUser.setCountryId(Integer.toString(jChild.getInt("country_id")));
							dataUser.setFBName(jChild.getString("fb_name"));
							dataUser.setFBUid(jChild.getString("fb_uid"));
							dataUser.setMissionCount(jChild.getInt("mission_count"));
							dataUser.setGlobalRank(jChild.getInt("global_rank"));
							dataUser.setRank(jChild.getInt("country_rank"));
							dataUser.setScore(jChild.getInt("total_score"));
							// A missing field such as global_rank throws before this store, yet
							// result is already SUCCESS, so the call still succeeds without
							// storing a user.
							dataModel.storeObject("CACHE:FB_USER", dataUser);
						}
						else
							Logger.printMessage(TAG, "Score object is null", Log.DEBUG);
					}
					else
						Logger.printMessage(TAG, "Data object is null", Log.DEBUG);
				}
				else
					Logger.printMessage(TAG, jObject.getJSONArray("messages").getJSONObject(0).getString("message"), Log.DEBUG);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.printMessage(TAG, Byte.toString(result), Log.DEBUG);
		return result;
	}
}
