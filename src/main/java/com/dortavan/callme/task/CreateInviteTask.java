/*
 * Creates an invite through the API layer off the main thread, then reports the string reply to a
 * listener from the UI thread. The constructor stores the listener and params, and doInBackground
 * calls the API. onPostExecute chooses success when the reply is non-null and failure otherwise.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.provider.ILoadCreateInviteProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class CreateInviteTask extends AsyncTask<Void, Void, String> {

    private ILoadCreateInviteProvider<String> mCreateInviteProvider;
    private Params params;

    public CreateInviteTask(ILoadCreateInviteProvider<String> provider, Params params) {
        mCreateInviteProvider = provider;
        this.params = params;
    }

    /**
     * IOException, JSONException and ParseException are each printed and then ignored, so result
     * stays null; other exceptions are not caught here.
     */
    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            result = ApiMethod.createInvite(this.params);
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
     * Skipped entirely when no listener was supplied.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mCreateInviteProvider != null) {
            if (result != null) {
                mCreateInviteProvider.onLoadCreateInviteComplete(result);
            } else {
                mCreateInviteProvider.onLoadCreateInviteFailed();
            }
        }
    }
}
