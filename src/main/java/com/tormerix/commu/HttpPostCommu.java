/*
 * Sends one HTTP POST with a UTF-8 form body built from CommuParams and reports the result to the
 * listener on the calling thread. A 200 response body is read line by line and delivered as bytes
 * with status 4. Any other status code goes to OnError with the code and reason phrase, and any
 * thrown exception goes to OnError with code -1.
 */
package com.tormerix.commu;

import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.log.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class HttpPostCommu {
	private HttpPost httpPost = null;
	private HttpResponse httpResponse = null;
	private String receiveMsg = null;

	public void dataCommu(CommuParams command, CommuListener listener) {
		try {
			httpPost = new HttpPost(command.getURL());
			// Pairs added with addHttpParams are staged; build the form from them when the caller
			// has not.
			if (command.getHttpCommuParams().isEmpty()) {
				command.initHttpParams();
			}
			HttpEntity httpentity = new UrlEncodedFormEntity(
					command.getHttpCommuParams(), HTTP.UTF_8);
			httpPost.setEntity(httpentity);
			httpResponse = new DefaultHttpClient().execute(httpPost);
			LogUtil.si(HttpPostCommu.class, httpResponse.getStatusLine()
					.getStatusCode() + "");
			// Status 200 delivers the body; any other status is reported as an error.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				System.gc();
				InputStreamReader reader = new InputStreamReader(
						httpResponse.getEntity().getContent());
				BufferedReader bufferReader = new BufferedReader(reader);
				String line = null;
				receiveMsg = "";
				// readLine strips line terminators, so a multi-line body arrives joined without
				// breaks: lines a and b become ab.
				while ((line = bufferReader.readLine()) != null) {
					receiveMsg = receiveMsg + line;
					LogUtil.si(HttpPostCommu.class,"The length of the string = " + line.length());
				}

				bufferReader.close();
				reader.close();
				httpResponse.setEntity(null);

				System.gc();
				LogUtil.si(HttpPostCommu.class,"result:" + receiveMsg);
				// getBytes uses the platform default charset, while the request form was encoded
				// as UTF-8.
				listener.OnStatus(4, receiveMsg.getBytes());

			} else {
				listener.OnError(httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().getReasonPhrase());
			}
		} catch (Exception e) {
			listener.OnError(-1, e.getMessage());
		}
	}
}
