package com.draronix.android.Marcher.Request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Request.Generator.RequestGenerator;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Function - Takes care of making http request and provides methods for making
 * different type of API calls
 */
public class RequestProcessor {

    protected static final String TAG = RequestProcessor.class.getSimpleName();

    // to store singleton reference
    private static RequestProcessor instance;
    private static final Object mutex = new Object();
    /**
     * Used as the connection result when no network is connected. Only 200 leads to parsing, so
     * this ends in FAIL.
     */
    private static final int NO_NETWORK = 10;
    private final Context appContext;
    private final DataManager dataModel;

    /**
     * @param context
     */
    private RequestProcessor(final Context context) {
	dataModel = DataManager.getInstance();
	// Only the application context is kept, so this long-lived singleton does not hold on to an
	// Activity.
	appContext = context.getApplicationContext();
    }

    /**
     * Function - Creates the static instance of RequestProcessor
     * 
     * @param context
     *            - Context of application
     */
    public static void createInstance(Context context) {
	// Only the first call creates the instance; the context passed to later calls is ignored.
	if (instance == null) {
	    synchronized (mutex) {
		if (instance == null) {
		    instance = new RequestProcessor(context);
		}
	    }
	}

    }

    /**
     * Returns null until createInstance has been called.
     */
    public static RequestProcessor getInstance() {
	return instance;
    }

    public Context getAppContext() {
	return appContext;
    }

    public DataManager getDataModel() {
	return dataModel;
    }

    /**
     * Function - processes provided request object after making http request
     * 
     * @param req
     *            - request object
     * @return returns a {@link ResultType}
     */
    private byte makeHttpRequestAndProcessData(Request req) {

	// Stays FAIL unless the status is 200 and the parser reports otherwise.
	byte result = ResultType.FAIL;
	int connectionResult = 0;
	// Logs the full request as URL followed by the UTF-8 encoded params.
	Logger.printMessage(
		TAG,
		req.getUrl() + URLEncodedUtils.format(req.getParams(), "UTF-8"),
		Log.DEBUG);
	HttpClientHandler httpClientHandler = new HttpClientHandler(req);
	// The handler must be initialised before executeRequest is called.
	httpClientHandler.initHandler();

	// The network check and the request run under one lock, so calls on this instance go out one
	// at a time.
	synchronized (this) {
	    if (isNetworkAvailable()) {
		connectionResult = httpClientHandler.executeRequest();
	    } else {
		connectionResult = NO_NETWORK;
	    }
	}

	Logger.printMessage("***RESPONSE***", "Connection response: "
		+ connectionResult, Log.DEBUG);
	// Every status other than 200, including NO_NETWORK, returns FAIL without reading the body.
	switch (connectionResult) {
	case 200:
	    String responceString = httpClientHandler.getResponse();

	    ResponseHandler responseHandler = new ResponseHandler();
	    Logger.printMessage("***RESPONSE***", responceString, Log.DEBUG);

	    try {
		result = responseHandler.responseHandler(responceString,
			req.getAction());
	    } catch (Exception e) {
		// A parsing exception is only printed, and the result stays FAIL.
		e.printStackTrace();

	    }
	    break;

	default:
	    break;
	}

	return result;
    }

    /**
     * Function - To check for network connectivity
     * 
     * @return true if network is available
     */
    protected Boolean isNetworkAvailable() {
	/**
	 * Checking for network connectivity
	 */
	Boolean netInfo = false;
	ConnectivityManager connectivity = (ConnectivityManager) appContext
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo[] info = connectivity.getAllNetworkInfo();
	// The loop does not stop at the first match, so every connected network type is logged. Any
	// one connected network makes the check true.
	for (int x = 0; x < info.length; x++) {
	    if (info[x].isConnected()) {
		netInfo = true;
		Logger.printMessage("Network Connection",
			info[x].getTypeName(), Log.DEBUG);
	    }
	}
	if (!netInfo) {
	    Logger.printMessage("Network Connection",
		    "Network connectivity doesn't exist", Log.DEBUG);
	}

	return netInfo;
    }

    /**
     * Function - to get the information related to cache file
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetCacheFile(List<NameValuePair> nameValuePair) {
	// Each public call builds a fresh RequestGenerator from the given params and returns a
	// ResultType code as a byte.
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetCacheFile();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get leaderboard information
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetLeaderboard(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetLeaderboard();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get current score of the user
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetScore(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetScore();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to submit current score of the user
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiSubmitScore(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiSubmitScore();
	return makeHttpRequestAndProcessData(req);

    }

    /**
     * Function - to get reward asset from the api
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetRewardAsset(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetRewardAsset();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get Definitions file
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetDefinitionsFile(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetDefinitionsFile();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get DateMarkers file
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetDateMarkersFile(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetDateMarkersFile();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get Trees file
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetTreesFile(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetTreesFile();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get Blocks file
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetBlocksFile(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetBlocksFile();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get Strings file
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetStringsFile(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetStringsFile();
	return makeHttpRequestAndProcessData(req);
    }

    /**
     * Function - to get Media file
     * 
     * @param nameValuePair
     *            - request parameters
     * @return return {@link ResultType}
     */
    public byte apiGetMediaFile(List<NameValuePair> nameValuePair) {
	RequestGenerator requestGenerator = new RequestGenerator(nameValuePair);
	Request req = requestGenerator.apiGetMediaFile();
	return makeHttpRequestAndProcessData(req);
    }

}
