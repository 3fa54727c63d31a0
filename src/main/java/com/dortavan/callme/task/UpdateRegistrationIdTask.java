/*
 * Runs the registration-id update call off the main thread and hands its outcome to a provider
 * callback on the main thread. doInBackground returns the server string, or null after catching an
 * IO, JSON or parse error; onPostExecute turns null into the failure callback.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.provider.ILoadUpdateRegistrationIdProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class UpdateRegistrationIdTask extends AsyncTask<Void, Void, String> {
	private ILoadUpdateRegistrationIdProvider<String> mUpdateRegistrationIdProvider;
	private Params params;

	public UpdateRegistrationIdTask(ILoadUpdateRegistrationIdProvider<String> updateRegistrationIdProvider,
			Params params) {
		super();
		mUpdateRegistrationIdProvider = updateRegistrationIdProvider;
		this.params = params;
	}

	@Override
	protected String doInBackground(Void... args) {
		try {

			return ApiMethod.updateRegistrationId(params);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null is the only failure signal, so a null returned by ApiMethod also reaches the
		// failure callback.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// With no provider the result is simply dropped.
		if (mUpdateRegistrationIdProvider != null) {
			if (result != null) {
				mUpdateRegistrationIdProvider.onLoadUpdateRegistrationIdComplete(result);
			} else {
				mUpdateRegistrationIdProvider.onLoadUpdateRegistrationIdFailed();
			}
		}
	}

}
