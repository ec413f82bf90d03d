/*
 * Profile settings screen whose content comes from its layout, which holds the
 * ProfileSettingsFragment. It returns RESULT_OK to its caller on back, or once a server save chain
 * completes: a finished user-data update triggers an upload of app preferences, and a finished
 * preference upload closes the screen. The home button first lets the fragment go back through its
 * own child fragments.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

public class ProfileSettingsActivity extends GenericParentActivity {
    private static final String TAG = "ProfileSettingsActivity";
    /**
     * Request code for starting this screen for a result.
     */
    public final static int PROFILE_REQUEST_CODE = 1021;

    public static final String EXTRA_DATA_IS_LOGOUT = "is_logged_out";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
    }


    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, so the caller cannot tell whether anything changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ProfileSettingsFragment fragment=(ProfileSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.profile_frag);
            // The screen closes only when the fragment is absent or canGoBack on its child manager
            // returns false.
            if(fragment==null||!fragment.canGoBack(fragment.getChildFragmentManager())){
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onServerResponseReceived(int mWebServiceType,
                                            WebApiResponse webApiResponse) {
        // The int from the server response is matched against enum ordinals, so the constants'
        // order must match what the service sends.
        if (mWebServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPDATE_USER_DATA.ordinal()) {
            uploadAppPrefs(true);
        }
        else if (mWebServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS.ordinal()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void showNextScreen() {
    }

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and zero elevation are set again on every resume.
        initActionBar().setTitle("My Profile");
        getSupportActionBar().setElevation(0);
    }
}
