/*
 * Checks that a response parses as a JSON object and, if so, saves the unchanged text to
 * blocks.txt, returning ResultType.SUCCESS only when that write returns true.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetBlocksFile implements BaseParser {

	protected static final String TAG = APIGetBlocksFile.class.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean fileWritten = false;
	private JSONObject jObject = null;
	
	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		try {
			// A payload that is not a JSON object throws here, so nothing is written and the
			// result stays ResultType.FAIL.
			jObject = new JSONObject(data);
			if(jObject != null){
				jsonFile = new JSONFileCreater("blocks.txt");
				// The raw string is written rather than a re-serialized jObject, so the file keeps
				// the server's exact text; APIGetLeaderboard reads this file to label countries.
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
