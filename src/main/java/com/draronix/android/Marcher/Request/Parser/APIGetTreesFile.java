package com.draronix.android.Marcher.Request.Parser;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a trees payload that must be a JSON array and saves the raw text to trees.txt.
 */
public class APIGetTreesFile implements BaseParser {

	protected static final String TAG = APIGetTreesFile.class.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean flag = false;
	private JSONArray jArray = null;
	
	@Override
	public byte parseResponse(String data) {
		byte result = 0;
		try {
			// Input that is not an array throws, so no file is written and the result stays 0.
			jArray = new JSONArray(data);
			if(jArray != null){
				jsonFile = new JSONFileCreater("trees.txt");
				flag = jsonFile.writeFile(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(flag)
			result = 100;
		Logger.printMessage(TAG, Byte.toString(result), 3);
		return result;
	}
}
