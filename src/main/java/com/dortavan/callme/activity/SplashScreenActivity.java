/*
 * Decides where the app goes after its splash screen, using flags kept in the default
 * SharedPreferences. If a pending "is_reg_user" flag is set, onCreate sends the user to the first
 * registration page; otherwise it builds a GoogleApiClient for location services, which onStart
 * connects and onStop disconnects. Once connected, a registered user ("is_reg") either
 * re-registers for cloud messaging and sends the new id to the server (when the stored app version
 * differs from the installed one) or goes to the main screen. An unregistered user has the last
 * known location turned into an address that fills the help screen. Most paths wait about a second
 * on a background thread before starting the next activity and finishing this one.
 */
package com.dortavan.callme.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dortavan.callme.R;
import com.dortavan.callme.provider.ILoadAddressFromLocationProvider;
import com.dortavan.callme.provider.ILoadRegisterInGoogleCloudMessagingProvider;
import com.dortavan.callme.provider.ILoadUpdateRegistrationIdProvider;
import com.dortavan.callme.task.CurrentAddressTask;
import com.dortavan.callme.task.RegisterInGoogleCloudMessagingTask;
import com.dortavan.callme.task.UpdateRegistrationIdTask;
import com.dortavan.callme.utils.Params;

public class SplashScreenActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ILoadRegisterInGoogleCloudMessagingProvider<String>,
        ILoadAddressFromLocationProvider<Address>, ILoadUpdateRegistrationIdProvider<String>
{
    /**
     * Default preferences, read in onCreate and written again after a successful registration id
     * update.
     */
    private SharedPreferences prefs;
    /**
     * Version code stored with the last saved registration id, or 0 when none was stored;
     * onConnected re-registers whenever it differs from the installed version code.
     */
    private int registeredVersion;
    /**
     * Read once in onCreate from "is_reg"; it picks the branch taken in onConnected and
     * onConnectionFailed.
     */
    private boolean isReg;
    /**
     * Stays null when onCreate takes the registration-page branch, which is why onStart and onStop
     * check for null before using it.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Extra keys under which startHelpActivity passes the country, city and dial code to
     * HelpActivity.
     */
    public final static String CODE = "CODE";
    public final static String COUNTRY = "COUNTRY";
    public final static String CITY = "CITY";
    /**
     * Keys for the registration id and the version code it was saved for;
     * onLoadUpdateRegistrationIdComplete writes both together.
     */
    private final static String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static String TAG = SplashScreenActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isReg = prefs.getBoolean("is_reg", false);
        registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, 0);
        
        // A registered user has "is_reg_user" cleared first, so the check below reads false and
        // the registration page is skipped.
        if(isReg)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_reg_user", false);
            editor.apply();
        }
        
        boolean is_reg_user = prefs.getBoolean("is_reg_user", false);
        
        // The flag is reset after the registration page starts, so the next launch takes the
        // client path instead.
        if(is_reg_user)
        {
            startActivity(new Intent(this, RegistrationFirstPageActivity.class));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_reg_user", false);
            editor.apply();
            
            finish();
        }
        else
        {
            // Build GoogleApiClient:
            buildGoogleApiClient();
        }
    }
    
    /**
     * Only builds the client; onStart connects it, so the connection callbacks arrive only after
     * the activity has started.
     */
    protected synchronized void buildGoogleApiClient() 
    {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        if (mGoogleApiClient != null) 
        {
            mGoogleApiClient.connect();
        } 
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        // Disconnecting only a connected client avoids calling disconnect on one that never
        // finished connecting or was never built.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) 
        {
            mGoogleApiClient.disconnect();
        }
    }
    
    @Override
    public void onConnected(Bundle connectionHint) 
    {
        // Example: stored version 0 and installed version 5 differ, so the registration task runs
        // and its result comes back through onLoadRegisterInGoogleCloudMessagingComplete; equal
        // versions skip straight to the delayed MainActivity start.
        if(isReg)
        {
            if(registeredVersion != getCurrentAppVersion(this))
            {
                // Register in Google Cloud Messaging:
                RegisterInGoogleCloudMessagingTask registerInGoogleMessagingTask = new RegisterInGoogleCloudMessagingTask(this, this);
                registerInGoogleMessagingTask.execute();
            }
            else 
            {
                Thread splashTread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try 
                        {
                            sleep(1000L);
                        }
                        catch (InterruptedException e) 
                        {

                        }
                        finally
                        {
                            startMainActivity();
                        }
                    }
                };
                splashTread.start();
            }
        }
        else
        {
            // The fused provider can return null when no fix is known; getCurrentAddress sends
            // that case to the help screen with empty fields.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Log.i("myLogs", "loc = " + lastLocation);
            getCurrentAddress(lastLocation);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) 
    {
        // A failed connection does not block a registered user, who still reaches MainActivity; an
        // unregistered user goes straight to the help screen with empty extras.
        if(isReg)
        {
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try 
                    {
                        sleep(1000L);
                    }
                    catch (InterruptedException e) 
                    {

                    }
                    finally
                    {
                        startMainActivity();
                    }
                }
            };
            splashTread.start();
        }
        else
        {
            startHelpActivity(null);
        }
        
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) 
    {
        // The connection to Google Play services was lost for some reason. We call connect() to attempt to re-establish the connection.
        Log.i(TAG, "Connection suspended");
        // Reconnects the same client; onConnected then runs again and repeats the branch chosen by
        // isReg.
        mGoogleApiClient.connect();
    }
    
    // ----------------------------------- PRIVATE METHODS ---------------------------------------
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getCurrentAppVersion(Context context) 
    {
        try 
        {
            // The version code read here is compared with registeredVersion in onConnected and
            // stored after a successful id update.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * CurrentAddressTask reports back through onLoadAddressFromLocationComplete or
     * onLoadAddressFromLocationFailed; both paths end at startHelpActivity.
     */
    private void getCurrentAddress(Location location)
    {
        if(location != null)
        {
            Log.i(TAG, "CurrentAddressTask.execute");
            new CurrentAddressTask(this, location, this).execute();
        }
        else
        {
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try 
                    {
                        sleep(1000L);
                    }
                    catch (InterruptedException e) 
                    {

                    }
                    finally
                    {
                        startHelpActivity(null);
                    }
                }
            };
            splashTread.start();
        }
    }
    
    /**
     * Runs on the UI thread or on a splash thread, so the finishing check guards every path that
     * starts the help screen.
     */
    private void startHelpActivity(final Address result)
    {
        // The user may have left with Back while the splash waited.
        if (isFinishing()) return;
        Intent intent = new Intent(this, HelpActivity.class);
        
        // The dial code gets a "+" even when getCountryDialCode finds no match; for example, an
        // unknown country code yields just "+".
        if(result != null)
        {
            intent.putExtra(COUNTRY, result.getCountryName());
            intent.putExtra(CITY, result.getLocality());
            intent.putExtra(CODE, "+" + getCountryDialCode(result.getCountryCode()));
        }
        else
        {
            // Without an address, all three extras are still set, as empty strings, so
            // HelpActivity receives the same keys on every path.
            intent.putExtra(COUNTRY, "");
            intent.putExtra(CITY, "");
            intent.putExtra(CODE, "");
        }
        
        startActivity(intent);
        finish();
    }
    
    private void startMainActivity()
    {
        if (isFinishing()) return;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    
    @Override
    public void onLoadAddressFromLocationComplete(final Address result) 
    {
        // Skips the delayed handoff once the activity is finishing, so a user who left does not
        // get a help screen started behind them.
        if (!isFinishing()) 
        {
            Log.i(TAG, "onLoadAddressFromLocationComplete");
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try 
                    {
                        sleep(1000L);
                    }
                    catch (InterruptedException e) 
                    {

                    }
                    finally
                    {
                        startHelpActivity(result);
                    }
                }
            };
            splashTread.start();
        }
    }

    @Override
    public void onLoadAddressFromLocationFailed() 
    {
        if (!isFinishing()) 
        {
            Log.i(TAG, "onLoadAddressFromLocationFailed");
            startHelpActivity(null);
        }
    }
    
    @Override
    public void onLoadRegisterInGoogleCloudMessagingComplete(String registerId) 
    {
        if (!isFinishing()) 
        {
            Log.i(TAG, "onLoadRegisterInGoogleCloudMessagingComplete");
            // With no stored profile id, 0 is sent as the id.
            long profile_id = prefs.getLong("profile_id", 0L);
            // Sends the new messaging id to the server; the result returns through
            // onLoadUpdateRegistrationIdComplete or onLoadUpdateRegistrationIdFailed.
            Params params = new Params("updateRegistrationId.php");
            params.put("profile_id", profile_id);
            params.put("gcm_regid", registerId);
            UpdateRegistrationIdTask updateRegistrationIdTask = new UpdateRegistrationIdTask(this, params);
            updateRegistrationIdTask.execute();
        }
    }

    @Override
    public void onLoadRegisterInGoogleCloudMessagingFailed() 
    {
        if (!isFinishing()) 
        {
            Log.i(TAG, "onLoadRegisterInGoogleCloudMessagingFailed");
            // Registration failure still leads to MainActivity, but nothing is stored, so the
            // versions still differ and the next connected launch tries again.
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try 
                    {
                        sleep(1000L);
                    }
                    catch (InterruptedException e) 
                    {

                    }
                    finally
                    {
                        startMainActivity();
                    }
                }
            };
            splashTread.start();
        }
    }

    @Override
    public void onLoadUpdateRegistrationIdComplete(String result) 
    {
        if (!isFinishing()) 
        {
            Log.i(TAG, "onLoadUpdateRegistrationIdComplete");
            // Storing the id with the current version code makes the comparison in onConnected
            // equal on later launches, so re-registration is skipped until the app version
            // changes.
            int appVersion = getCurrentAppVersion(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, result);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            // commit writes synchronously, so both values are saved before the thread below starts
            // MainActivity.
            editor.commit();
            
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try 
                    {
                        sleep(1000L);
                    }
                    catch (InterruptedException e) 
                    {

                    }
                    finally
                    {
                        startMainActivity();
                    }
                }
            };
            splashTread.start();
        }
    }

    @Override
    public void onLoadUpdateRegistrationIdFailed() 
    {
        if (!isFinishing()) 
        {
            Log.i(TAG, "onLoadUpdateRegistrationIdFailed");
            // The new id and version are not stored here, so the next connected launch repeats
            // both registration and upload.
            Thread splashTread = new Thread()
            {
                @Override
                public void run()
                {
                    try 
                    {
                        sleep(1000L);
                    }
                    catch (InterruptedException e) 
                    {

                    }
                    finally
                    {
                        startMainActivity();
                    }
                }
            };
            splashTread.start();
        }
    }
    
    /**
     * Each entry of R.array.CountryCodes is read as "code,ID". The first entry whose trimmed
     * second field equals the trimmed countryId wins, and "" is returned when none match or
     * countryId is null. Every entry must contain a comma.
     */
    public String getCountryDialCode(String countryId)
    {
        String dialCode = "";
        String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);

        for (int i = 0; i < countryCodes.length; i++) 
        {
            // Example: the entry "12, AB" splits into "12" and " AB"; the trimmed "AB" matches a
            // countryId of "AB", and "12" is returned as it stands, because the first field is not
            // trimmed.
            String[] fields = countryCodes[i].split(",");
            if (countryId != null && fields[1].trim().equals(countryId.trim())) 
            {
                dialCode = fields[0];
                break;
            }
        }
        return dialCode;
    }
}
