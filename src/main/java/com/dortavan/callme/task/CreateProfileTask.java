/*
 * Creates a profile on the server from a background thread and hands the new id to a listener on
 * the UI thread. The Params are fixed at construction. doInBackground turns every failure into
 * null, and onPostExecute picks the success or failure callback from that.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.provider.ILoadCreateProfileProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * Runs ApiMethod.createProfile off the main thread and reports the new profile id to the provider.
 */
public class CreateProfileTask extends AsyncTask<Void, Void, Long> {

    /**
     * May be null; the server call is still made, but nothing is reported.
     */
    private ILoadCreateProfileProvider<Long> mCreateProfileProvider;
    /**
     * Has the same name as doInBackground's varargs argument, which is why that method reads
     * this.params.
     */
    private Params params;

    public CreateProfileTask(ILoadCreateProfileProvider<Long> provider, Params params) {
        mCreateProfileProvider = provider;
        this.params = params;
    }

    /**
     * Gives null on IOException, JSONException or ParseException.
     */
    @Override
    protected Long doInBackground(Void... params) {
        Long result = null;
        try {
            result = ApiMethod.createProfile(this.params);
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
     * Runs on the UI thread. A null result means failure, and with no provider the outcome is
     * dropped.
     */
    @Override
    protected void onPostExecute(Long result) {
        if (mCreateProfileProvider != null) {
            if (result != null) {
                // Any non-null id, zero included, counts as success here.
                mCreateProfileProvider.onLoadCreateProfileComplete(result);
            } else {
                mCreateProfileProvider.onLoadCreateProfileFailed();
            }
        }
    }
}
