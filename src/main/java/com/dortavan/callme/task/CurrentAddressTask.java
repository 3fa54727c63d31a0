/*
 * Turns a Location into an Address on a worker thread and reports it to a listener on the UI
 * thread. The platform Geocoder is asked first for a single match. Only if that call throws
 * IOException does the task query the web geocoding service over HTTP and build an Address by hand
 * from the JSON. Either path leaves null on failure, and onPostExecute maps null to the failure
 * callback and anything else to success.
 */
package com.dortavan.callme.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.dortavan.callme.provider.ILoadAddressFromLocationProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAddressTask extends AsyncTask<Void, Void, Address> {

    /**
     * Log tag for the message of the geocoder's IOException.
     */
    private static final String TAG = "myLogs";

    private Location mLocation;
    private Context mContext;
    private ILoadAddressFromLocationProvider<Address> mAddressFromLocationProvider;

    /**
     * The location is dereferenced without a check in doInBackground, so it must be non-null when
     * the task runs; the context is needed both for the Geocoder and for the fallback's language.
     */
    public CurrentAddressTask(ILoadAddressFromLocationProvider<Address> provider, Location location, Context context) {
        super();
        this.mAddressFromLocationProvider = provider;
        this.mLocation = location;
        this.mContext = context;
    }

    @Override
    protected Address doInBackground(Void... voids) {
        Address result = null;

        // Addresses from the platform geocoder are localized to the device's default locale.
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // Asks for at most one match. A null or empty list leaves result null and reports
            // failure without trying the web fallback, because only an IOException leads there.
            List<Address> listAddresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
            if(null!=listAddresses && listAddresses.size() > 0){
                result = listAddresses.get(0);

            }
        } catch (IOException ex) {
            Log.i(TAG, "IOException: " + ex.getMessage());
            // Fall back to the web geocoding service when the platform geocoder fails
            try {
                // The coordinates are formatted with Locale.ENGLISH so the decimal separator is a
                // dot; for example, latitude 48.85 becomes 48.850000. The language parameter comes
                // from the context's configured locale instead.
                String currentLocationURL = String.format(Locale.ENGLISH,
                        "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=" + mContext.getResources().getConfiguration().locale.getLanguage(),
                                mLocation.getLatitude(), mLocation.getLongitude());
                URL url = new URL(currentLocationURL);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                // Connecting and reading each time out after 30 seconds, and a timeout surfaces as
                // an IOException caught below.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                // Any status other than 200 skips parsing and leaves result null from the geocoder
                // attempt, so the listener is told it failed.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream in = conn.getInputStream();
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String inputStr;
                    // Lines are joined without separators, which does not affect JSON parsing.
                    while ((inputStr = streamReader.readLine()) != null)
                        stringBuilder.append(inputStr);
                    streamReader.close();
                    // The Address exists before parsing starts. A 200 response whose first result
                    // has no locality or country still counts as success, with those fields empty;
                    // one with no result at all is a failure.
                    result = new Address(Locale.getDefault());
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    // Only the first entry of results is used.
                    JSONArray jAddresses = jsonObject.optJSONArray("results");
                    JSONObject jAddress = jAddresses.optJSONObject(0);
                    if(null!=jAddress){
                        JSONArray jAddressComponents = jAddress.optJSONArray("address_components");
                        // Each address component may carry several types. A component tagged
                        // locality supplies the city, and one tagged country supplies both the
                        // long country name and the short code. If several components match, the
                        // later one overwrites the earlier.
                        for (int i = 0; i < jAddressComponents.length(); i++) {
                            JSONObject jAddressComponent  = (JSONObject) jAddressComponents.get(i);
                            JSONArray jTypes = jAddressComponent.optJSONArray("types");
                            for (int j = 0; j < jTypes.length(); j++) {
                                String type = (String) jTypes.get(j);
                                if(type.equals("locality")){
                                    String city = jAddressComponent.optString("long_name");
                                    result.setLocality(city);
                                }
                                if(type.equals("country")){
                                    String country = jAddressComponent.optString("long_name");
                                    result.setCountryName(country);
                                    String country_code = jAddressComponent.optString("short_name");
                                    result.setCountryCode(country_code);
                                }
                            }
                        }
                    } else {
                        // An empty results array yields no first entry, so the Address built
                        // before parsing is discarded and failure is reported.
                        result = null;
                    }
                }
                conn.disconnect();
            } catch (IOException | JSONException e) {
                result = null;
            }
        }
        return result;
    }


    /**
     * Runs on the UI thread; a null listener drops the outcome.
     */
    @Override
    protected void onPostExecute(Address result) {
        if (mAddressFromLocationProvider != null) {
            if (result != null) {
                mAddressFromLocationProvider.onLoadAddressFromLocationComplete(result);
            } else {
                mAddressFromLocationProvider.onLoadAddressFromLocationFailed();
            }
        }
    }
}
