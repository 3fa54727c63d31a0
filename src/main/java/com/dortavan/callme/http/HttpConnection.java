/*
 * Turns a Request into one call of JoinMeApiUtils.sendRequestInternal and parses the reply text as
 * a JSON object, throwing JSONException when it is not one.
 */
package com.dortavan.callme.http;

import com.dortavan.callme.utils.JoinMeApiUtils;
import com.dortavan.callme.utils.Params;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a Request with JoinMeApiUtils: its parameters go in the query of a GET or the body of a
 * POST, encoded as Params encodes them.
 */
public class HttpConnection {

	public static JSONObject sendRequest(Request request) throws IOException, JSONException {
		Params params = new Params(request.methodName);
		params.putAll(request.methodParameters);

		boolean is_post = request.httpMethod == Request.HttpMethod.POST;
		// For a GET, the encoded pairs follow the method name, as in
		// getProfiles.php?profile_id=0&city=Saint+Petersburg after the API URL. A POST sends them
		// in the body instead.
		String url = request.apiUrl + request.methodName + "?" + (is_post ? "" : params.getParamsString());
		String body = is_post ? params.getParamsString() : "";

		return new JSONObject(JoinMeApiUtils.sendRequestInternal(url, body, is_post));
	}
}
