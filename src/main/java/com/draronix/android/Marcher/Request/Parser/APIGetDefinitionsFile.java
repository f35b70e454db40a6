/*
 * Validates that the response is a JSON object and saves the exact response string to
 * definitions.txt, returning ResultType.SUCCESS only when JSONFileCreater.writeFile returns true.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetDefinitionsFile implements BaseParser {

	protected static final String TAG = APIGetDefinitionsFile.class.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean fileWritten = false;
	private JSONObject jObject = null;
	
	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			// Invalid JSON throws here, so the file is not written and the result stays ResultType.FAIL.
			jObject = new JSONObject(data);
			if(jObject != null){
				jsonFile = new JSONFileCreater("definitions.txt");
				// A valid object whose write returns false still yields ResultType.FAIL, because
				// the result is taken from fileWritten alone.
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
