/*
 * Reads a reward-asset response. For code 100 it returns ResultType.SUCCESS and, when data.asset
 * exists, stores the asset's path appended to a fixed site prefix under PREFERENCES:REWARD_ASSET.
 * Other codes log the first server message and fail.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetRewardAsset implements BaseParser {

	protected static final String TAG = APIGetRewardAsset.class.getSimpleName();
	private JSONObject jObject = null;
	private JSONObject jChild = null;

	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			jObject = new JSONObject(data);

			// A response without "code" returns ResultType.FAIL and logs nothing.
			if(jObject.has("code")){
				Logger.printMessage(TAG, String.valueOf(jObject.getInt("code")), Log.DEBUG);
				if(jObject.getInt("code") == 100){
					// Because result is set first, a later JSONException, for example an asset
					// with no path key, still returns ResultType.SUCCESS with nothing stored.
					result = ResultType.SUCCESS;
					if(!jObject.isNull("data")){
						if(jObject.getJSONObject("data").optJSONObject("asset") != null){
							jChild = jObject.getJSONObject("data").getJSONObject("asset");
							// The path is concatenated as given; the prefix already ends in a
							// slash, so a path that starts with one yields a double slash.
							String path = "http://www.promo-site.example/mobileapp/" + jChild.getString("path");
							dataModel.storeObject("PREFERENCES:REWARD_ASSET", path);
						}
						else
							Logger.printMessage(TAG, "Asset object is null", Log.DEBUG);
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
