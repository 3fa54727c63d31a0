/*
 * Fetches the invite list through the API layer on a worker thread and hands it to a list listener
 * on the UI thread. A null list signals failure, whether the API returned it or a caught exception
 * left it. An empty list is passed on as success.
 */
package com.dortavan.callme.task;

import android.os.AsyncTask;

import com.dortavan.callme.api.ApiMethod;
import com.dortavan.callme.model.Invite;
import com.dortavan.callme.provider.ILoadInvitesListProvider;
import com.dortavan.callme.utils.Params;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

public class GetInvitesTask extends AsyncTask<Void, Void, List<Invite>> {

    private ILoadInvitesListProvider<Invite> mLoadInvitesListProvider;
    private Params params;

    public GetInvitesTask(ILoadInvitesListProvider<Invite> provider, Params params) {
        this.mLoadInvitesListProvider = provider;
        this.params = params;
    }

    /**
     * MalformedURLException is a subclass of IOException, so it has to be caught first for the
     * code to compile. Both end the same way, with a printed trace and a null list.
     */
    @Override
    protected List<Invite> doInBackground(Void... params) {
        List<Invite> invites = null;
        try {
            invites = ApiMethod.getInvites(this.params);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return invites;
    }

    /**
     * Nothing happens without a listener; otherwise only a null list counts as failure.
     */
    @Override
    protected void onPostExecute(List<Invite> result) {
        if (mLoadInvitesListProvider != null) {
            if (result != null) {
                mLoadInvitesListProvider.onLoadInvitesListComplete(result);
            } else {
                mLoadInvitesListProvider.onLoadInvitesListFailed();
            }
        }
    }
}
