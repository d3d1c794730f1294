/*
 * Sends one blocking HTTP request with Apache HttpClient and returns the response body as text, or
 * null on any failure. The three-argument overload passes null params into the full version. POST
 * sends params as a URL-encoded form body, and GET appends them to the URL as a query string. The
 * result is kept in the instance field response, so one handler should not be shared across
 * threads. It must run off the main thread, since execute blocks.
 */
package com.zalnetor;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 
 * This class is used for handle webservices.
 * 
 */

public class MvisaServiceHandler {
	public final static int GET = 1;
	public final static int POST = 2;

	/**
	 * Holds the last result; each call overwrites it, with null when the call fails.
	 */
	String response = null;

	public MvisaServiceHandler() {

	}

	/**
	 * Making service call
	 * 
	 * @url - url to make request
	 * @method - http request method
	 */
	public String makeServiceCall(Context context, String url, int method) {
		return this.makeServiceCall(context, url, method, null);
	}

	/**
	 * Making service call
	 * 
	 * @url - url to make request
	 * @method - http request method
	 * @params - http request parameters
	 */
	public String makeServiceCall(Context context, String url, int method, List<NameValuePair> params) {
		// Both timeouts are 45000 ms. A silent server can therefore hold the calling thread for up
		// to 45 s while connecting, and again for each gap while reading.
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Socket (read) timeout in milliseconds.
		int timeoutConnection = 45000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
		// Connection timeout in milliseconds.
		int timeoutSocket = 45000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = null;

			// Checking http request method type
			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);
				// adding post params
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params));

				}
				httpResponse = httpClient.execute(httpPost);

			} else if (method == GET) {
				// appending params to url
				if (params != null) {
					// For params name="a b" and id="7", this yields "name=a+b&id=7", so the
					// request goes to url?name=a+b&id=7.
					String paramString = URLEncodedUtils.format(params, "utf-8");
					url += "?" + paramString;
				}

				HttpGet httpGet = new HttpGet(url);

				httpResponse = httpClient.execute(httpGet);

			}
			// A method value other than GET or POST leaves httpResponse null. getEntity then
			// throws, and the last catch returns null.
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (ConnectTimeoutException e) {
			Log.e("Timeout Exception: ", e.toString());
			response = null;
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			Log.e("Timeout Exception: ", e.toString());
			response = null;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			response = null;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			response = null;
			e.printStackTrace();
		} catch (IOException e) {
			response = null;
			e.printStackTrace();
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

}
