package com.draronix.android.Marcher.Request.Generator;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Request.Request;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Function - Take care of building request object
 */
public class RequestGenerator {

	/**
	 * Every request this instance builds is given this same list.
	 */
	private List<NameValuePair> nameValuePair;
	private String cdn;
	protected static final String TAG = RequestGenerator.class.getSimpleName();
	protected DataManager dataModel;

	/**
	 * All requests built by this instance share the params list, and cdn is fixed here.
	 */
	public RequestGenerator(List<NameValuePair> nameValuePair) {
		this.nameValuePair = nameValuePair;
		dataModel = DataManager.getInstance();
		// base used to resolve relative "./" file paths
		cdn = "http://www.campaign-site.example/mobileapp/";
	}

	/**
	 * Function - Creates request for getting information for cache file. 
	 * @return {@link Request}
	 */
	public Request apiGetCacheFile() {
		// The action number reaches the parser through ResponseHandler together with the response.
		// Each builder keeps its own number so the response is parsed for the right call.
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(16);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			// The URL ends in "?" because RequestProcessor logs it with the encoded params
			// appended directly after it. If setUrl throws, the request is still returned, but
			// without a URL.
			request.setUrl("https://www.campaign-site.example/mobileapp/remote/call.php?");
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		return request;
	}

	/**
	 * Function - Creates request to obtain leaderboard score information.
	 * @return {@link Request}
	 */
	public Request apiGetLeaderboard() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(17);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			request.setUrl("https://www.campaign-site.example/mobileapp/remote/call.php?");
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		return request;
	}

	/**
	 * Function - Creates request for obtaining the current score of the user.
	 * @return {@link Request}
	 */
	public Request apiGetScore() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(24);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			request.setUrl("https://www.campaign-site.example/mobileapp/remote/call.php?");
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		return request;
	}
	
	/**
	 * Function - Creates request for submitting the score of the user
	 * @return {@link Request}
	 */
	public Request apiSubmitScore() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(25);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			request.setUrl("https://www.campaign-site.example/mobileapp/remote/call.php?");
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		return request;
	}
	
	/**
	 * Function - Creates request for obtaining information about rewards to show.
	 * @return {@link Request}
	 */
	public Request apiGetRewardAsset() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(32);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			request.setUrl("https://www.campaign-site.example/mobileapp/remote/call.php?");
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		return request;
	}
	
	/**
	 * Function - Creates request for obtaining definitions file.
	 * @return {@link Request}
	 */
	public Request apiGetDefinitionsFile() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(23);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			// If nothing usable is stored under the key, the cast or replace throws. The catch
			// below then logs it and the request is returned without a URL.
			String url=(String)dataModel.getObject(APICallsConstants.KEY_DEFINITIONS_PATH);
			url=url.replace("./", cdn);
			request.setUrl(url);
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		return request;
	}

	/**
	 * Function - Creates request for obtaining the date markers file.
	 * @return {@link Request}
	 */
	public Request apiGetDateMarkersFile() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(22);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			String url=(String)dataModel.getObject(APICallsConstants.KEY_DATE_MARKERS_PATH);
			url=url.replace("./", cdn);
			request.setUrl(url);
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		return request;
	}

	/**
	 * Function - Creates request for obtaining trees file
	 * @return {@link Request}
	 */
	public Request apiGetTreesFile() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(18);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			String url=(String)dataModel.getObject(APICallsConstants.KEY_TREES_PATH);
			url=url.replace("./", cdn);
			request.setUrl(url);
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		return request;
	}

	/**
	 * Function - Creates request for obtaining blocks file
	 * @return {@link Request}
	 */
	public Request apiGetBlocksFile() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(19);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			String url=(String)dataModel.getObject(APICallsConstants.KEY_BLOCKS_PATH);
			url=url.replace("./", cdn);
			request.setUrl(url);
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		return request;
	}	
	
	/**
	 * Function - Creates request for obtaining strings file.
	 * @return {@link Request}
	 */
	public Request apiGetStringsFile() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(20);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			String url=(String)dataModel.getObject(APICallsConstants.KEY_STRINGS_PATH);
			url=url.replace("./", cdn);
			request.setUrl(url);
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}

		return request;
	}
	
	/**
	 * Function - Creates request for obtaining media file.
	 * @return {@link Request}
	 */
	public Request apiGetMediaFile() {
		Request request = new Request();
		request.setIsRequestCredentials(true);
		request.setAction(21);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			String url=(String)dataModel.getObject(APICallsConstants.KEY_MEDIA_PATH);
			url=url.replace("./", cdn);
			request.setUrl(url);
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		return request;
	}
	
	
	/**
	 * Function - Creates request for obtaining a route from the directions service.
	 * @return {@link Request}
	 */
	public Request apiGetRoute() {
		Request request = new Request();
		// This is the only builder that does not call setIsRequestCredentials(true), and it uses
		// action 33.
		request.setAction(33);
		request.setMethodType("GET");
		request.setParams(nameValuePair);
		try {
			request.setUrl("http://maps.googleapis.com/maps/api/directions/json?");
		} catch (Exception e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		return request;
	}

}
