/*
 * Static wrappers that each send one Params request through JoinMeApiUtils.sendRequest and take
 * one value out of the JSON reply. Most return the "result" string from the reply's "response"
 * object. The others return a new profile_id, the whole response object, lists parsed by Invite or
 * User, or a top-level invite_id. createProfile, updateProfile and updateRegistrationId pass true
 * as the extra sendRequest argument; the rest use the one-argument form.
 */
package com.dortavan.callme.api;

import android.util.Log;

import com.dortavan.callme.model.Invite;
import com.dortavan.callme.model.User;
import com.dortavan.callme.utils.JoinMeApiUtils;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiMethod {
	public static JSONObject getProfilesCount(Params params) throws IOException,
	JSONException, ParseException {
		// If the reply has no "response" object, optJSONObject gives null and the logging line
		// throws NullPointerException; the same null would also throw in every other method that
		// chains a call on it.
		JSONObject jprofilesCount = JoinMeApiUtils.sendRequest(params).optJSONObject("response");
		Log.i("myLogs", jprofilesCount.toString());
		return jprofilesCount;
	}
	public static long createProfile(Params params) throws IOException,
	JSONException, ParseException {
		// optLong gives 0 when profile_id is absent or not numeric, so the caller sees 0 rather
		// than an exception.
		long profile_id = JoinMeApiUtils.sendRequest(params, true).optJSONObject("response")
				.optLong("profile_id");
		return profile_id;
	}
	public static String updateProfile(Params params) throws IOException,
	JSONException, ParseException {
		String result = JoinMeApiUtils.sendRequest(params, true).optJSONObject("response")
				.optString("result");
		return result;
	}
	public static String updateProfileInviteSettings(Params params) throws IOException,
	JSONException, ParseException {
		// optString gives an empty string when "result" is absent; every method here that returns
		// a result string behaves the same way.
		String result = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optString("result");
		return result;
	} 
	public static String createInvite(Params params) throws IOException,
	JSONException, ParseException {
		String result = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optString("result");
		return result;
	}
	public static String deleteInvite(Params params) throws IOException,
	JSONException, ParseException {
		String result = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optString("result");
		return result;
	}
	public static String acceptInvite(Params params) throws IOException,
	JSONException, ParseException {
		String result = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optString("result");
		return result;
	}	
	public static ArrayList<Invite> getInvites(Params params) throws IOException,
	JSONException, ParseException {
		JSONArray jinvites = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optJSONArray("invites");
		// optJSONArray gives null when "invites" is missing or is not an array, and that null is
		// passed to parseInvites unchanged.
		return Invite.parseInvites(jinvites);
	}
	public static ArrayList<User> getProfiles(Params params) throws IOException,
	JSONException, ParseException {
		JSONArray jinvites = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optJSONArray("profiles");
		// Profiles come from the "profiles" array of the response and are turned into User objects
		// by User.parseUsers.
		return User.parseUsers(jinvites);
	}
	public static int getMyInviteId(Params params) throws IOException,
	JSONException, ParseException {
		// Unlike the other methods, this reads invite_id from the top level of the reply rather
		// than from "response", and getInt throws JSONException if the key is missing or is not a
		// number.
		int invite_id = JoinMeApiUtils.sendRequest(params).getInt("invite_id");
		return invite_id;
	}	
	public static String setStatus(Params params) throws IOException,
	JSONException, ParseException {
		String result = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optString("result");
		return result;
	}
	public static String changeAddress(Params params) throws IOException,
	JSONException, ParseException {
		String result = JoinMeApiUtils.sendRequest(params).optJSONObject("response")
				.optString("result");
		return result;
	}
	public static String updateRegistrationId(Params params) throws IOException,
	JSONException, ParseException {
		String result = JoinMeApiUtils.sendRequest(params, true).optJSONObject("response")
				.optString("result");
		return result;
	} 
}
