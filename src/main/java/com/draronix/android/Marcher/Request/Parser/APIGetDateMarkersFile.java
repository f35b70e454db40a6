package com.draronix.android.Marcher.Request.Parser;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a date marker payload that must be a JSON array and saves the raw text to
 * dataMarkers.txt.
 */
public class APIGetDateMarkersFile implements BaseParser {

	protected static final String TAG = APIGetDateMarkersFile.class
			.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean flag = false;
	private JSONArray jArray = null;

	@Override
	public byte parseResponse(String data) {
		byte result = 0;
		try {
			// A body that is not a JSON array throws, so the file is not written and the result
			// stays 0.
			jArray = new JSONArray(data);
			if (jArray != null) {
				jsonFile = new JSONFileCreater("dataMarkers.txt");
				flag = jsonFile.writeFile(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (flag)
			result = 100;
		Logger.printMessage(TAG, Byte.toString(result),
				3);
		return result;
	}
}
