/*
 * Builds the localisation table from string id (#id) to text (#value) and stores it under
 * CACHE:STRINGS. It reads two sections: clips.youtube, whose groups each hold entries with #id and
 * #value, and countries, where each country's label supplies one pair. A malformed entry throws,
 * so nothing is stored and the result is ResultType.FAIL.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetStringsFile implements BaseParser {

	protected static final String TAG = APIGetStringsFile.class.getSimpleName();
	private JSONObject jObject = null;
	private JSONObject jObjChild = null;
	private JSONObject jChild = null;
	private Hashtable<String, String> hashTable = new Hashtable<String, String>();

	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			jObject = new JSONObject(data);
			if(jObject != null){
				// Both clips and clips.youtube must be objects; otherwise the YouTube pass is
				// skipped without error.
				if(jObject.optJSONObject("clips")!= null && jObject.getJSONObject("clips").optJSONObject("youtube") != null){

					jObjChild = jObject.getJSONObject("clips").getJSONObject("youtube");
					Iterator itr = jObjChild.keys();
					while(itr.hasNext()){
						jChild = jObjChild.getJSONObject(itr.next().toString());
						Iterator childItr = jChild.keys();
						while(childItr.hasNext()){
							String key = childItr.next().toString();
							hashTable.put(jChild.getJSONObject(key).getString("#id"), jChild.getJSONObject(key).getString("#value"));
						}

					}
				}
				if(jObject.optJSONObject("countries")!= null){

					jObjChild = jObject.getJSONObject("countries");
					Iterator itr = jObjChild.keys();
					while(itr.hasNext()){
						jChild = jObjChild.getJSONObject(itr.next().toString()).getJSONObject("label");
						// Country labels are put after the YouTube strings, so a repeated #id
						// keeps the country text.
						hashTable.put(jChild.getString("#id"), jChild.getString("#value"));
					}
				}
				// Stored even when both sections are absent, leaving an empty table and
				// ResultType.SUCCESS.
				dataModel.storeObject("CACHE:STRINGS", hashTable);
				result = ResultType.SUCCESS;
			}
		} catch (JSONException e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		Logger.printMessage(TAG, Byte.toString(result), Log.DEBUG);
		return result;
	}
}
