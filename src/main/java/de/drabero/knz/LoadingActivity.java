/*
 * Runs at app start. It clears the login flag, starts push-token registration on a background
 * thread and, unless debug mode is on, sends a device report to the analytics API. After a
 * two-second delay it goes on. If a user ID and session were saved earlier, it asks the profile
 * API to confirm them: on success the login goes into the Globals object, on failure the saved
 * values are erased. Without them it goes on at once. Each handled outcome ends in goToActivity,
 * which replaces the whole task with the overview screen.
 */
package de.drabero.knz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lukasz.knz.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends AppCompatActivity {

    // class var
    String userID;
    String userSession;

    private Globals g = Globals.getInstance();
    private PixoAnalytics Analytics = PixoAnalytics.getInstance();

    /**
     * Cleared and refilled from the "funktion" array of each profile response that parses.
     */
    ArrayList<String> UserGroup = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Starts out logged out; only a successful profile request in getUserData sets the flag
        // back to true.
        this.g.setIsLoggedIn(false);

        // register Push notification
        getRegisterID("YOUR_GCM_SENDER_ID");

        // The report runs on its own thread, so it does not hold up the delayed move to the next
        // screen.
        if(!this.g.getDebug()) {
            initAnalytics();
        }

        // run loading and cancel
        SharedPreferences savedUser = PreferenceManager.getDefaultSharedPreferences(this);
        // Both keys default to "none". The check below treats a missing key and a stored literal
        // "none" alike, and both values must be present to try a login.
        this.userID = savedUser.getString("UserID", "none");
        this.userSession = savedUser.getString("UserSession", "none");

        // get user data and go to next Activity
        if( !this.userID.equals("none") && !this.userSession.equals("none") ) {
            // The Handler posts to the looper of the thread running onCreate, the main thread.
            // getUserData then sends whatever token the registration thread has stored in the
            // globals by that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getUserData();
                }
            }, 2000);

        // go to next Activity
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToActivity();
                }
            }, 2000);
        }
    }

    private void initAnalytics() {
        // SyncHttpClient blocks its calling thread, so the report is sent from this separate
        // thread. Any exception is only printed.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {

                    RequestParams params = new RequestParams();

                    SharedPreferences savedUser = PreferenceManager.getDefaultSharedPreferences(LoadingActivity.this);
                    String parsedUserID = savedUser.getString("UserID", "none");

                    // Set user id and user type
                    if(!parsedUserID.equals("none") ) {
                        // A saved user ID marks the report as a member's. Without one it is sent
                        // as a visitor's, with an empty user_id.
                        params.put("user_type", "member");
                        params.put("user_id", parsedUserID);
                    } else {
                        params.put("user_type", "visitor");
                        params.put("user_id", "");
                    }

                    params.put("device_id", Analytics.getDeviceId(getApplicationContext()));

                    params.put("app_version", Analytics.getAppVersion());
                    params.put("app_build", Analytics.getAppBuild());
                    params.put("app_version_build", Analytics.getAppVersionBuild());

                    params.put("os", Analytics.getOs());
                    params.put("os_version", Analytics.getOsVersion());
                    params.put("os_build", Analytics.getOsBuild());
                    params.put("os_version_build", Analytics.getOsVersionBuild());

                    params.put("lan_ip", Analytics.getLanIp(getApplicationContext()));
                    params.put("wan_ip", Analytics.getWanIp());

                    params.put("network_type", Analytics.getNetworkType(getApplicationContext()));

                    params.put("language", Analytics.getLanguage());
                    params.put("locale", Analytics.getLocale());

                    params.put("device_oem", Analytics.getDeviceOEM());
                    params.put("device_platform", Analytics.getDevicePlatform());
                    params.put("device_type", Analytics.getDeviceType(getApplicationContext()));
                    params.put("screen_resolution", Analytics.getScreenResolution(getApplicationContext()));

                    params.put("first_install_date", Analytics.getFirstInstallDate(getApplicationContext()));
                    params.put("first_install_version", Analytics.getFirstInstallVersion(getApplicationContext()));

                    SyncHttpClient client = new SyncHttpClient();

                    client.post(g.getAPIAnalyticsURL()+"?type=set_activity&api_key="+g.getAPIKey(), params,
                        new JsonHttpResponseHandler() {

                            // The response content is not used.
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                            }
                        }
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();

    }

    private void getUserData () {
        // get saved user
        SharedPreferences savedUser = PreferenceManager.getDefaultSharedPreferences(this);

        // create postparam
        RequestParams params = new RequestParams();
        params.put("user_id", this.userID);
        params.put("session", this.userSession);
        params.put("push_token", this.g.getRegisterID());
        params.put("device_os", "Android");

        // call api
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(this.g.getAPIURL() + "?type=profile_get&api_key=" + this.g.getAPIKey(), params,
            new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Each entry must itself be an array with at least two elements. Rows [a,
                        // "X"] and [b, "Y"] give UserGroup ["X", "Y"]. A missing key, a non-array
                        // row or a shorter row throws JSONException, which skips the globals
                        // update but still moves on.
                        JSONArray funktion = response.getJSONArray("funktion");

                        // parse group
                        LoadingActivity.this.UserGroup.clear();
                        for (int i = 0; i < funktion.length(); i++) {
                            JSONArray row = funktion.getJSONArray(i);
                            LoadingActivity.this.UserGroup.add(row.get(1).toString());
                        }

                        // go to activity
                        goToActivity();

                        // set global
                        g.setIsLoggedIn(true);
                        // The ID and session come from the saved preferences, not from the
                        // response.
                        g.setUserID(userID);
                        g.setSession(userSession);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // go to activity
                        goToActivity();
                    }
                }

                // The saved login is treated as invalid: the globals are reset and both preference
                // keys are removed. The next start then takes the path with no profile request.
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    // delete saved user and token
                    g.setUserID("");
                    g.setSession("");
                    g.setIsLoggedIn(false);

                    SharedPreferences savedUser = PreferenceManager.getDefaultSharedPreferences(LoadingActivity.this);
                    SharedPreferences.Editor savedUserEdit = savedUser.edit();
                    savedUserEdit.remove("UserID");
                    savedUserEdit.remove("UserSession");
                    // apply() changes the in-memory preferences at once and writes to disk in the
                    // background.
                    savedUserEdit.apply();

                    // go to activity
                    goToActivity();
                }
            }
        );
    }

    private void goToActivity() {
        Intent intent = getIntent();
        String intentType = intent.getStringExtra("type");
        String intentTypeActivity = intent.getStringExtra("activity");
        String intentItemID = intent.getStringExtra("item_id");

        Intent intentNew = new Intent(LoadingActivity.this, UebersichtActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity of the current task, so Back on
        // the overview screen does not return to this loading screen.
        intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        finish();
        startActivity(intentNew);
    }

    // fetches the push token, retrying with growing delays while the service is unavailable
    private void getRegisterID(final String gcmID) {
        // Runs off the main thread because getToken is a blocking call and the retries below can
        // sleep for up to 100 seconds in all.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Becomes true once the token has been cleared on the third attempt, so a later
                // error of another kind does not clear it again.
                boolean registerIfFail = false;
                for (int i = 0; i < 5; i++) {
                    try {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                        InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                        String registerID = instanceID.getToken(gcmID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                        g.setRegisterID(registerID);
                        break;
                    } catch (IOException e) {
                        // Only this exact message is retried. The waits grow by ten seconds: i = 0
                        // sleeps 10 s, 1 sleeps 20 s, 2 sleeps 30 s, 3 sleeps 40 s. At i = 4 there
                        // is no sleep and the loop ends, so there are at most five tries.
                        if ("SERVICE_NOT_AVAILABLE".equals(e.getMessage())) {
                            if(i < 4) {
                                // From the third failed try onward, readers of the globals see an
                                // empty token while the last two tries are pending; a later
                                // success overwrites it.
                                if (i == 2) {
                                    g.setRegisterID("");
                                    registerIfFail = true;
                                }
                                try {
                                    // An interrupted sleep is swallowed, so the next try just
                                    // starts early.
                                    Thread.sleep(10000 * (i + 1));
                                } catch (Throwable throwable) {
                                }
                            }
                        } else {
                            // Any other IOException ends the loop with an empty token, whether it
                            // is set here or was already set at i == 2.
                            if(!registerIfFail) {
                                g.setRegisterID("");
                            }
                            break;
                        }
                    } catch (Throwable throwable) {
                        // Any other error clears the token and stops without retrying.
                        g.setRegisterID("");
                        break;
                    }
                }
            }
        });
        t.start();
    }
}
