/*
 * Routes a raw API response to the parser for its request code and returns that parser's
 * ResultType byte. Each call builds a new parser, so parser fields such as write flags and
 * collected tables start empty every time, while results go to the shared dataModel. Callers
 * obtain the controller through getInstance and pass the request code as the second argument.
 */
package com.draronix.android.Marcher.Request.Parser;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.ResultType;

public class ParserController {
	// Class fields
	private static final String TAG = ParserController.class.getSimpleName();
	private static ParserController instance = null;
	private static Object mutex = new Object();

	private ParserController() {

	}

	/**
	 * Creates the controller on first use and hands back the stored instance on later calls.
	 */
	public static ParserController getInstance() {
		if (null == instance) {
			synchronized (mutex) {
				instance = new ParserController();
			}
		}
		return instance;
	}

	public byte parseResonseFromString(String response, int code) {

		// The full response body is logged before dispatch, so large payloads such as the blocks
		// file appear whole in the log.
		Logger.printMessage(TAG, "Response  Message \n" + response,
				1);
		Logger.printMessage(TAG, "parsing json string for action: " + code,
				1);
		byte result = ResultType.FAIL;
		// Codes without a case, such as 26 through 31, return ResultType.FAIL as if parsing had failed.
		switch (code) {
		// Case labels are numeric request codes; 16 to 25 and 32 each map to one parser. For
		// example, code 17 runs APIGetLeaderboard, which relies on blocks.txt written by code 19
		// to label countries.
		case 16:
			APIGetCacheFile getCacheFile = new APIGetCacheFile();
			result = getCacheFile.parseResponse(response);
			break;
		case 17:
			APIGetLeaderboard getLeaderboard = new APIGetLeaderboard();
			result = getLeaderboard.parseResponse(response);
			break;
		case 18:
			APIGetTreesFile getTreesFile = new APIGetTreesFile();
			result = getTreesFile.parseResponse(response);
			break;
		case 19:
			APIGetBlocksFile getBlocksFile = new APIGetBlocksFile();
			result = getBlocksFile.parseResponse(response);
			break;
		case 20:
			APIGetStringsFile getStringsFile = new APIGetStringsFile();
			result = getStringsFile.parseResponse(response);
			break;
		case 21:
			APIGetMediaFile getMediaFile = new APIGetMediaFile();
			result = getMediaFile.parseResponse(response);
			break;
		case 22:
			APIGetDateMarkersFile getDateMarkersFile = new APIGetDateMarkersFile();
			result = getDateMarkersFile.parseResponse(response);
			break;
		case 23:
			APIGetDefinitionsFile getDefinitionsFile = new APIGetDefinitionsFile();
			result = getDefinitionsFile.parseResponse(response);
			break;
		case 24:
			APIGetScore getScore = new APIGetScore();
			result = getScore.parseResponse(response);
			break;
		case 25:
			APISubmitScore submitScore = new APISubmitScore();
			result = submitScore.parseResponse(response);
			break;
		case 32:
			APIGetRewardAsset getRewardAsset = new APIGetRewardAsset();
			result = getRewardAsset.parseResponse(response);
			break;
		}

		return result;
	}
}
