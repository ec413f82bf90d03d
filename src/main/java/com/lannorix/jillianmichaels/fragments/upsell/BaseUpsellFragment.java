/*
 * Drives the subscription upsell screen that concrete subclasses share. Each subclass supplies a
 * layout and a presentSubViews step; after the activity is created, initFragment binds the views
 * and listeners and then starts the in-app billing flow for the SKUs from getSkuStrings. Price
 * data comes back through onSkuDetailsFetched. That method stores each SkuDetails as the tag of
 * its plan row, and the continue button later reads the tag back. The fragment assumes its host
 * activity is a BaseActivity, and close and the legal links react differently to the onboarding,
 * upsell and profile-settings hosts.
 */
package com.lannorix.jillianmichaels.fragments.upsell;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.lannorix.jillianmichaels.customviews.CheckableRelativeLayout;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.BuildConfig;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.ProfileSettingsActivity;
import com.lannorix.jillianmichaels.ultralitefoot.UpsellActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public abstract class BaseUpsellFragment extends Fragment {

    private final static String TAG = BaseUpsellFragment.class.getSimpleName();
    /**
     * When false, the hide and show methods leave the system bars untouched; subclasses switch
     * this through setIsFullScreenMode.
     */
    private boolean isFullScreenMode = true;
    private TextView privacyPolicyTextView, termsOfServiceTextView;
    protected BaseActivity activity;
    protected Button continueButton;
    protected CheckableRelativeLayout yearlySubRelativeLayout, monthlySubRelativeLayout, quarterlySubRelativeLayout;
    protected ImageView closeBtn;
    protected ProgressBar progressSpinner;
    protected TextView restoreTextView;

    /**
     * Set from outside through setSubscriptionItemClickListener; it receives the chosen plan when
     * the user continues.
     */
    protected SubscriptionClicksListener subscriptionClicksListener;

    public interface SubscriptionClicksListener {
        public void onContinueButtonClicked(SkuDetails skuDetails);
    }

    /**
     * An empty purchase token is treated as no purchase, so the billing flow is started again; any
     * non-empty token closes the screen.
     */
    private BaseActivity.OnPurchaseCompleteListener onPurchaseCompleteListener = new BaseActivity.OnPurchaseCompleteListener() {
        @Override
        public void onPurchaseCompleted(SkuDetails skuDetails, String purchaseToken) {
            if (TextUtils.isEmpty(purchaseToken)) {
                startInApp();
            } else {
                close();
            }
        }
    };

    /**
     * Leaves the upsell in a way that suits the host: onboarding resumes the main activity, the
     * upsell activity finishes with RESULT_OK, and profile settings pops the fragment back stack.
     * With any other host, or before the activity is attached, nothing happens.
     */
    final void close() {
        if (activity != null) {
            if (activity instanceof OnboardingActivity) {
                ((OnboardingActivity) activity).resumeMainActivity();
            } else if (activity instanceof UpsellActivity) {
                finishActivity(activity);
            } else if (activity instanceof ProfileSettingsActivity) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Returns the activity's own launch intent as the result data, so the caller gets its extras
     * back along with RESULT_OK.
     */
    private void finishActivity(Activity activity) {
        activity.setResult(Activity.RESULT_OK, activity.getIntent());
        activity.finish();
    }


    /**
     * Chooses the variant in a fixed order of priority. A Samsung deep link wins over a Yahoo deep
     * link, and both win over the on-sale promotion. The promotion is used only for a non-Asian
     * locale while the build is marked on sale; every other case gets the standard fragment.
     */
    public static BaseUpsellFragment getUpsellFragment() {
        BaseUpsellFragment upsellFragment;
        if (UserPreferences.isSamsungDeepLink()) {
            upsellFragment = new SamsungUpsellPromoFragment();
        } else if (UserPreferences.isYahooDeepLink()) {
            upsellFragment = new UpsellFragmentYahooPromotional();
        } else if (!UtillFunctions.isAsianLocale() && BuildConfig.ON_SALE) {
            upsellFragment = new UpsellFragmentPromotional();
        } else {
            upsellFragment = new UpsellFragment();
        }
        return upsellFragment;
    }

    /**
     * Immersive flags hide the status and navigation bars while keeping the layout stable, so
     * content does not jump when they reappear.
     */
    private void hideSystemUIButtons() {
        if (activity != null && isFullScreenMode) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Clears only the yearly and monthly rows, the two that the shared click handler can select.
     */
    final void resetSubscriptionSelection() {
        yearlySubRelativeLayout.setChecked(false);
        monthlySubRelativeLayout.setChecked(false);
    }

    /**
     * Keeps the stable, full-screen layout flags but drops the hide flags, so the bars come back
     * without the content being laid out again.
     */
    private void showSystemUIButtons() {
        if (activity != null && isFullScreenMode) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
    }


    /**
     * Shows the spinner that onSkuDetailsFetched later hides. The same listener is passed in each
     * time, so an empty purchase token brings control back here.
     */
    private void startInApp() {
        if (activity != null) {
            activity.startInApp(getSkuStrings(), onPurchaseCompleteListener);
            hideSystemUIButtons();
            progressSpinner.setVisibility(View.VISIBLE);
        }
    }

    protected abstract int getLayoutResourceIdToInflate();

    /**
     * Outside an Asian locale this base list is empty; subclasses override it to supply their own
     * SKUs.
     */
    protected List<String> getSkuStrings() {
        List<String> skuList = new ArrayList<>();
        if (UtillFunctions.isAsianLocale()) {
            skuList.add(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_SA.ordinal()]);
            skuList.add(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_MONTHLY_SA.ordinal()]);
            skuList.add(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_QUARTERLY_SA.ordinal()]);
        }
        return skuList;
    }

    /**
     * Views are looked up before any listener is attached. The restore link is optional and
     * null-checked, but the other views must exist in every subclass layout. presentSubViews runs
     * before startInApp, so a subclass can finish its layout before the billing flow begins.
     */
    protected void initFragment(View view) {
        yearlySubRelativeLayout = (CheckableRelativeLayout) view.findViewById(R.id.relative_layout_yearly_sub_item_container);
        quarterlySubRelativeLayout = (CheckableRelativeLayout) view.findViewById(R.id.relative_layout_quarterly_sub_item_container);
        monthlySubRelativeLayout = (CheckableRelativeLayout) view.findViewById(R.id.relative_layout_monthly_sub_item_container);
        continueButton = (Button) view.findViewById(R.id.continue_btn);
        closeBtn = (ImageView) view.findViewById(R.id.btn_close);
        restoreTextView = view.findViewById(R.id.txt_restore_previous_in_app_purchase);
        privacyPolicyTextView = view.findViewById(R.id.txt_privacy_policy);
        termsOfServiceTextView = view.findViewById(R.id.txt_terms_of_service);
        progressSpinner = view.findViewById(R.id.progress_spinner);
        yearlySubRelativeLayout.setOnClickListener(onClickListener);
        monthlySubRelativeLayout.setOnClickListener(onClickListener);
        continueButton.setOnClickListener(onClickListener);
        closeBtn.setOnClickListener(onClickListener);
        if (restoreTextView != null)
            restoreTextView.setOnClickListener(onClickListener);
        privacyPolicyTextView.setOnClickListener(onClickListener);
        termsOfServiceTextView.setOnClickListener(onClickListener);
        presentSubViews();
        startInApp();
    }

    /**
     * A discountText of -1 or lower means keep the row's current discount text and only apply the
     * visibility.
     */
    protected void initSubItemView(CheckableRelativeLayout subItemViewGroup, int titleResId, String priceText,
                                   int descriptionResId, int discountText, int discountVisibility) {
        subItemViewGroup.setTitleText(titleResId)
                .setPriceText(priceText)
                .setDescriptionText(descriptionResId)
                .setDiscountTextVisibility(discountVisibility);
        if (discountText > -1) {
            subItemViewGroup.setDiscountText(discountText);
        }
    }


    /**
     * The activity field is assigned before initFragment, because startInApp and the click
     * handling inside it need it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        activity = (BaseActivity) getActivity();
        initFragment(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent view group, so the root view's layout parameters are not
        // resolved against the container.
        return inflater.inflate(getLayoutResourceIdToInflate(), null);
    }


    /**
     * Bars are restored while the fragment is paused and hidden again in onResume, so other
     * screens are not left without system UI.
     */
    @Override
    public void onPause() {
        super.onPause();
        showSystemUIButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUIButtons();
    }

    /**
     * The spinner is hidden even when the list is null or empty. The formatter uses the device
     * locale for layout but takes each SKU's own currency, and rounds down so that a derived
     * per-month price is never shown higher than it is.
     */
    public void onSkuDetailsFetched(List<SkuDetails> skuDetailsList) {
        progressSpinner.setVisibility(View.GONE);

        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            // Creates a currency formatter
            NumberFormat format = NumberFormat.getCurrencyInstance(getResources().getConfiguration().locale);
            format.setRoundingMode(RoundingMode.DOWN);
            for (SkuDetails skuDetail : skuDetailsList) {
                Currency currency = Currency.getInstance(skuDetail.getPriceCurrencyCode());
                format.setCurrency(currency);

                // Both "1month" and "t_mobile" are checked so that carrier SKUs do not take the
                // monthly row; "12month" does not contain "1month", so yearly SKUs never match
                // here. If a row is missing, control falls through to the later checks instead of
                // continuing.
                if (skuDetail.getSku().contains("1month") && !skuDetail.getSku().contains("t_mobile")) {
                    if (monthlySubRelativeLayout != null) {
                        monthlySubRelativeLayout.setTag(skuDetail);
                        // Micros are millionths of the currency unit, so 4990000 gives 4.99.
                        double monthlyPrice = Double.valueOf(skuDetail.getPriceAmountMicros()) / 1000000;
                        initSubItemView(monthlySubRelativeLayout, R.string.monthly, format.format(monthlyPrice),
                                R.string.monthly_billed, -1, View.GONE);
                        continue;
                    }
                }
                if (skuDetail.getSku().contains("3month")) {
                    if (quarterlySubRelativeLayout != null) {
                        quarterlySubRelativeLayout.setTag(skuDetail);
                        // Dividing by 3 million turns the quarterly total into a monthly price;
                        // for example 14990000 micros gives 4.99666…, which rounds down to 4.99 in
                        // a two-decimal currency.
                        double quarterlyPrice = Double.valueOf(skuDetail.getPriceAmountMicros()) / 3000000;
                        initSubItemView(quarterlySubRelativeLayout, R.string.quarterly, format.format(quarterlyPrice),
                                R.string.quarterly_billed, R.string.quarterly_off, View.VISIBLE);
                        continue;
                    }
                }
                if (skuDetail.getSku().contains("12month")) {
                    if (yearlySubRelativeLayout != null) {
                        yearlySubRelativeLayout.setTag(skuDetail);
                        // Dividing by 12 million gives the monthly equivalent of the yearly price,
                        // so 59990000 micros becomes 4.99916…, shown as 4.99 after rounding down.
                        // The yearly row is checked here, which makes it the default selection.
                        double yearPrice = Double.valueOf(skuDetail.getPriceAmountMicros()) / 12000000;
                        int discountTextRes = BuildConfig.ON_SALE ? R.string.yearly_off_for_promotion : R.string.yearly_off_for_8999;
                        initSubItemView(yearlySubRelativeLayout, R.string.yearly, format.format(yearPrice), R.string.yearly_billed,
                                discountTextRes, View.VISIBLE);
                        yearlySubRelativeLayout.setChecked(true);
                    }
                }
            }
        }
    }

    protected abstract void presentSubViews();

    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.relative_layout_yearly_sub_item_container) {
                // Selecting a row that is already checked changes nothing; otherwise both rows are
                // cleared first, so only one stays checked.
                if (!yearlySubRelativeLayout.isChecked()) {
                    resetSubscriptionSelection();
                    yearlySubRelativeLayout.setChecked(true);
                }
            } else if (id == R.id.relative_layout_monthly_sub_item_container) {
                if (!monthlySubRelativeLayout.isChecked()) {
                    resetSubscriptionSelection();
                    monthlySubRelativeLayout.setChecked(true);
                }
            } else if (id == R.id.continue_btn) {
                // Only the yearly and monthly rows are read, with yearly first. If neither is
                // checked, or its tag was never set, null goes to the listener.
                SkuDetails skuDetails = null;
                if (yearlySubRelativeLayout != null && yearlySubRelativeLayout.isChecked()) {
                    skuDetails = (SkuDetails) yearlySubRelativeLayout.getTag();
                } else if (monthlySubRelativeLayout != null && monthlySubRelativeLayout.isChecked()) {
                    skuDetails = (SkuDetails) monthlySubRelativeLayout.getTag();
                }
                if (subscriptionClicksListener != null) {
                    subscriptionClicksListener.onContinueButtonClicked(skuDetails);
                }
            } else if (id == R.id.btn_close) {
                close();
            } else if (id == R.id.txt_restore_previous_in_app_purchase) {
                if (activity != null) {
                    // The callback ignores its arguments: every completion is tracked as a restore
                    // and then closes the screen.
                    activity.restorePreviousPurchases((skuDetails, purchaseToken) -> {
                        SegmentAnalyticsTrack.Ecommerce.restorePurchase("1.0.7", BaseUpsellFragment.this.getClass().getSimpleName());
                        close();
                    });
                }
            } else if (id == R.id.txt_privacy_policy) {
                // Each host shows the legal pages in its own way; profile settings places them in
                // its content_view container.
                if (activity instanceof OnboardingActivity) {
                    ((OnboardingActivity) activity).openPrivacyPolicy();
                } else if (activity instanceof UpsellActivity) {
                    ((UpsellActivity) activity).showPrivacyPolicy();
                } else if (activity instanceof ProfileSettingsActivity) {
                    ((ProfileSettingsActivity) activity).showPrivacyPolicy(R.id.content_view);
                }
            } else if (id == R.id.txt_terms_of_service) {
                if (activity instanceof OnboardingActivity) {
                    ((OnboardingActivity) activity).openTermsOfService();
                } else if (activity instanceof UpsellActivity) {
                    ((UpsellActivity) activity).showTermsOfService();
                } else if (activity instanceof ProfileSettingsActivity) {
                    ((ProfileSettingsActivity) activity).showTermsOfService(R.id.content_view);
                }
            }
        }
    };

    protected void setIsFullScreenMode(boolean isFullScreenMode) {
        this.isFullScreenMode = isFullScreenMode;
    }

    public void setSubscriptionItemClickListener(SubscriptionClicksListener listerner) {
        this.subscriptionClicksListener = listerner;
    }
}
