/*
 * Runs a step-by-step cancel-subscription questionnaire, showing one fragment per step in a single
 * container. onCreate resets the shared step to STEP_ZERO and shows the first fragment. Each Next
 * click reports the step and the answers so far to analytics, then shows the next fragment or, on
 * the last step, opens the Play Store subscriptions page and finishes. Answers from steps two and
 * three collect in hashMap. Back presses pop steps and close the screen once none remain.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CancelSubscriptionBaseFragment;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelSubscriptionActivity extends BaseActivity implements CancelSubscriptionBaseFragment.OnCancelSubFeedbackEvents {

    private static final String TAG = CancelSubscriptionActivity.class.getSimpleName();
    /**
     * This map stays null until the first answer arrives, so earlier analytics calls receive null.
     */
    private HashMap<String, String> hashMap;

    private void putValuesInMap(HashMap<String, String> hashMap) {
        // On first use the map is created and seeded with the user's email. Later answers are
        // merged in with putAll, and a repeated key replaces the earlier answer.
        if (this.hashMap == null){
            this.hashMap = new HashMap<>();
            this.hashMap.put("user_email", UserPreferences.getEmail());
        }
        this.hashMap.putAll(hashMap);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already popped one entry. For example, pressing back on the
        // first step pops its entry and leaves a count of 0, so the flow exits.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0){
            SegmentAnalyticsTrack.Ecommerce.exitingBackToCancelSubscription();
            finish();
        } else SegmentAnalyticsTrack.Ecommerce.backToCancelSubscription(CancelSubscriptionBaseFragment.getCurrentStepNumber());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        getSupportActionBar().setTitle(getString(R.string.cancel_subscription_text));
        getSupportActionBar().setElevation(0f);
        setContentView(R.layout.activity_cancel_subscription);
        CancelSubscriptionBaseFragment.setCurrentStep(CancelSubscriptionBaseFragment.StepNumber.STEP_ZERO);
        showNewFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void reportNextBtnClick(int currentStep) {
        if (hashMap != null && hashMap.size() > 0) {
            JSONObject jsonObject = new JSONObject(hashMap);
        }

        // The step sent to analytics comes from the fragment class's static state, not from the
        // currentStep argument.
        SegmentAnalyticsTrack.Ecommerce.cancelSubscriptionFlow(CancelSubscriptionBaseFragment.getCurrentStepNumber(), hashMap);

        // Steps before STEP_LAST show the next fragment. Steps after it do nothing.
        if (currentStep < CancelSubscriptionBaseFragment.StepNumber.STEP_LAST.ordinal()) showNewFragment();
        else if (currentStep == CancelSubscriptionBaseFragment.StepNumber.STEP_LAST.ordinal()) {
            //take to google account, to cancel subscription from the Google page link
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/account/subscriptions?sku="+ UserPreferences.getPurchasedSkuId()
                            +"&package="+BuildConfig.APPLICATION_ID));
            // The page is opened for the stored purchased SKU and this app's package, and the flow
            // then closes.
            startActivity(browserIntent);
            this.finish();
        }
    }

    @Override
    public void userFeedbackForStep(HashMap<String, String> hashMap, int currentStep) {
        // Only answers from steps two and three are kept. Other steps' answers are dropped.
        if (currentStep == CancelSubscriptionBaseFragment.StepNumber.STEP_TWO.ordinal() ||
                currentStep == CancelSubscriptionBaseFragment.StepNumber.STEP_THREE.ordinal())
        putValuesInMap(hashMap);
    }

    public void showNewFragment() {
        CancelSubscriptionBaseFragment newFragment = CancelSubscriptionBaseFragment.getNextFragment(null);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.cancel_subscription_container, newFragment);
        // Every step goes on the back stack, which is what lets onBackPressed walk back through
        // the steps.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
