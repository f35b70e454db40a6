/*
 * Flattens the media manifest into one table from asset id to file suffix and stores it under
 * CACHE:MEDIA. Clips contribute the #id and #value.suffix of each clip's thumbnail. Images sit one
 * level deeper, with each group holding entries of the same #id and #value.suffix shape. Any entry
 * missing those keys throws, so nothing is stored and the result is ResultType.FAIL.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetMediaFile implements BaseParser {

	protected static final String TAG = APIGetMediaFile.class.getSimpleName();
	private JSONObject jObject = null;
	private JSONObject jObjChild = null;
	private JSONObject jChild = null;
	private Hashtable<String, String> hashTable = new Hashtable<String, String>();

	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			jObject = new JSONObject(data);
			if (jObject != null) {
				// Both isNull and optJSONObject are checked, so a clips value that is not an
				// object is skipped rather than throwing.
				if (!jObject.isNull("clips")
						&& jObject.optJSONObject("clips") != null) {

					jObjChild = jObject.getJSONObject("clips");
					Iterator itr = jObjChild.keys();

					while (itr.hasNext()) {
						jChild = jObjChild.getJSONObject(itr.next().toString())
								.getJSONObject("thumbnail");
						// Ids shared between clips and images overwrite each other; images are
						// read second, so their suffix wins.
						hashTable.put(jChild.getString("#id"), jChild
								.getJSONObject("#value").getString("suffix"));
					}
				}
				if (!jObject.isNull("images")
						&& jObject.optJSONObject("images") != null) {

					jObjChild = jObject.getJSONObject("images");
					Iterator itr = jObjChild.keys();
					while (itr.hasNext()) {
						jChild = jObjChild
								.getJSONObject(itr.next().toString());
						Iterator childItr = jChild.keys();
						while (childItr.hasNext()) {
							String key = childItr.next().toString();
							hashTable.put(jChild.getJSONObject(key).getString(
									"#id"), jChild.getJSONObject(key)
									.getJSONObject("#value")
									.getString("suffix"));
						}

					}
				}
				// The table is stored even if both sections are absent, so an empty map still
				// returns ResultType.SUCCESS.
				dataModel.storeObject("CACHE:MEDIA", hashTable);
				result = ResultType.SUCCESS;
			}
		} catch (JSONException e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		Logger.printMessage(TAG, Byte.toString(result),
				Log.DEBUG);
		return result;
	}
}
