/*
 * Samsung deep-link variant of the standard upsell. Outside Asian locales it asks billing for two
 * Samsung-specific SKUs and falls back to the base list in Asian locales. When a plan row is
 * filled in, it ignores the generic title and price arguments and uses the SkuDetails tag that
 * onSkuDetailsFetched sets just before the call. Each row then starts the purchase directly with
 * its own SKU, instead of only being selected for the continue button.
 */
package com.lannorix.jillianmichaels.fragments.upsell;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.lannorix.jillianmichaels.customviews.CheckableRelativeLayout;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

public class SamsungUpsellPromoFragment extends UpsellFragment {

    private static final String TAG = SamsungUpsellPromoFragment.class.getSimpleName();

    /**
     * The Samsung layout needs no extra setup before billing starts.
     */
    @Override
    protected void presentSubViews() {
        //no Op
    }

    @Override
    protected int getLayoutResourceIdToInflate() {
        return R.layout.frag_upsell_samsung_promo;
    }

    @Override
    protected List<String> getSkuStrings() {
        List<String> skuList = new ArrayList<>();
        if (!UtillFunctions.isAsianLocale()) {
            skuList.add(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_SAMSUNG_2020_6999.ordinal()]);
            skuList.add(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_MONTHLY_SAMSUNG_2020_599.ordinal()]);
        } else {
            return super.getSkuStrings();
        }

        return skuList;
    }

    /**
     * Rows whose tag is not a SkuDetails are skipped entirely, keeping their existing content and
     * listener. A tagged row with any other SKU gets no text, but it still receives the
     * direct-purchase click listener.
     */
    @Override
    protected void initSubItemView(CheckableRelativeLayout subItemViewGroup, int titleResId, String priceText, int descriptionResId, int discountText, int discountVisibility) {
        if (subItemViewGroup != null) {
            Object object = subItemViewGroup.getTag();
            if (object instanceof SkuDetails) {
                SkuDetails skuDetails = (SkuDetails) object;
                String skuKey = skuDetails.getSku();
                if (!TextUtils.isEmpty(skuKey) && skuKey.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_MONTHLY_SAMSUNG_2020_599.ordinal()])) {
                    initMonthlyItemView(skuDetails, subItemViewGroup);
                } else if (!TextUtils.isEmpty(skuKey) && skuKey.equalsIgnoreCase(BaseActivity.SKUS[BaseActivity.SkuName.SKU_SUB_YEARLY_SAMSUNG_2020_6999.ordinal()])) {
                    initYearlyItemView(skuDetails, subItemViewGroup);
                }
                // Replaces the base selection listener attached in initFragment, so one tap passes
                // this row's SKU straight to the subscription listener.
                subItemViewGroup.setOnClickListener(view -> {
                    if (subscriptionClicksListener != null) {
                        subscriptionClicksListener.onContinueButtonClicked(skuDetails);
                    }
                });
            }
        }
    }

    @Override
    protected void initMonthlyItemView(SkuDetails skuDetails, RelativeLayout subItemViewGroup) {
        TextView monthlyPriceTextview = subItemViewGroup.findViewById(R.id.monthly_price_textview);
        TextView priceCodeTextView = subItemViewGroup.findViewById(R.id.monthly_price_code_textview);
        if (monthlyPriceTextview != null) {
            monthlyPriceTextview.setText(skuDetails.getPrice());
        }

        if (priceCodeTextView != null) {
            priceCodeTextView.setText(skuDetails.getPriceCurrencyCode() + "/mo");
        }
    }

    @Override
    protected void initYearlyItemView(SkuDetails skuDetails, RelativeLayout subItemViewGroup) {
        TextView yearlyPriceTextview = subItemViewGroup.findViewById(R.id.yearly_price_textview);
        TextView priceCodeTextView = subItemViewGroup.findViewById(R.id.yearly_price_code_textview);
        if (yearlyPriceTextview != null) {
            yearlyPriceTextview.setText(skuDetails.getPrice());
        }

        if (priceCodeTextView != null) {
            priceCodeTextView.setText(skuDetails.getPriceCurrencyCode() + "/yr");
        }
    }
}
