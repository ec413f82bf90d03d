/*
 * Base activity that gives each screen a shared progress dialog, alert helpers, Play Billing
 * subscription flows, and the start of background static media calculation and download. Each
 * billing entry point goes through bindBillingService, which shows an indeterminate dialog, builds
 * or reuses billingClient and then runs a callback; querySkuDetails, getCurrentPurchase and
 * proceedWithBillingFlow all expect the client to be connected by then. A launched purchase ends
 * in LoloPurchasesUpdatedListener, which reads the skuDetails field that proceedWithBillingFlow
 * stored. afterPurchaseFinishProcess then saves the result to UserPreferences and starts
 * SubscriptionManagerService. The isRunning flag, set in onStart and cleared in onStop, decides
 * whether dialogs and alerts are shown at all.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.fragments.upsell.BaseUpsellFragment;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.recievers.StaticMediaDownloadReceiver;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService;
import com.lannorix.jillianmichaels.services.MissingMediaCalculatorService;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentUtils;
import com.lannorix.jillianmichaels.utills.Security;
import com.lannorix.jillianmichaels.utills.UtillFunctions;

import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String KEY_CAN_HIDE_A_VISIBLE_PROGRESS_BAR = "can_hide_visible_progress_bar";

    private static final int SUB_REQUEST_CODE = 10001;
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static and bound to the main looper, so any instance can post dialog creation and listener
     * calls to the UI thread from billing callbacks that may arrive on other threads.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Indexed by SkuName ordinal, so this order must match the enum exactly and a new SKU must be
     * added at the same position in both. For example, SkuName.SKU_SUB_YEARLY has ordinal 3 and
     * selects "7day_trial_12month_8999", and SKU_SUB_YEARLY_11999 has ordinal 24 and selects
     * "prem_7day_trial_12month_11999".
     */
    public static final String[] SKUS = new String[]{
        "sub_pre_launch_intro",            //0
        "7day_trial_1month_999",           //1
        "7day_trial_3month_2499",          //2
        "7day_trial_12month_8999",         //3
        "7day_trial_1month_399_sa",        //4
        "7day_trial_3month_999_sa",        //5
        "7day_trial_12month_3499_sa",      //6
        "7day_trial_1month_1499",          //7
        "7day_trial_3month_2999",          //8
        "7day_trial_12month_6999",         //9
        "7day_trial_12month_9999",         //10
        "1month_lto_1month_1499",          //11
        "1month_lto_3month_2999",          //12
        "1month_lto_12month_9999",         //13
        "7day_trial_12month_8999_2019",    //14
        "jm_12month_6999_to_8999",         //15
        "12month_6999_2019",               //16
        "7day_trial_3month_1999",          //17
        "1month_trial_12month_6999_t_mobile",  //18
        "1month_trial_3month_2999_t_mobile",   //19
        "14day_trial_12month_6999_samsung",   //20
        "14day_trial_1month_599_samsung",     //21
        "7day_trial_jm_3month_1999_verizon",  //22
        "7day_trial_jm_12month_5999_verizon", //23
        "prem_7day_trial_12month_11999",      //24
        "prem_7day_trial_3month_3499",        //25
        "7day_trial_1month_1199_pro_summer",  //26
        "7day_trial_jm_12month_7999",         //27
        "7day_trial_2023_1month_1999",        //28
        "7day_trial_2023_12month_14999",       //29
        "7day_trial_2023_nyny_12month_9999"       //30
    };

    /**
     * True only between onStart and onStop; showAlert and showGlobalLoadView do nothing while it
     * is false, so requests made while stopped are dropped rather than queued.
     */
    protected boolean isRunning = false;
    /**
     * At most one dialog is tracked; it is null whenever no dialog is shown through this class,
     * which the progress getters and setters rely on.
     */
    private ProgressDialog progressDialog;

    /**
     * Static and registered on the application context, so it outlives the activity that started
     * the calculation; registerStaticMediaCalculationReceiver replaces any previous one, so no
     * more than one is registered at a time.
     */
    private static StaticMediaCalculateReceiver staticMediaCalculateReceiver;
    private static StaticMediaDownloadReceiver staticMediaDownloadReceiver = null;

    /**
     * Null until bindBillingService builds it, and reset to null after unbindBillingService, a
     * disconnect or a failed setup, so the next bind builds a fresh client. The purchase listener
     * is fixed when the client is built, so a later bind on an existing client keeps the listener
     * it was first given.
     */
    private BillingClient billingClient;

    /**
     * Set only after launchBillingFlow returns OK; the purchase listener treats a purchase as
     * failed while this is still null.
     */
    private SkuDetails skuDetails;

    /**
     * A null context returns silently, as in clearDownloaderAndMediaCalculation.
     */
    public void cancelAllMissingMediaCalculation(Context context) {
        if(context == null) {
            return;
        }

        MissingMediaCalculatorService.cancelMissingMediaCalculationAction(context);
    }

    /**
     * Looks up the details of skuId, finds the current valid subscription and launches a flow that
     * replaces it using its token. If no valid current purchase exists, or its token is empty, no
     * flow starts and no message is shown. An empty skuId returns before any dialog appears.
     */
    public void changeSubscriptionPlan(String skuId, OnPurchaseCompleteListener onPurchaseCompleteListener) {
        if(TextUtils.isEmpty(skuId)) {
            return;
        }

        List<String> skus = new ArrayList<>();
        skus.add(skuId);

        bindBillingService(onPurchaseCompleteListener, () -> querySkuDetails(skus, (skuBillingResult, list) -> {
            hideGlobalLoadView();

            // Success needs an OK code and at least one result; only the first returned detail is
            // used.
            if (skuBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                getCurrentPurchase(purchase -> {
                    String oldPurchaseToken = null;
                    if(purchase != null) {
                        oldPurchaseToken = purchase.getPurchaseToken();
                    }

                    SkuDetails skuDetails = list.get(0);
                    // A replacement flow needs the old token, so this path never starts a new
                    // subscription from scratch.
                    if ((!TextUtils.isEmpty(oldPurchaseToken)) && skuDetails != null) {
                        initiatePurchase(oldPurchaseToken, skuDetails, onPurchaseCompleteListener);
                    }
                });

                hideGlobalLoadView();
            } else {
                hideGlobalLoadView();

                // The response code is mapped to a readable message, which is both reported to
                // analytics and shown to the user.
                String errorMsg = getErrorMessage(skuBillingResult.getResponseCode());
                SegmentAnalyticsTrack.Ecommerce.changeSubscriptionError(errorMsg);
                showAlert(errorMsg, null);
            }
        }));
    }

    public void clearAllDaos() {
        ActiveRecordParentObject.clearAllStaticDao();
    }

    /**
     * Shows an indeterminate "Clearing Cache" dialog, runs the file cache and DAO clearing in the
     * background task from queryToDB, and hides the dialog once the task posts its result on the
     * main thread.
     */
    public void clearCache() {
        showGlobalLoadView(true, "Clearing Cache", null, null, 0);

        queryToDB(new DBQueryExecutor() {
            @Override
            public Object dbQueryExecution() {
                //clear file Cache
                UtillFunctions.clearCache(getApplicationContext());
                //clear static db cache
                clearAllDaos();

                return null;
            }

            @Override
            public void onResultFetched(Object o) {
                hideGlobalLoadView();
            }

            // The task is never cancelled from here, so cancel does nothing and isCancelled always
            // reports false.
            @Override
            public void cancel() {

            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    /**
     * Stops the missing media calculation first and then the download service, so a calculation
     * that finishes meanwhile does not feed new work to a downloader that is being cleared.
     */
    public void clearDownloaderAndMediaCalculation(Context context) {
        if(context == null) {
            return;
        }

        //clear the media calculator for static media
        cancelAllMissingMediaCalculation(context);
        //clear the download service
        LoloDownloadManagerService.cancelDownloadAction(context);
    }

    /**
     * Subclasses override this to choose the colour resource that initActionBar paints behind the
     * action bar.
     */
    protected int getActionBarColor() {
        return R.color.colorPrimary;
    }

    /**
     * Finds the current valid subscription, queries the details of its first SKU and posts the
     * outcome to the main thread. The listener gets (null, null) when no valid purchase exists,
     * and (null, purchase) when the details query fails or returns nothing.
     */
    public void getCurrentlySubscribedSkuDetail(OnCurrentSubscribedSkuFindListener onCurrentSubscribedSkuFindListener) {
        getCurrentPurchase(purchase -> {
            if(purchase != null) {
                List<String> skuList = new ArrayList<>();
                // Only the first SKU of the purchase is looked up.
                skuList.add(purchase.getSkus().get(0));

                querySkuDetails(skuList, (billingResult, list) -> runCurrentSubSkuFindListenerOnMainThread(onCurrentSubscribedSkuFindListener, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) ? list.get(0) : null, purchase));
            } else {
                runCurrentSubSkuFindListenerOnMainThread(onCurrentSubscribedSkuFindListener, null, purchase);
            }
        });
    }

    /**
     * Returns 0 when no dialog exists or it is indeterminate, so callers never read a meaningless
     * spinner value.
     */
    public int getProgress() {
        return (progressDialog != null && !progressDialog.isIndeterminate()) ? progressDialog.getProgress() : 0;
    }

    /**
     * Nulling the field after dismissing makes a second call do nothing and lets
     * initProgressDialog build a new dialog next time.
     */
    public void hideGlobalLoadView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Ignored unless a determinate dialog is showing, as setProgres is.
     */
    public void incrementProgress(int inc) {
        if (progressDialog != null && !progressDialog.isIndeterminate()) {
            progressDialog.incrementProgressBy(inc);
        }
    }

    /**
     * Returns the action bar even when null, so callers must check; colouring and the up button
     * are applied only when it exists.
     */
    public ActionBar initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, getActionBarColor())));
            showHomeAndUpButton();
        }

        return actionBar;
    }

    public boolean isGlobalLoadViewProgressive() {
        return progressDialog != null && !progressDialog.isIndeterminate();
    }

    public boolean isGlobalLoadViewVisible() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Ends any billing connection and dismisses the dialog so neither is left tied to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindBillingService();
        hideGlobalLoadView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * dbQueryExecution runs on a background thread and onResultFetched runs on the main thread
     * once it finishes. The task is returned so the caller can cancel it or poll isComplete.
     */
    public DbCreationTestAsyncTask queryToDB(DBQueryExecutor dbQueryExecutor) {
        DbCreationTestAsyncTask dbAsyncTask = new DbCreationTestAsyncTask(this, dbQueryExecutor);
        UtillFunctions.execute(dbAsyncTask, (Void) null);

        return dbAsyncTask;
    }

    /**
     * Stores the current subscription locally and registers it with SubscriptionManagerService, in
     * the same way as a new purchase. Unlike afterPurchaseFinishProcess, the price saved here is
     * the formatted string from SkuDetails.getPrice, not a number in hundredths. If no purchase or
     * no details are found, only an alert is shown and the listener is not called.
     */
    public void restorePreviousPurchases(OnRestoreCompleteListener onRestoreCompleteListener) {
        getCurrentlySubscribedSkuDetail((subscribedSkuDetails, purchase) -> {
            if (purchase != null && subscribedSkuDetails != null) {
                String skuId = purchase.getSkus().get(0);
                String purchaseToken = purchase.getPurchaseToken();

                // The stored expiry is one day after now, in the device's default time zone and
                // formatted yyyy-MM-dd.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String expiryDate = dateFormat.format(cal.getTime());

                // An empty SKU or token ends the restore with the same alert as having no
                // purchase, and the listener is not called.
                if (TextUtils.isEmpty(skuId) || TextUtils.isEmpty(purchaseToken)) {
                    showAlert("No previous active purchases found!", null);
                    return;
                }

                UserPreferences.setPurchasedSkuId(skuId);
                UserPreferences.setPurchaseToken(purchaseToken);
                UserPreferences.setPurchaseDate(purchase.getPurchaseTime());
                UserPreferences.setPurchasedSkuPrice(subscribedSkuDetails.getPrice());
                UserPreferences.setPurchasedSkuCurrencyCode(subscribedSkuDetails.getPriceCurrencyCode());
                UserPreferences.setSubscriptionExpiryDate(expiryDate);

                // Uses the same action as afterPurchaseFinishProcess, so the service handles a
                // restore like a fresh purchase.
                Intent addSubIntent = new Intent(BaseActivity.this, SubscriptionManagerService.class);
                addSubIntent.setAction("com.evsatec.gallowayaction.add_subscription");
                startService(addSubIntent);

                if (onRestoreCompleteListener != null) {
                    onRestoreCompleteListener.onRestoreCompleted(subscribedSkuDetails, purchaseToken);
                }

            } else {
                showAlert("No previous active purchases found!", null);
            }
        });
    }

    public void setProgres(int progres) {
        if (progressDialog != null && !progressDialog.isIndeterminate()) {
            progressDialog.setProgress(progres);
        }
    }

    /**
     * Tints the standard back arrow with colorPrimaryDark; it calls getSupportActionBar without a
     * null check, so the action bar must exist, as showHomeAndUpButton ensures before calling it.
     */
    protected void setUpIndicatorColor() {
        Drawable upArrow = ContextCompat.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * The builder is prepared at once, but the dialog is created and shown through the main-thread
     * handler, so this can be called from billing callbacks. isRunning is checked only when the
     * call is made, not when the posted task runs.
     */
    public void showAlert(String msg, DialogInterface.OnDismissListener onDismissListener) {
        if (isRunning) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(msg);
            // The single OK button has no click listener; it only dismisses, and the dismiss
            // listener then fires.
            alertBuilder.setNeutralButton("OK", null);
            alertBuilder.setOnDismissListener(onDismissListener);

            mHandler.post(() -> {
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
            });

        }
    }

    /**
     * Dialogs shown through this overload cannot be cancelled by the user.
     */
    public ProgressDialog showGlobalLoadView(boolean isIndeterminate, String title, String msg, String progressNumberFormat, int maxCount) {
        return showGlobalLoadView(isIndeterminate, title, msg, progressNumberFormat, maxCount, false);
    }

    /**
     * Returns null when the activity is finishing or stopped, so callers must null-check before
     * using the dialog.
     */
    public ProgressDialog showGlobalLoadView(boolean isIndeterminate, String title, String msg, String progressNumberFormat, int maxCount, boolean cancelable) {
        if(isFinishing()) {
            return null;
        }

        if (isRunning) {
            initProgressDialog(title, msg, isIndeterminate, progressNumberFormat, maxCount, cancelable);

            return progressDialog;
        }

        return null;
    }

    public void showHomeAndUpButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setUpIndicatorColor();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Queries details for skuList and gives them to a BaseUpsellFragment, whose continue button
     * starts a new purchase with no old token. If no such fragment is found and no completion
     * listener was given, only the first item's currency code is saved and the connection is
     * closed. If a listener was given, the client stays connected and only the dialog is hidden.
     */
    public void startInApp(List<String> skuList, OnPurchaseCompleteListener onPurchaseCompleteListener) {
        bindBillingService(onPurchaseCompleteListener, () -> querySkuDetails(skuList, (skuBillingResult, skuDetailsList) -> {
            if (skuBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                // The upsell fragment is looked up first at top level, then as a child of
                // ProfileSettingsFragment, both by simple class name tag.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(BaseUpsellFragment.class.getSimpleName());
                if(fragment == null) {
                    fragment = getSupportFragmentManager().findFragmentByTag(ProfileSettingsFragment.class.getSimpleName());
                    if(fragment != null) {
                        fragment = fragment.getChildFragmentManager().findFragmentByTag(BaseUpsellFragment.class.getSimpleName());
                    }
                }
                if (fragment instanceof BaseUpsellFragment) {
                    BaseUpsellFragment upsellFragment = (BaseUpsellFragment) fragment;
                    upsellFragment.setSubscriptionItemClickListener(new BaseUpsellFragment.SubscriptionClicksListener() {
                        @Override
                        public void onContinueButtonClicked(SkuDetails skuDetails) {
                            // Without a selected item nothing is launched and only a short toast
                            // is shown.
                            if (skuDetailsList != null && skuDetailsList.size() > 0 && skuDetails != null) {
                                initiatePurchase(null, skuDetails, onPurchaseCompleteListener);

                            } else {
                                Toast.makeText(getApplicationContext(), "Please select an item.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Posted to the main thread because the details callback may not run on it and
                    // the fragment updates its views.
                    mHandler.post(() -> upsellFragment.onSkuDetailsFetched(skuDetailsList));
                } else {
                    if (onPurchaseCompleteListener == null) {
                        String currencyCode = skuDetailsList.get(0).getPriceCurrencyCode();
                        UserPreferences.setCurrencyCode(currencyCode);

                        unbindBillingService();
                    }
                }

                hideGlobalLoadView();
            } else {
                hideGlobalLoadView();
                String errorMsg = getErrorMessage(skuBillingResult.getResponseCode());

                unbindBillingService();

                showAlert(errorMsg, null);
            }
        }));
    }

    public void startStaticDownload(Context context) {
        startStaticDownload(context, false);
    }

    /**
     * Starts the missing media calculation as queued work and registers a receiver that starts the
     * download when the calculation finishes.
     */
    public void startStaticDownload(Context context, boolean forced) {
        // A build flag turns the whole static download off, even when forced.
        if(BuildConfig.RESTRICT_STATIC_DOWNLOAD) {
            return;
        }

        // Preferences are initialised with the application context before hasStaticDownload is
        // read.
        UserPreferences.initSharedPreferences(getApplicationContext());
        // Runs when no static download has been recorded yet, or always when forced is true.
        if(!UserPreferences.hasStaticDownload() || forced) {
            Intent intent = new Intent(context, MissingMediaCalculatorService.class);
            intent.setAction("static_calc");
            MissingMediaCalculatorService.enqueueWork(context, intent);

            registerStaticMediaCalculationReceiver(getApplicationContext());
        }
    }

    /**
     * Picks the annual target SKU: SKU_SUB_YEARLY_11999 by default, SKU_SUB_YEARLY_8999_2019 in an
     * ON_SALE build, and a deep-link-specific yearly SKU when one of the two deep link flags is
     * set, which overrides both. A purchase flow starts only when the current subscription is not
     * one of the listed yearly SKUs.
     */
    public void upgradeSubToAnnual(OnPurchaseCompleteListener onPurchaseCompleteListener) {
        String skuId = BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_11999.ordinal()];
        if(BuildConfig.ON_SALE) {
            skuId = BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()];
        }

        // The deep link checks come after the sale check, so a deep link wins even in a sale
        // build.
        if(UserPreferences.isSamsungDeepLink()) {
            skuId = BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_SAMSUNG_2020_6999.ordinal()];
        } else if (UserPreferences.isYahooDeepLink()) {
            skuId = BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999.ordinal()];
        }

        List<String> skus = new ArrayList<>();
        skus.add(skuId);

        bindBillingService(onPurchaseCompleteListener, () -> querySkuDetails(skus, (skuBillingResult, list) -> {
            if (skuBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                getCurrentPurchase(purchase -> {
                    boolean requiresUpgrade = false;
                    String sku = null;

                    if(purchase != null) {
                        sku = purchase.getSkus().get(0);
                    }

                    if(sku != null) {
                        // Case-insensitive match against eleven yearly SKUs. A current SKU of
                        // "7day_trial_12month_8999" (index 3) matches, so nothing happens, while
                        // "7day_trial_1month_999" (index 1) or a yearly SKU missing from this
                        // list, such as index 27, needs an upgrade.
                        if (!(sku.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY.ordinal()]) || sku.equalsIgnoreCase(
                            BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_SA.ordinal()]) || sku.equalsIgnoreCase(
                            BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_6999.ordinal()]) || sku.equalsIgnoreCase(
                            BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()])
                            || sku.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()])
                            || sku.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_9999.ordinal()])
                            || sku.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()])
                            || sku.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_T_MOBILE_2020_6999.ordinal()])
                            || sku.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_SAMSUNG_2020_6999.ordinal()])
                            || sku.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_LTO_2018.ordinal()])
                            || sku.equalsIgnoreCase(BaseActivity.SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()]))) {
                            requiresUpgrade = true;
                        }
                    } else {
                        // No valid current purchase also counts as needing an upgrade, so the flow
                        // then starts as a plain new purchase.
                        requiresUpgrade = true;
                    }

                    if(requiresUpgrade) {
                        // Without a current purchase there is no old token to replace
                        String oldPurchaseToken = purchase != null ? purchase.getPurchaseToken() : null;
                        initiatePurchase(oldPurchaseToken, list.get(0), onPurchaseCompleteListener);
                    }
                });

                // This runs right after the purchase lookup is queued, not after it completes; the
                // lookup and any purchase flow show their own dialogs.
                hideGlobalLoadView();
            } else {
                hideGlobalLoadView();
                String errorMsg = getErrorMessage(skuBillingResult.getResponseCode());
                showAlert(errorMsg, null);
            }
        }));
    }

    /**
     * Registers a new receiver for the start, finish and cancel broadcasts and keeps it in the
     * static field so it can unregister itself.
     */
    private static void registerStaticMediaCalculationReceiver(Context context) {
        // These action names must match the ones StaticMediaCalculateReceiver checks in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("started_calc");
        intentFilter.addAction("finished_calc");
        intentFilter.addAction("cancel_calc");

        // Unregistering first means a repeated start replaces the old receiver instead of adding a
        // second listener.
        unregisterStaticMediaCalculationReceiver(context);
        staticMediaCalculateReceiver = new StaticMediaCalculateReceiver();
        context.getApplicationContext().registerReceiver(staticMediaCalculateReceiver, intentFilter);
    }

    /**
     * A null listener means nothing is posted; otherwise the result always reaches the listener on
     * the main thread.
     */
    private void runCurrentSubSkuFindListenerOnMainThread(OnCurrentSubscribedSkuFindListener onCurrentSubscribedSkuFindListener, SkuDetails skuDetails, Purchase purchase) {
        if(onCurrentSubscribedSkuFindListener != null) {
            mHandler.post(() -> onCurrentSubscribedSkuFindListener.onCurrentSubscribedSkuFinded(skuDetails, purchase));
        }
    }

    /**
     * Static so the receiver can unregister itself; nulling the field makes later calls do
     * nothing.
     */
    private static void unregisterStaticMediaCalculationReceiver(Context context) {
        if(staticMediaCalculateReceiver != null) {
            context.getApplicationContext().unregisterReceiver(staticMediaCalculateReceiver);
            staticMediaCalculateReceiver = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Needs a connected, non-null billingClient; the listener gets the acknowledgement result
     * asynchronously.
     */
    private void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Closes the purchase: it hides the dialog, disconnects billing, saves the SKU, token,
     * purchase time, a one-day expiry, the price and the currency, shows a success alert, starts
     * SubscriptionManagerService, logs attribution events and finally calls the listener.
     */
    private void afterPurchaseFinishProcess(Purchase purchase, SkuDetails skuDetails, OnPurchaseCompleteListener onPurchaseCompleteListener) {
        hideGlobalLoadView();
        unbindBillingService();
        String skuId = purchase.getSkus().get(0);
        String purchaseToken = purchase.getPurchaseToken();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String expiryDate = dateFormat.format(cal.getTime());

        UserPreferences.setPurchasedSkuId(skuId);
        UserPreferences.setPurchaseToken(purchaseToken);
        UserPreferences.setPurchaseDate(purchase.getPurchaseTime());
        UserPreferences.setSubscriptionExpiryDate(expiryDate);

        // Micros are divided by 10,000 with scale 0 and rounding mode 4 (half up), which gives the
        // price in hundredths; for example, 8,990,000 micros gives "899" and 12,345,678 micros
        // gives 1234.5678, stored as "1235".
        String price = BigDecimal.valueOf(skuDetails.getPriceAmountMicros()).divide(BigDecimal.valueOf(10_000), 0, 4).toString();
        UserPreferences.setPurchasedSkuPrice(price);
        UserPreferences.setPurchasedSkuCurrencyCode(skuDetails.getPriceCurrencyCode());

        // Shown only if the activity is still running; the steps after it run either way.
        showAlert("Purchase is successfull", null);

        Intent addSubIntent = new Intent(BaseActivity.this, SubscriptionManagerService.class);
        addSubIntent.setAction("com.evsatec.gallowayaction.add_subscription");
        startService(addSubIntent);

        logPurchaseEvents(skuDetails);

        if (onPurchaseCompleteListener != null) {
            onPurchaseCompleteListener.onPurchaseCompleted(skuDetails, purchaseToken);
        }
    }

    /**
     * Shows the indeterminate dialog on the main thread, then runs onBindBillingServiceListener
     * once the client is connected. On a setup failure the client is ended, nulled and an alert is
     * shown, and the callback is never run.
     */
    private void bindBillingService(OnPurchaseCompleteListener onPurchaseCompleteListener, OnBindBillingServiceListener onBindBillingServiceListener) {
        // Dialogs must be created on the UI thread, so calls from other threads post the dialog
        // instead.
        if(Looper.getMainLooper() != Looper.myLooper()) {
            mHandler.post(() -> showGlobalLoadView(true, null, null, null, 0));
        } else {
            showGlobalLoadView(true, null, null, null, 0);
        }

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(BaseActivity.this)
                .setListener(new LoloPurchasesUpdatedListener(onPurchaseCompleteListener)).enablePendingPurchases().build();
        }
        // An already connected client runs the callback at once on the calling thread, which is
        // why exceptions from proceedWithBillingFlow can reach the catch in initiatePurchase.
        if (billingClient.isReady()) {
            if(onBindBillingServiceListener != null) {
                onBindBillingServiceListener.onBindBillingServiceCompleted();
            }
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // Nulling the client forces the next bind to build and connect a new one
                    // instead of reusing a dead connection.
                    billingClient = null;
                    hideGlobalLoadView();
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (onBindBillingServiceListener != null) {
                            onBindBillingServiceListener.onBindBillingServiceCompleted();
                        }
                    } else {
                        hideGlobalLoadView();
                        billingClient.endConnection();
                        billingClient = null;
                        String msg = getErrorMessage(billingResult.getResponseCode());
                        showAlert(msg, null);
                    }
                }
            });
        }
    }

    /**
     * Reads the public key from a string resource; Security.verifyPurchase uses it to check
     * purchase signatures.
     */
    private String getBase64EncodedPublicKey() {
        return getString(R.string.base64_encoded_public_key);
    }

    /**
     * Binds with no purchase listener, which only matters if this call is the one that builds the
     * client, then queries subscription purchases. It passes the first valid one, or null when
     * none is valid or the query fails.
     */
    private void getCurrentPurchase(CurrentPurchaseListener currentPurchaseListener) {
        bindBillingService(null, () -> {
            hideGlobalLoadView();

            if(billingClient != null) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (qpBillingResult, purchaseList) -> {
                    Purchase purchase = null;

                    // The purchase list is read only when the code is OK, where the list is
                    // expected to be non-null.
                    if(qpBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList.size() > 0) {
                        for(Purchase p: purchaseList) {
                            if(isPurchaseValid(p)) {
                                purchase = p;
                                break;
                            }
                        }
                    }

                    if(currentPurchaseListener != null) {
                        currentPurchaseListener.onFetchCurrentPurchase(purchase);
                    }
                });
            } else {
                // Reached if the client was reset between connecting and this callback; the
                // listener is not called in that case.
                showAlert("Something went wrong! Please try again.", null);
            }
        });
    }

    /**
     * Codes not listed, including USER_CANCELED and OK, fall back to the default billing error
     * string resource.
     */
    private String getErrorMessage(int responseCode) {
        String msg = getString(R.string.billing_default_error_msg);

        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            msg = "Billing is unavailable. Please try later.";
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            msg = "Item is not available. Please try with different item.";
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            msg = "Item is already owned. Please select different item.";
        } else if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            msg = "Requested feature is not supported on your device.";
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            msg = "Google Play service got disconnected. Please try again.";
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            msg = "Google Play service timed out. Please try again.";
        } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            msg = "Network connection is down. Please try again.";
        } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            msg = getString(R.string.billing_developer_error_msg);
        } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
            msg = "Unknown server response. Please try again.";
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            msg = getString(R.string.billing_item_not_owned_error_msg);
        }

        return msg;
    }

    private void initProgressDialog(String title, String msg, boolean isIndeterminate, String numberFormat, int maxCount) {
        initProgressDialog(title, msg, isIndeterminate, numberFormat, maxCount, false);
    }

    /**
     * A determinate request always gets a new dialog, and any existing one is dismissed first. An
     * indeterminate request reuses a dialog that is already visible and reconfigures it. For
     * example, a spinner showing during billing and a second spinner request keep one dialog,
     * while a progress bar request replaces it.
     */
    private void initProgressDialog(String title, String msg, boolean isIndeterminate, String numberFormat, int maxCount, boolean cancelable) {
        if((!isGlobalLoadViewVisible()) || !isIndeterminate) {
            if(!isIndeterminate && this.progressDialog != null) {
                //If progress dialog is not indeterminate and another progress dialog exists
                //hide the other progress dialog
                hideGlobalLoadView();
            }

            this.progressDialog = new ProgressDialog(this);
        }

        // A dialog with neither title nor message would appear blank, so a default message is
        // filled in.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(msg)) {
            msg = "Please Wait...";
        }

        progressDialog.setIndeterminate(isIndeterminate);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);

        // Only determinate dialogs get the horizontal bar, the max count and a reset to zero,
        // which incrementProgress and setProgres rely on.
        if (!isIndeterminate) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (!TextUtils.isEmpty(numberFormat)) {
                progressDialog.setProgressNumberFormat(numberFormat);
            }

            progressDialog.setMax(maxCount);
            progressDialog.setProgress(0);
        }

        progressDialog.show();
    }

    /**
     * A null skuDetails does nothing. Exceptions thrown while binding, or while launching the flow
     * on an already connected client, close the connection, show the message, and call the
     * listener with nulls once that alert is dismissed. If the activity is stopped, no alert
     * appears and the listener is not called.
     */
    private void initiatePurchase(String oldPurchaseToken, SkuDetails skuDetails, OnPurchaseCompleteListener onPurchaseCompleteListener) {
        if(skuDetails != null) {
            try {
                bindBillingService(onPurchaseCompleteListener, () -> {
                    proceedWithBillingFlow(oldPurchaseToken, skuDetails);
                });
            } catch (Exception e) {
                e.printStackTrace();
                unbindBillingService();
                showAlert(e.getMessage(), dialog -> {
                    if(onPurchaseCompleteListener != null) {
                        onPurchaseCompleteListener.onPurchaseCompleted(null, null);
                    }
                });
            }
        }
    }

    /**
     * Compares the developer payload case-insensitively with the device id and the first purchased
     * SKU joined by a colon.
     */
    private boolean isPayloadValid(Purchase purchase) {
        String purchasedSkuId = purchase.getSkus().get(0);
        String payload = purchase.getDeveloperPayload();
        String payloadRef = UserPreferences.getDeviceId(getApplicationContext()) + ":" + purchasedSkuId;

        return payload.equalsIgnoreCase(payloadRef);
    }

    /**
     * Needs the PURCHASED state, so pending purchases are rejected, and a signature that verifies
     * against the public key.
     */
    private boolean isPurchaseValid(Purchase purchase) {
        if(purchase == null) {
            return false;
        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && Security.verifyPurchase(getBase64EncodedPublicKey(), purchase.getOriginalJson(), purchase.getSignature())) {
            return true;
        }

        return false;
    }

    private void logPurchaseEvents(SkuDetails skuDetails) {
        if(skuDetails != null) {
            // Micros are divided by 1,000,000 with two decimals and half-up rounding, so 8,990,000
            // micros gives 8.99.
            BigDecimal priceAfterDiscount = BigDecimal.valueOf(skuDetails.getPriceAmountMicros()).divide(BigDecimal.valueOf(1_000_000), 2, 4);
            String skuId = skuDetails.getSku();
            String currencyCode = skuDetails.getPriceCurrencyCode();
            try {
                JSONObject props = new JSONObject();
                props.put("sku", skuId);
                props.put("trial_conversion_price", priceAfterDiscount);

                JSONObject properties = new JSONObject();
                properties.put("content_item[0].$sku", skuId);
                properties.put("commerce_data", priceAfterDiscount);

                // Sends a custom trial event and a standard add-to-cart event, both carrying the
                // SKU and the price.
                Branch branch = Branch.getInstance();
                branch.userCompletedAction("jm_trial", props);
                branch.userCompletedAction(BRANCH_STANDARD_EVENT.ADD_TO_CART.toString(), properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks that subscriptions are supported, builds either a replacement flow (when an old token
     * is given) or a new purchase flow, reports checkout start to analytics and launches it. On OK
     * the loading dialog stays up until the purchase listener hides it; on any failure the dialog
     * is hidden, billing is disconnected and the mapped error is shown.
     */
    private void proceedWithBillingFlow(String oldPurchaseToken, SkuDetails skuDetails) {
        BillingResult billingResultSub = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if(billingResultSub.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingFlowParams billingFlowParams;
            if(oldPurchaseToken != null) {
                BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldPurchaseToken).build();
                billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setSubscriptionUpdateParams(updateParams).build();
            } else {
                billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            }
            SegmentAnalyticsTrack.Ecommerce.checkoutStarted(SegmentUtils.getProductInfoFromSku(skuDetails));
            BillingResult billingResult = billingClient.launchBillingFlow(BaseActivity.this, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
            if(responseCode == BillingClient.BillingResponseCode.OK) {
                //Set current SkuDetails, so on onPurchasesUpdated we can use them for the purchase
                this.skuDetails = skuDetails;
            } else {
                hideGlobalLoadView();

                unbindBillingService();

                String errorMsg = getErrorMessage(responseCode);
                showAlert(errorMsg, null);
            }
        } else {
            hideGlobalLoadView();

            unbindBillingService();

            String errorMsg = getErrorMessage(billingResultSub.getResponseCode());
            showAlert(errorMsg, null);
        }
    }

    /**
     * Always queries the subscription SKU type. With no client only an alert is shown and the
     * listener is not called, so the caller's loading dialog stays up.
     */
    private void querySkuDetails(List<String> skus, SkuDetailsResponseListener skuDetailsResponseListener) {
        if(billingClient != null) {
            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
            skuDetailsParams.setSkusList(skus).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(), skuDetailsResponseListener);
        } else {
            showAlert("Something went wrong! Please try again.", null);
        }
    }

    /**
     * The client is nulled even if endConnection throws, so billing state is reset either way.
     */
    private void unbindBillingService() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception e) {
                e.printStackTrace();
                showAlert(e.getMessage(), null);
            }

            billingClient = null;
        }
    }

    /**
     * Tracks one calculation job by the id in its started broadcast and acts only on finished or
     * cancel broadcasts carrying the same id. For example, after started with job 7, a finished
     * broadcast for job 5 is ignored, and the one for job 7 unregisters the receiver and starts
     * the download.
     */
    private static class StaticMediaCalculateReceiver extends BroadcastReceiver {
        /**
         * -1 means no job is tracked; a started broadcast is recorded only in that state, so a
         * second start does not replace the first job.
         */
        private int jobId = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if(action != null) {
                    if(jobId < 0 && action.equalsIgnoreCase("started_calc")) {
                        jobId = intent.getIntExtra("current_calculate_job", -1);
                    } else if(action.equalsIgnoreCase("finished_calc") && jobId >= 0 && intent.getIntExtra("current_calculate_job", -1) == jobId){
                        // Unregistered before the result is handled, so later broadcasts from this
                        // calculation are ignored.
                        unregisterStaticMediaCalculationReceiver(context.getApplicationContext());
                        ArrayList<Integer> missingList = intent.getIntegerArrayListExtra("missing_media_list");
                        jobId = -1;
                        // A null list does neither; an empty list records the current time instead
                        // of starting a download.
                        if(missingList != null) {
                            if(missingList.size() > 0) {
                                // The returned action identifies this download, and the download
                                // receiver is obtained and registered for it.
                                String intentAction = LoloDownloadManagerService.downloadStaticMediaAction(missingList, context.getApplicationContext());

                                staticMediaDownloadReceiver = StaticMediaDownloadReceiver.getInstance(intentAction);
                                staticMediaDownloadReceiver.registerForCallBacks(context.getApplicationContext());
                            } else {
                                UserPreferences.setStaticDownloadMillis(System.currentTimeMillis());
                            }
                        }
                    } else if(action.equalsIgnoreCase("cancel_calc") && intent.getIntExtra("current_calculate_job", -1) == jobId){
                        unregisterStaticMediaCalculationReceiver(context.getApplicationContext());
                        jobId = -1;
                    }
                }
            }
        }
    }

    public interface CurrentPurchaseListener {
        void onFetchCurrentPurchase(Purchase subscribedPurchase);
    }

    /**
     * dbQueryExecution runs on the background thread, onResultFetched on the main thread with its
     * return value, and cancel when the task is cancelled instead of completing.
     */
    public interface DBQueryExecutor {
        Object dbQueryExecution();

        void onResultFetched(Object DBQueryResult);

        void cancel();

        boolean isCancelled();
    }

    /**
     * Makes sure the shared database helper exists before running the caller's query, so the query
     * can use it.
     */
    public static class DbCreationTestAsyncTask extends AsyncTask<Void, Void, Object> {
        private DBQueryExecutor dbQueryExecutor;
        private Context context;
        /**
         * Set only in onPostExecute, so it stays false for a cancelled task.
         */
        private boolean isComplete = false;

        /**
         * Private, so tasks are only created inside BaseActivity, through queryToDB.
         */
        private DbCreationTestAsyncTask(Context context, DBQueryExecutor dbQueryExecutor) {
            this.context = context;
            this.dbQueryExecutor = dbQueryExecutor;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            WorkoutDatabaseHelper.sharedDBHelper(context.getApplicationContext());

            if (dbQueryExecutor != null) {
                return dbQueryExecutor.dbQueryExecution();
            }

            return null;
        }

        public boolean isComplete() {
            return isComplete;
        }

        @Override
        protected void onCancelled(Object result) {
            if (dbQueryExecutor != null) {
                dbQueryExecutor.cancel();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            isComplete = true;
            super.onPostExecute(o);

            if (dbQueryExecutor != null) {
                dbQueryExecutor.onResultFetched(o);
            }
        }
    }

    public interface OnBindBillingServiceListener {
        void onBindBillingServiceCompleted();
    }

    public interface OnCurrentSubscribedSkuFindListener {
        void onCurrentSubscribedSkuFinded(SkuDetails skuDetails, Purchase purchase);
    }

    public interface OnPurchaseCompleteListener {
        void onPurchaseCompleted(SkuDetails purchasedSkuDetails, String purchaseToken);
    }

    public interface OnRestoreCompleteListener {
        void onRestoreCompleted(SkuDetails purchasedSkuDetails, String purchaseToken);
    }

    /**
     * Ordinals index SKUS, so constants must not be reordered and each new constant needs a
     * matching entry at the same index.
     */
    public enum SkuName {
        SKU_SUB_PRE_LAUNCH_INTRO,
        SKU_SUB_MONTHLY,
        SKU_SUB_QUARTERLY,
        SKU_SUB_YEARLY,
        SKU_SUB_MONTHLY_SA,
        SKU_SUB_QUARTERLY_SA,
        SKU_SUB_YEARLY_SA,
        SKU_SUB_MONTHLY_1499,
        SKU_SUB_QUARTERLY_2999,
        SKU_SUB_YEARLY_6999,
        SKU_SUB_YEARLY_9999,
        SKU_SUB_MONTHLY_LTO_2018,
        SKU_SUB_QUARTERLY_LTO_2018,
        SKU_SUB_YEARLY_LTO_2018,
        SKU_SUB_YEARLY_8999_2019,
        SKU_SUB_YEARLY_6999_TO_8999,
        SKU_SUB_YEARLY_2019_6999,
        SKU_SUB_QUARTERLY_1999,
        SKU_SUB_YEARLY_T_MOBILE_2020_6999,
        SKU_SUB_QUARTERLY_T_MOBILE_2020_2999,
        SKU_SUB_YEARLY_SAMSUNG_2020_6999,
        SKU_SUB_MONTHLY_SAMSUNG_2020_599,
        SKU_SUB_QUARTERLY_YAHOO_VERIZON_2020_1999,
        SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999,
        SKU_SUB_YEARLY_11999,
        SKU_SUB_QUARTERLY_3499,
        SKU_SUB_MONTHLY_2021_PRO_SUMMER_1199,
        SKU_SUB_YEARLY_7999,
        SKU_SUB_MONTHLY_1999,
        SKU_SUB_YEARLY_14999,
        SKU_SUB_YEARLY_2023_PROMO_9999
    }

    /**
     * An inner class, so each callback reads the activity's current skuDetails field rather than a
     * value captured when the client was built.
     */
    private class LoloPurchasesUpdatedListener implements PurchasesUpdatedListener {
        private OnPurchaseCompleteListener onPurchaseCompleteListener;

        private LoloPurchasesUpdatedListener(OnPurchaseCompleteListener onPurchaseCompleteListener) {
            this.onPurchaseCompleteListener = onPurchaseCompleteListener;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            // Single-element arrays let the anonymous acknowledge listener below write to these
            // values, which Java would not allow for plain local variables.
            Boolean[] isPurchaseSuccess = new Boolean[1];
            isPurchaseSuccess[0] = false;

            String[] purchaseErrorMsg = new String[1];
            purchaseErrorMsg[0] = "";

            // Each purchase in the list goes through acknowledgement or validation in turn.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for(Purchase purchase: list) {
                    if(purchase != null) {
                        // An unacknowledged purchase is acknowledged first and then checked only
                        // by signature. An already acknowledged one must also be in the PURCHASED
                        // state, checked through isPurchaseValid.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (Security.verifyPurchase(getBase64EncodedPublicKey(), purchase.getOriginalJson(), purchase.getSignature()) && skuDetails != null) {
                                            isPurchaseSuccess[0] = true;
                                            afterPurchaseFinishProcess(purchase, skuDetails, onPurchaseCompleteListener);
                                        } else {
                                            hideGlobalLoadView();

                                            unbindBillingService();

                                            purchaseErrorMsg[0] = "Purchase is invalid, please check";
                                            Log.e(TAG, purchaseErrorMsg[0]);
                                        }
                                    } else {
                                        hideGlobalLoadView();
                                        unbindBillingService();

                                        // The billing library's debug message is shown, not a
                                        // mapped message.
                                        showAlert(billingResult.getDebugMessage(), null);

                                        purchaseErrorMsg[0] = "Error while acknowledging the purchase";
                                        Log.e(TAG, purchaseErrorMsg[0]);
                                    }
                                }
                            });
                        } else {
                            if (isPurchaseValid(purchase) && skuDetails != null) {
                                afterPurchaseFinishProcess(purchase, skuDetails, onPurchaseCompleteListener);
                                isPurchaseSuccess[0] = true;
                            } else {
                                hideGlobalLoadView();
                                unbindBillingService();
                                purchaseErrorMsg[0] = "Purchase is invalid, please check";
                                Log.e(TAG, purchaseErrorMsg[0]);
                            }
                        }
                    } else {
                        hideGlobalLoadView();
                        unbindBillingService();

                        purchaseErrorMsg[0] = "Purchase object can't be null";
                        Log.e(TAG, purchaseErrorMsg[0]);
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                hideGlobalLoadView();

                unbindBillingService();

                purchaseErrorMsg[0] = "User cancelled the flow";
                Log.e(TAG, purchaseErrorMsg[0]);
            } else {
                hideGlobalLoadView();

                unbindBillingService();

                purchaseErrorMsg[0] = "Some error occurred while making the purchases";
                Log.e(TAG, purchaseErrorMsg[0]);
            }

            // A non-OK code is reported with its mapped message rather than the local text. For
            // example, USER_CANCELED reports the default billing error string, since
            // getErrorMessage has no case for it, not "User cancelled the flow".
            if(!isPurchaseSuccess[0]) {
                int responseCode = billingResult.getResponseCode();
                SegmentAnalyticsTrack.Ecommerce.orderFailed(
                    responseCode != BillingClient.BillingResponseCode.OK ? getErrorMessage(responseCode) : purchaseErrorMsg[0],
                    SegmentUtils.getProductInfoFromSku(skuDetails));
            }
        }
    }
}
