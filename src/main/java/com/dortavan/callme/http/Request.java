/*
 * Describes one API call by method name, parameters, HTTP verb and base URL, and runs it through
 * HttpConnection.sendRequest, either on an AsyncTask or directly on the calling thread. Both paths
 * route the outcome the same way: a non-null JSON object without an "error" key goes to the
 * listener's onComplete, anything else goes to onError. An IO or JSON failure reaches onError with
 * null, while a server reply holding "error" is passed on whole. The listener is stored before
 * running, so it must be given through executeWithListener.
 */
package com.dortavan.callme.http;

import android.os.AsyncTask;

import com.dortavan.callme.utils.Constants;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
    public static final String API_URL = Constants.BASE_URL;

    public final boolean doInBackground;
    public final String apiUrl;
    public final String methodName;
    public final HttpMethod httpMethod;
    public final Parameters methodParameters;

    public RequestListener requestListener;

    /**
     * Each shorter constructor fills one default: empty Parameters, then GET, then API_URL, then
     * background execution.
     */
    public Request(String methodName)
    {
        this(methodName, new Parameters());
    }

    public Request(String methodName, Parameters parameters)
    {
        this(methodName, parameters, HttpMethod.GET);
    }

    public Request(String methodName, Parameters parameters, HttpMethod httpMethod)
    {
        this(methodName, parameters, httpMethod, API_URL);
    }

    public Request(String methodName, Parameters parameters, HttpMethod httpMethod, String apiUrl)
    {
        this(methodName, parameters, httpMethod, apiUrl, true);
    }

    public Request(String methodName, Parameters parameters, HttpMethod httpMethod, String apiUrl, boolean doInBackground)
    {
        this.methodName = methodName;
        this.methodParameters = parameters;
        this.httpMethod = httpMethod;
        this.apiUrl = apiUrl;
        this.doInBackground = doInBackground;
    }

    public void executeWithListener(RequestListener requestListener)
    {
        this.requestListener = requestListener;

        if (this.doInBackground)
        {
            new AsyncTask<Request, Void, JSONObject>()
            {
                @Override
                protected JSONObject doInBackground(Request... params)
                {
                    JSONObject obj;

                    try
                    {
                        obj = HttpConnection.sendRequest(params[0]);
                    }
                    catch (IOException | JSONException e)
                    {
                        // Swallowing the exception as null makes onPostExecute report it through
                        // onError.
                        obj = null;
                    }

                    return obj;
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject)
                {
                    super.onPostExecute(jsonObject);
                    // Runs on the main thread, so listener callbacks may touch views.
                    if (jsonObject != null && !jsonObject.has("error"))
                    {
                        provideResponse(jsonObject);
                    }
                    else
                    {
                        provideError(jsonObject);
                    }
                }
            }.execute(this);
        }
        else
        {
            // Without the AsyncTask the request and both callbacks run on the caller's thread
            // before this method returns.
            try
            {
                JSONObject jsonObject = HttpConnection.sendRequest(this);
                if (jsonObject != null && !jsonObject.has("error"))
                {
                    provideResponse(jsonObject);
                }
                else
                {
                    provideError(jsonObject);
                }
            }
            catch (IOException | JSONException e)
            {
                provideError(null);
            }
        }
    }

    private void provideError(JSONObject error)
    {
        requestListener.onError(error);
    }

    private void provideResponse(JSONObject response)
    {
        requestListener.onComplete(response);
    }

    /**
     * Both callbacks default to doing nothing, so a listener overrides only the one it needs.
     */
    public static abstract class RequestListener
    {
        public void onComplete(JSONObject response) {}

        public void onError(JSONObject error) {}
    }

    public enum HttpMethod
    {
        GET,
        POST
    }
}
