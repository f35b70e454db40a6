package com.draronix.android.Marcher.Request;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Function - Makes the http request that a {@link Request} describes and keeps
 * its response
 */
public class HttpClientHandler {

	private static final String TAG = HttpClientHandler.class.getSimpleName();
	private final Request request;
	private DefaultHttpClient client;
	/**
	 * Starts empty and keeps the last body read; a failed call leaves it unchanged.
	 */
	private String response = "";

	public HttpClientHandler(Request request) {
		this.request = request;
	}

	/**
	 * Function - Creates the http client with its connection and read timeouts
	 */
	public void initHandler() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Timeouts in milliseconds: 10 s to connect, 20 s without data while reading.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		client = new DefaultHttpClient(httpParameters);
	}

	/**
	 * Function - GETs the request's url followed by its encoded parameters
	 * 
	 * @return the http status, or -1 when no answer came
	 */
	public int executeRequest() {
		// initHandler must run first: client is null until then, and the resulting
		// NullPointerException is not caught.
		try {
			// The parameters are appended with no separator, so the url must end where the query
			// starts; a url ending in "?" with a=1 and b=2 gives "...?a=1&b=2".
			HttpGet httpGet = new HttpGet(request.getUrl()
					+ URLEncodedUtils.format(request.getParams(), "UTF-8"));
			HttpResponse httpResponse = client.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				response = EntityUtils.toString(entity, "UTF-8");
			}
			// Any status is returned, error codes included, and the body is kept for those too.
			return httpResponse.getStatusLine().getStatusCode();
		} catch (IOException e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		} catch (IllegalArgumentException e) {
			Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
		}
		// Reached on network failures and on urls that HttpGet rejects.
		return -1;
	}

	public String getResponse() {
		return response;
	}
}
