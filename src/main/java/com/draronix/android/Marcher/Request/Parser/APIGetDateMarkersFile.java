/*
 * Accepts a response only if it parses as a JSON array, then stores the unaltered text in
 * dataMarkers.txt; ResultType.SUCCESS depends solely on the file write returning true.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import org.json.JSONArray;
import org.json.JSONException;

public class APIGetDateMarkersFile implements BaseParser {

	protected static final String TAG = APIGetDateMarkersFile.class
			.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean fileWritten = false;
	private JSONArray jArray = null;

	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			// A body that is not a JSON array throws, so the file is not written and the result
			// stays ResultType.FAIL.
			jArray = new JSONArray(data);
			if (jArray != null) {
				jsonFile = new JSONFileCreater("dataMarkers.txt");
				// fileWritten starts false on each new instance, and ParserController builds a
				// fresh parser per call, so an earlier successful write cannot carry into this
				// result.
				fileWritten = jsonFile.writeFile(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (fileWritten)
			result = ResultType.SUCCESS;
		Logger.printMessage(TAG, Byte.toString(result),
				Log.DEBUG);
		return result;
	}
}
