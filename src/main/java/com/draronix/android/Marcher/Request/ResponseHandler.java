package com.draronix.android.Marcher.Request;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Request.Parser.ParserController;

/**
 * Function - Handles response from http request and redirect for parsing 
 */
public class ResponseHandler {

	private static final String TAG = ResponseHandler.class.getSimpleName();
	/**
	 * While this is true, no parser is fetched and responseHandler returns FAIL.
	 */
	boolean requestCanceled;
	
	/**
	 * Function - It is called after fetching response for request to server 
	 * and handles response and redirect for parsing
	 * @param responseString - response string from http request
	 * @param requestAction - action nature of http request
	 */
	public byte responseHandler(String responseString, int requestAction) throws Exception{		

		byte result = ResultType.FAIL;
		ParserController parser = null;		
		// print the response data.
		Logger.printMessage(TAG, "<<< Response found as OK. Data is as:",
				Log.DEBUG);
		Logger.printMessage(TAG, responseString, Log.DEBUG);
		Logger.printMessage(TAG, "end of responceString >>>", Log.DEBUG);

		// check whether the request is canceled
		synchronized (this) {
			// The flag is read under the lock. If it is set, parser stays null and the response is
			// not parsed.
			if (requestCanceled == false)
				parser = ParserController.getInstance();
		}
		// send the string to parser and take the results.
		if (parser != null) {
			result = parser.parseResonseFromString(responseString,
					requestAction);
		}

		Logger.printMessage(TAG,
				"RP-makeHttpRequestAndProcessData()-[INFO]- Returning result as - " + result,
				Log.DEBUG);
		return result;
	}
}
