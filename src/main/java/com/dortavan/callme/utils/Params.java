/*
 * Builds the form-encoded text for one API call from the map it inherits, in that map's iteration
 * order.
 */
package com.dortavan.callme.utils;

import com.dortavan.callme.http.Parameters;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The parameters of one API method, in the order they were put. getParamsString gives them
 * URL-encoded as "key=value&..." for the query of a GET or the body of a POST.
 */
public class Params extends Parameters {

	private static final long serialVersionUID = 1L;

	private String methodName;

	public Params(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getParamsString() {
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : entrySet()) {
				// An '&' goes only between pairs, so one pair gives a=1 and an empty map gives an
				// empty string.
				if (result.length() != 0) {
					result.append('&');
				}
				// Form encoding turns a space into '+' and '&' into %26. Values pass through
				// String.valueOf first, so a null value is sent as the text null.
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present on the platform, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
		return result.toString();
	}
}
