/*
 * Registers the app with Google Cloud Messaging on a worker thread and delivers the returned
 * registration id to a listener on the UI thread. The context given at construction is used to
 * obtain the messaging client, and the class's sender id constant is passed to the registration. A
 * null id, including one left by a caught IOException, triggers the failure callback.
 */
package com.dortavan.callme.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dortavan.callme.provider.ILoadRegisterInGoogleCloudMessagingProvider;

import java.io.IOException;

public class RegisterInGoogleCloudMessagingTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "Join Me";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private ILoadRegisterInGoogleCloudMessagingProvider<String> mRegisterInGoogleCloudMessagingProvider;
    private Context mContext;

    public RegisterInGoogleCloudMessagingTask(ILoadRegisterInGoogleCloudMessagingProvider<String> provider, Context context) {
        mRegisterInGoogleCloudMessagingProvider = provider;
        mContext = context;
    }

    /**
     * The register call blocks until it gets a reply, so it must stay off the main thread. An
     * IOException is logged under the class tag and leaves reg_id null.
     */
    @Override
    protected String doInBackground(Void... params) {
        String reg_id = null;
        GoogleCloudMessaging gcm;

        try {
            gcm = GoogleCloudMessaging.getInstance(mContext);
            reg_id = gcm.register(SENDER_ID);
        } catch (IOException ex) {
            Log.i(TAG, "IOException:" + ex.getMessage());
        }

        return reg_id;
    }

    /**
     * Runs on the UI thread; a missing listener means the id is discarded.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mRegisterInGoogleCloudMessagingProvider != null) {
            if (result != null) {
                mRegisterInGoogleCloudMessagingProvider.onLoadRegisterInGoogleCloudMessagingComplete(result);
            } else {
                mRegisterInGoogleCloudMessagingProvider.onLoadRegisterInGoogleCloudMessagingFailed();
            }
        }
    }
}
