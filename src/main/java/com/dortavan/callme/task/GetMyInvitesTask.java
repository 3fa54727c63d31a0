/*
 * Asks the server for the kind of the user's own invite on a background thread and hands it to a
 * listener on the UI thread. The Params are fixed at construction. doInBackground turns every
 * failure into null, and onPostExecute picks the success or failure callback from that.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.provider.ILoadMyInviteIdProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * Runs ApiMethod.getMyInviteId off the main thread and reports the kind of the own invite, 0 for
 * none, to the provider.
 */
public class GetMyInvitesTask extends AsyncTask<Void, Void, Integer> {

    /**
     * May be null; the request is still made, but its outcome goes nowhere.
     */
    private ILoadMyInviteIdProvider<Integer> mMyInviteIdProvider;
    /**
     * Has the same name as doInBackground's varargs argument, which that method reaches past with
     * this.params.
     */
    private Params params;

    public GetMyInvitesTask(ILoadMyInviteIdProvider<Integer> provider, Params params) {
        mMyInviteIdProvider = provider;
        this.params = params;
    }

    /**
     * Gives null on IOException, JSONException or ParseException.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        Integer result = null;
        try {
            result = ApiMethod.getMyInviteId(this.params);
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
    protected void onPostExecute(Integer result) {
        if (mMyInviteIdProvider != null) {
            if (result != null) {
                // 0 is a valid result meaning no own invite, so failure is told apart by null, not
                // by zero.
                mMyInviteIdProvider.onLoadMyInviteIdComplete(result);
            } else {
                mMyInviteIdProvider.onLoadMyInviteIdFailed();
            }
        }
    }
}
