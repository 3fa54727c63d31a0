/*
 * Sends a request to the API and parses the reply as JSON. sendRequest builds the URL from the
 * base address and method name, putting parameters in the query for GET or in the body for POST.
 * It then calls sendRequestInternal up to MAX_TRIES times, retrying only on SSL and socket errors.
 * sendRequestInternal opens one HttpURLConnection, writes the body, checks the status and reads
 * the whole reply through convertStreamToString.
 */
package com.dortavan.callme.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinMeApiUtils {
	public static final int MAX_TRIES = 3;

	private static final String TAG = "API";

	public static JSONObject sendRequest(Params params) throws IOException, MalformedURLException, JSONException {
		return sendRequest(params, false);
	}

	public static JSONObject sendRequest(Params params, boolean is_post) throws IOException, JSONException {
		String url = getSignedUrl(params, is_post);

		String body = "";
		if (is_post) {
			body = params.getParamsString();
		}
		Log.i(TAG, "url = " + url);
		if (body.length() != 0) {
			Log.i(TAG, "body = " + body);
		}

		String response = "";
		// With MAX_TRIES at 3, tries 1 and 2 swallow SSL and socket errors and loop again, and on
		// try 3 processNetworkException rethrows. Other IOExceptions escape at once without a
		// retry, so the loop ends only with a response or an exception.
		for (int i = 1; i <= MAX_TRIES; i++) {
			try {
				if (i != 1) {
					Log.i(TAG, "try " + i);
				}
				response = sendRequestInternal(url, body, is_post);
				break;
			} catch (SSLException e) {
				processNetworkException(i, e);
			} catch (SocketException e) {
				processNetworkException(i, e);
			}
		}

		Log.i(TAG, "response = " + response);

		// Throws JSONException if the reply is not a JSON object.
		JSONObject root = new JSONObject(response);

		return root;
	}

	public static void processNetworkException(int i, IOException e) throws IOException {
		e.printStackTrace();
		if (i == MAX_TRIES) {
			throw e;
		}
	}

	public static String sendRequestInternal(String url, String body, boolean is_post) throws IOException,
			WrongResponseCodeException {
		HttpURLConnection connection = null;

		try {
			URL uri = new URL(url);
			connection = (HttpURLConnection) uri.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setUseCaches(false);

			connection.setDoOutput(is_post);
			connection.setDoInput(true);
			connection.setRequestMethod(is_post ? "POST" : "GET");

			if (is_post) {
				connection.getOutputStream().write(body.getBytes("UTF-8"));
			}

			int code = connection.getResponseCode();
			Log.i(TAG, "code = " + code);
			// HttpURLConnection reports -1 when no status code can be read from the reply; other
			// codes pass this check.
			if (code == -1) {
				throw new WrongResponseCodeException("Network error");
			}

			// getInputStream throws for error status codes, so those surface as plain IOException
			// rather than WrongResponseCodeException.
			InputStream is = new BufferedInputStream(connection.getInputStream(), 8192);

			String response = convertStreamToString(is);
			return response;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static String getSignedUrl(Params params, boolean is_post) {

		String args = "";
		if (!is_post) {
			args = params.getParamsString();
		}

		// For POST the query stays empty: method name m gives BASE_URL + "m?".
		return Constants.BASE_URL + params.getMethodName() + "?" + args;
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		// Decodes with the platform default charset.
		Reader reader = new InputStreamReader(is);
		StringWriter writer = new StringWriter();

		char[] buffer = new char[1024];
		try {

			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			try {
				// Closing in finally releases the stream even if reading fails, and a close error
				// is only logged.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String response = writer.toString();

		return response;
	}
}
