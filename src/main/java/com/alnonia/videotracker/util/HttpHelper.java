/*
 * Sends a single HTTP GET or POST with the Apache HttpClient and returns the response body as a
 * string, or null. Each call builds its own client with 5-second connect and read timeouts and
 * shares no state with other calls. Status codes below 400 count as success. Error statuses and
 * every caught exception both yield null, so callers cannot tell them apart and only the log
 * records the cause.
 */
package com.alnonia.videotracker.util;

import com.alnonia.videotracker.debug.TrackerLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Issues the GET to sURL with sQuery appended after '?' as it is, so the query must already be
	 * URL-encoded; an empty query still leaves a trailing '?'.
	 */
	public static String httpGet(String sURL, String sQuery) {
		try {
			HttpGet request = new HttpGet(sURL + "?" + sQuery);

			HttpParams httpParameters = new BasicHttpParams();   
			
			// Both limits are in milliseconds: up to 5 seconds to connect, and up to 5 seconds of
			// silence while waiting for incoming data.
			HttpConnectionParams.setConnectionTimeout(httpParameters,5000);   
			HttpConnectionParams.setSoTimeout(httpParameters,5000);
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(request);
			// Anything under 400 is read as a body, so 2xx and 3xx replies qualify; a 404 or 500,
			// for example, returns null without logging.
			if (response.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST)
			{
				HttpEntity entity = response.getEntity();
				// A streaming entity is read line by line, and readLine drops line terminators, so
				// a two-line body "a" and "b" comes back as "ab"; the bytes are decoded with the
				// platform default charset rather than UTF-8.
				if(entity.isStreaming()){
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuilder sb = new StringBuilder();
					String line = null;
				       while ((line = reader.readLine()) != null) {
				           sb.append(line);
				       }
				       
				    return sb.toString();
				}else{
					// A non-streaming entity is read whole and decoded as UTF-8 unless the entity
					// declares its own charset.
					return EntityUtils.toString(entity, "UTF-8");
				}
			} else {
				return null;
			}

		}
		catch (UnknownHostException exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "UnknownHostException occurred while sending: " + exception.getMessage(), exception);
		}
		catch (ClientProtocolException exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "ClientProtocolException occurred while sending: " + exception.getMessage(), exception);
		}
		catch (IOException exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "IOException occurred while sending: " + exception.getMessage(), exception);
		}
		catch (Exception exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "Exception occurred while sending: " + exception.getMessage(), exception);
		}
		// Reached only after one of the catch blocks has logged the failure.
		return null;
	}

	/**
	 * Same flow as httpGet, except that sQuery is sent as the request body to sURL instead of in
	 * the URL.
	 */
	public static String httpPost(String sURL, String sQuery) {
		try {
			HttpPost request = new HttpPost(sURL);
			
			// StringEntity labels the body as text/plain with the UTF-8 charset.
			StringEntity body = new StringEntity(sQuery,"UTF-8"); 
            request.setEntity(body); 

			HttpParams httpParameters = new BasicHttpParams();   
			
			HttpConnectionParams.setConnectionTimeout(httpParameters,5000);   
			HttpConnectionParams.setSoTimeout(httpParameters,5000);
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() < HttpStatus.SC_BAD_REQUEST)
			{
				HttpEntity entity = response.getEntity();
				if(entity.isStreaming()){
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuilder sb = new StringBuilder();
					String line = null;
				       while ((line = reader.readLine()) != null) {
				           sb.append(line);
				       }
				       
				    return sb.toString();
				}else{
					return EntityUtils.toString(entity, "UTF-8");
				}
			} else {
				return null;
			}

		}
		catch (UnknownHostException exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "UnknownHostException occurred while sending: " + exception.getMessage(), exception);
		}
		catch (ClientProtocolException exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "ClientProtocolException occurred while sending: " + exception.getMessage(), exception);
		}
		catch (IOException exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "IOException occurred while sending: " + exception.getMessage(), exception);
		}
		catch (Exception exception) {
			TrackerLog.e("[HttpHelper.httpGet]", "Exception occurred while sending: " + exception.getMessage(), exception);
		}
		return null;
	}


}
