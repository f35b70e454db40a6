/*
 * Reads the cache-manifest response. When success is true, it copies resource paths from
 * data.paths (blocks, plus localisation strings and media) and the data.cdn string into the shared
 * dataModel under path keys, and writes data.missions to missionsStates.txt. Each absent section
 * is logged and skipped rather than treated as failure. The returned value depends only on the
 * success flag and on parsing not throwing. A wrong-typed value, such as a paths value that is not
 * an object, throws JSONException and yields ResultType.FAIL, though entries stored before the
 * throw remain.
 */
package com.draronix.android.Marcher.Request.Parser;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataMission;
import com.draronix.android.Marcher.Request.ResultType;
import com.draronix.android.Marcher.Util.JSONFileCreater;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetCacheFile implements BaseParser {

	protected static final String TAG = APIGetCacheFile.class.getSimpleName();
	private JSONFileCreater jsonFile;
	private boolean fileWritten = false;
	private JSONObject jObject = null;
	private Vector<DataMission> dataMission = new Vector<DataMission>();

	@Override
	public byte parseResponse(String data) {
		byte result = ResultType.FAIL;
		String pathNode = "";
		String path = "";
		try {
			jObject = new JSONObject(data);
			// A missing "success" key throws and yields ResultType.FAIL; when it is present and false the method
			// returns ResultType.FAIL without storing anything.
			if (jObject.getBoolean("success")) {
				if (!jObject.isNull("data")) {
					JSONObject jData = jObject.getJSONObject("data");

					if (!jData.isNull("paths")) {
						JSONObject jPaths = jData.getJSONObject("paths");
						if (!jPaths.isNull("blocks")) {
							path = jPaths.getString("blocks");
							pathNode = "Path:" + "blocks";
							// Keys are "Path:" plus the JSON field name, e.g. "Path:blocks"; the
							// cdn entry below uses the upper-case prefix "PATH:cdn", so readers
							// must match that exact spelling.
							dataModel.storeObject(pathNode, path);
						} else
							Logger.printMessage("Get blocks path", "Fail",
									Log.DEBUG);

						// localisation is only looked for inside paths, and a missing localisation
						// is skipped without any log line, unlike its sibling sections.
						if (!jPaths.isNull("localisation")) {
							JSONObject jLocal = jPaths
									.getJSONObject("localisation");
							if (!jLocal.isNull("strings")) {
								path = jLocal.getString("strings");
								pathNode = "Path:" + "strings";
								dataModel.storeObject(pathNode, path);
							} else
								Logger.printMessage("Get strings path", "Fail",
										Log.DEBUG);

							if (!jLocal.isNull("media")) {
								path = jLocal.getString("media");
								pathNode = "Path:" + "media";
								dataModel.storeObject(pathNode, path);
							} else
								Logger.printMessage("Get media path", "Fail",
										Log.DEBUG);
						}
					} else
						Logger.printMessage("Get cache file path", "Fail",
								Log.DEBUG);

					if (!jData.isNull("missions")) {
						// getJSONObject requires missions to be an object; an array here throws
						// and the call returns ResultType.FAIL.
						JSONObject jMissions = jData.getJSONObject("missions");

						jsonFile = new JSONFileCreater(
								"missionsStates.txt");
						// The write result lands in fileWritten and does not change the returned value.
						fileWritten = jsonFile.writeFile(jMissions.toString());
					} else
						Logger.printMessage("Get Missions", "Fail",
								Log.DEBUG);

					if (!jData.isNull("cdn")) {
						String cdn = jData.getString("cdn");
						pathNode = "PATH:cdn";
						dataModel.storeObject(pathNode, cdn);
					} else
						Logger.printMessage("Get CDN", "Fail",
								Log.DEBUG);
				}
				// Reached even when data is null or every section is missing, so a reply of
				// success:true with no data still counts as ResultType.SUCCESS.
				result = ResultType.SUCCESS;
			}
		} catch (JSONException e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		Logger.printMessage(TAG, Byte.toString(result), Log.DEBUG);
		return result;
	}
}
