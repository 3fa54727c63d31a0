/*
 * Deletes an invite through the API layer in the background and passes the outcome to a listener
 * on the UI thread. Success or failure depends only on whether the API returned a non-null string;
 * the string's content is not inspected here.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.provider.ILoadDeleteInviteProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public class DeleteInviteTask extends AsyncTask<Void, Void, String> {

    private ILoadDeleteInviteProvider<String> mDeleteInviteProvider;
    private Params params;

    public DeleteInviteTask(ILoadDeleteInviteProvider<String> provider, Params params) {
        mDeleteInviteProvider = provider;
        this.params = params;
    }

    /**
     * Each checked exception from the call is printed and swallowed, which produces a null result
     * and therefore the failure callback.
     */
    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            result = ApiMethod.deleteInvite(this.params);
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
     * A missing listener makes the task fire-and-forget.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mDeleteInviteProvider != null) {
            if (result != null) {
                mDeleteInviteProvider.onLoadDeleteInviteComplete(result);
            } else {
                mDeleteInviteProvider.onLoadDeleteInviteFailed();
            }
        }
    }
}
