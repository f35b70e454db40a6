/*
 * Fetches text over HTTP and parses it into a Road. getConn delegates the whole exchange to
 * HttpClientHandler, while getConnWithTimeout builds its own client with short timeouts and sends
 * only GET requests. Both return the body as a string, or null on any failure, and getRoute turns
 * such a string into a Road through JSONHandler.
 */
package com.draronix.android.Marcher.Util;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;
import com.draronix.android.Marcher.Model.Road;
import com.draronix.android.Marcher.Request.HttpClientHandler;
import com.draronix.android.Marcher.Request.Request;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class RoadProvider {
  /**
   * A new JSONHandler is made on every call, so parsing keeps no state between responses.
   */
  public static Road getRoute(String response) {
    JSONHandler jsonHandler = new JSONHandler();
    return jsonHandler.parseResponse(response);
  }

  /**
   * The handler is initialised before it runs the request, and the response is read only after it
   * has run.
   */
  public static String getConn(String urlStr, Request request) {
    HttpClientHandler httpHandler = new HttpClientHandler(request);
    httpHandler.initHandler();
    int result = httpHandler.executeRequest();
    String response = httpHandler.getResponse();
    // An empty body is treated the same as a failed request (result -1), so callers only need to
    // test for null.
    if ("".equals(response) || result == -1)
      response = null;
    return response;
  }

  /**
   * The URI is built from the Request's URL and parameters, and every failure along the way is
   * logged at debug level and turned into null.
   */
  public static String getConnWithTimeout(String url, Request requestEntity) {
    BasicHttpParams httpParameters = new BasicHttpParams();
    
    // This turns off the "Expect: 100-continue" handshake, so the request is sent without waiting
    // for an interim reply.
    httpParameters.setBooleanParameter("http.protocol.expect-continue",
        false);

    // The client gives up after 3000 ms when connecting and after 5000 ms of silence while
    // reading.
    int timeoutConnection = 3000;
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    int timeoutSocket = 5000;
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

    DefaultHttpClient client = new DefaultHttpClient();
    client.setParams(httpParameters);

    
    HttpGet httpRequest = null;
    
    // Only GET is built here; for any other method type there is no request and no answer.
    if( requestEntity.getMethodType().equalsIgnoreCase("GET") ) {
      if (requestEntity.getUrl() != null)
        httpRequest = new HttpGet();
      try {
        String paramString = URLEncodedUtils.format(requestEntity.getParams(), "UTF-8");
        URI uri = new URI(requestEntity.getUrl() + paramString);
        httpRequest.setURI(uri);
      } catch (URISyntaxException e) {
        Logger.printMessage("RoadProvider", e.getMessage(), Log.DEBUG);
        return null;
      }
    }
    
    if (httpRequest == null) {
      return null;
    }

    // execute HTTP request
    HttpResponse response = null;
    try {
      response = client.execute(httpRequest);
      // The status code is only logged, so the body of an error reply is still returned as if it
      // were a result.
      int statusCode = response.getStatusLine().getStatusCode();
      Logger.printMessage("RoadProvider", statusCode + "", Log.DEBUG);
    } catch (ClientProtocolException e) {
      Logger.printMessage("RoadProvider", e.getMessage(), Log.DEBUG);
      return null;
    } catch (IOException e) {
      Logger.printMessage("RoadProvider", e.getMessage(), Log.DEBUG);
      return null;
    }
    if (response == null) {
      return null;
    }

    String responseStr = null;
    // process http response here
    HttpEntity entity = response.getEntity();
    if (entity == null)
      return null;
    try {
      // The whole body is read into memory. The entity's declared charset is used if there is one,
      // and otherwise the library's default.
      responseStr = EntityUtils.toString(entity);
    } catch (ParseException e) {
      Logger.printMessage("RoadProvider", e.getMessage(), Log.DEBUG);
      responseStr = null;
    } catch (IOException e) {
      Logger.printMessage("RoadProvider", e.getMessage(), Log.DEBUG);
      responseStr = null;
    }
    return responseStr;
  }
}
