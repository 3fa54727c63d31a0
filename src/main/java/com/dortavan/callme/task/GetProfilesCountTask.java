/*
 * Requests a profile count from the API layer after a fixed two-second pause and delivers the JSON
 * object to a listener on the UI thread. The pause and the request both run on the worker thread.
 * A null object maps to the failure callback.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.provider.ILoadProfilesCountProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfilesCountTask extends AsyncTask<Void, Void, JSONObject> {

    private ILoadProfilesCountProvider<JSONObject> mLoadProfilesCountProvider;
    private Params params;

    public GetProfilesCountTask(ILoadProfilesCountProvider<JSONObject> provider, Params params) {
        this.mLoadProfilesCountProvider = provider;
        this.params = params;
    }

    /**
     * Sleeps 2000 ms before the request; if the thread is interrupted, a trace is printed and the
     * request still goes ahead.
     */
    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject result = null;
        // MalformedURLException is caught before its IOException superclass, and every caught
        // error leaves result null.
        try {
            result = ApiMethod.getProfilesCount(this.params);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The JSON object is passed through unparsed; reading the count out of it is left to the
     * listener.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        if (mLoadProfilesCountProvider != null) {
            if (result != null) {
                mLoadProfilesCountProvider.onLoadProfilesCountComplete(result);
            } else {
                mLoadProfilesCountProvider.onLoadProfilesCountFailed();
            }
        }
    }
}
