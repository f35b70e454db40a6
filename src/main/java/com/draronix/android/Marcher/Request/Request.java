/*
 * Carries one http request's url, parameters, method name, action code and credentials flag
 * between the code that builds it and HttpClientHandler, which reads the url and parameters to
 * make a GET. It adds no defaults, so a field left unset stays null or 0.
 */
package com.draronix.android.Marcher.Request;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Function - Describes one http request: its url, parameters, method and the
 * action code that picks its parser
 */
public class Request {

	private String url;
	/**
	 * HttpClientHandler appends these, encoded, directly after the url with no separator, so the
	 * url must already end in "?" or "&".
	 */
	private List<NameValuePair> params;
	/**
	 * Stored as given; HttpClientHandler always sends a GET.
	 */
	private String methodType;
	/**
	 * Defaults to 0 when not set.
	 */
	private int action;
	private boolean isRequestCredentials;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public String getMethodType() {
		return methodType;
	}

	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setIsRequestCredentials(boolean isRequestCredentials) {
		this.isRequestCredentials = isRequestCredentials;
	}
}
