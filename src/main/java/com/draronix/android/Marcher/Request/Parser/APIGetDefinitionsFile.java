package com.draronix.android.Marcher.Request.Parser;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a definitions payload that must be a JSON object and saves the raw text to
 * definitions.txt.
 */
public class APIGetDefinitionsFile implements BaseParser {

	protected static final String TAG = APIGetDefinitionsFile.class.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean flag = false;
	private JSONObject jObject = null;
	
	@Override
	public byte parseResponse(String data) {
		byte result = 0;
		try {
			// Invalid JSON throws here, so the file is not written and the result stays 0.
			jObject = new JSONObject(data);
			if(jObject != null){
				jsonFile = new JSONFileCreater("definitions.txt");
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
