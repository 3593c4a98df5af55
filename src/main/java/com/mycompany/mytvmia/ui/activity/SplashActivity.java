/*
 * Sets no content view; onCreate sends one login request whose JSON payload carries the device's
 * ANDROID_ID as devId. The reply arrives on the Retrofit callback. A status other than "1" shows
 * the reply's errorMsg, and a transport failure shows a Retrofit error, both through
 * CatsActivity's static helpers. In both error cases the splash screen stays open and does not
 * retry.
 */
package com.mycompany.mytvmia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.mycompany.mytvmia.manager.ApplicationSettingsManager;
import com.mycompany.mytvmia.manager.UserManager;
import com.mycompany.mytvmia.model.Retval;
import com.mycompany.mytvmia.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Logs the device in. On success the token, the user and the country code are stored and
 * CatsActivity opens.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * opstatus arrives as a string, so it is compared as a string rather than parsed as a number.
     */
    private static final String OK_STATUS = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Only building the JSON payload can throw here; if it does, the error is logged, no
            // request is sent and nothing else happens.
            login();
        } catch (JSONException e) {
            Log.e("JSON EXCEPTION ERROR", e.getMessage());
        }
    }

    private void login() throws JSONException {
        JSONObject jsonData = new JSONObject();
        // Host.launch sets this value before the activity is created, which is how the tests
        // choose which device logs in.
        jsonData.put("devId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        String payload = jsonData.toString();

        ApiClient.getServiceClient().loginUser(payload, new Callback<Retval>() {
            @Override
            public void success(Retval retval, Response response) {
                // equals is called on the constant, so a reply with no opstatus counts as a
                // failure instead of throwing.
                if (OK_STATUS.equals(retval.getOpstatus())) {
                    // The token, user and country code are stored before CatsActivity starts,
                    // because that screen reads them from the managers when it is created.
                    UserManager.getInstance(SplashActivity.this).setAccessToken(retval.getAccToken());
                    UserManager.getInstance(SplashActivity.this).setUser(retval.getUser());
                    ApplicationSettingsManager.getInstance(SplashActivity.this).setCountryCode(retval.getCountryCode());

                    startActivity(new Intent(SplashActivity.this, CatsActivity.class));
                    // Finishing removes the splash from the back stack, so Back from the
                    // categories screen does not return to it.
                    finish();
                } else {
                    // SplashActivityTest shows that the message is displayed with its semicolon
                    // kept, unlike the channel errors, which CatsActivity splits onto separate
                    // lines.
                    CatsActivity.showNohtmlError(SplashActivity.this, retval.getErrorMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CatsActivity.showRetrofitError(SplashActivity.this, error);
            }
        });
    }
}
