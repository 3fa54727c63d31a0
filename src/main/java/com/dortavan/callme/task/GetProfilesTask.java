/*
 * Loads user profiles from the API layer in the background and reports the list to a listener on
 * the UI thread. Any JSON, parse or I/O error is folded into a null list, which onPostExecute
 * turns into the failure callback.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.model.User;
import com.dortavan.callme.provider.ILoadProfilesListProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetProfilesTask extends AsyncTask<Void, Void, List<User>> {

    private ILoadProfilesListProvider<User> provider;
    private Params params;

    public GetProfilesTask(ILoadProfilesListProvider<User> provider, Params params) {
        this.provider = provider;
        this.params = params;
    }

    /**
     * Errors are not logged here; they surface only as the failure callback through the null
     * result.
     */
    @Override
    protected List<User> doInBackground(Void... params) {
        ArrayList<User> result;
        try {
            result = ApiMethod.getProfiles(this.params);
        } catch (JSONException | ParseException | IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * An empty list still counts as success; only null is reported as failure.
     */
    @Override
    protected void onPostExecute(List<User> result) {
        if (provider != null) {
            if (result != null) {
                provider.onLoadProfilesComplete(result);
            } else {
                provider.onLoadProfilesListFailed();
            }
        }
    }
}
