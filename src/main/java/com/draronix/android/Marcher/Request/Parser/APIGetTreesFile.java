/*
 * Confirms that a response parses as a JSON array and writes the original text to trees.txt;
 * ResultType.SUCCESS is returned only when JSONFileCreater.writeFile reports true.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import org.json.JSONArray;
import org.json.JSONException;

public class APIGetTreesFile implements BaseParser {

	protected static final String TAG = APIGetTreesFile.class.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean fileWritten = false;
	private JSONArray jArray = null;
	
	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			// Input that is not an array throws, so no file is written and the result stays ResultType.FAIL.
			jArray = new JSONArray(data);
			if(jArray != null){
				jsonFile = new JSONFileCreater("trees.txt");
				// An empty array "[]" is still valid input and gets written, so it can succeed.
				fileWritten = jsonFile.writeFile(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(fileWritten)
			result = ResultType.SUCCESS;
		Logger.printMessage(TAG, Byte.toString(result), Log.DEBUG);
		return result;
	}
}
