/*
 * Runs the upsell screen for a Yahoo/Verizon promotion that offers a quarterly and a yearly
 * product outside Asian locales. onSkuDetailsFetched places each fetched product into a row by
 * substring. A product whose ID contains "3month" goes into the monthly row; one containing
 * "12month" goes into the yearly row, which is then checked. initSubItemView then matches the tag
 * against exactly the two promotional IDs: it shows the quarterly price in the monthly row and the
 * yearly price in the yearly row, writing only the price and not the currency code.
 */
package com.lannorix.jillianmichaels.fragments.upsell;

import static com.lannorix.jillianmichaels.ultralitefoot.BaseActivity.SKUS;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.android.billingclient.api.SkuDetails;
import com.lannorix.jillianmichaels.customviews.CheckableRelativeLayout;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity.SkuName;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Upsell screen offering the Yahoo/Verizon promotional quarterly and yearly subscriptions
 */

public class UpsellFragmentYahooPromotional extends UpsellFragment {

    private static final String TAG = UpsellFragmentPromotional.class.getSimpleName();

    @Override
    protected int getLayoutResourceIdToInflate() {
        return R.layout.fragment_upsell_yahoo_verizon_promotional;
    }

    @Override
    protected void presentSubViews() {
    }

    @Override
    public void onSkuDetailsFetched(List<SkuDetails> skuDetailsList) {
        // The spinner is hidden before the null check, so it also disappears when the fetch
        // returns null or an empty list.
        progressSpinner.setVisibility(View.GONE);

        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails sku : skuDetailsList) {

                // This is a substring test, not an exact one. An ID containing "3month" is tagged
                // onto the monthly row even if it is not the quarterly promotional ID; in that
                // case initSubItemView attaches the listener but writes no price. IDs containing
                // neither substring are ignored.
                if (sku.getSku().contains("3month")) {
                    if (monthlySubRelativeLayout != null) {
                        monthlySubRelativeLayout.setTag(sku);
                        this.initSubItemView(monthlySubRelativeLayout, R.string.monthly, null, R.string.monthly_billed, -1, View.GONE);
                        // The continue skips the "12month" test. When monthlySubRelativeLayout is
                        // null, the same product still gets checked against "12month".
                        continue;
                    }
                }
                if(sku.getSku().contains("12month")) {
                    if (yearlySubRelativeLayout != null) {
                        yearlySubRelativeLayout.setTag(sku);
                        this.initSubItemView(yearlySubRelativeLayout, R.string.yearly, null, R.string.yearly_billed, -1, View.VISIBLE);
                        // The yearly row is preselected. If several fetched IDs contain "12month",
                        // the last one ends up as the tag.
                        yearlySubRelativeLayout.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    protected List<String> getSkuStrings() {
        List<String> skuList = new ArrayList<>();

         if(!UtillFunctions.isAsianLocale()) {
            skuList.add(SKUS[SkuName.SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999.ordinal()]);
            skuList.add(SKUS[SkuName.SKU_SUB_QUARTERLY_YAHOO_VERIZON_2020_1999.ordinal()]);
        } else {
            // Delegates to UpsellFragment, which for an Asian locale returns its own parent's
            // list.
            return super.getSkuStrings();
        }
        return skuList;

    }

    @Override
    protected void initSubItemView(CheckableRelativeLayout subRelativeLayout, @StringRes int title,
                                   String priceTxt, @StringRes int billedText, @DrawableRes int tagResId, int tagVisibility) {
        if (subRelativeLayout != null) {
            final Object obj = subRelativeLayout.getTag();

            if (obj instanceof SkuDetails) {
                SkuDetails sku = (SkuDetails) obj;
                final String skuName = sku.getSku();

                // the quarterly offer is shown in the monthly slot
                if (!TextUtils.isEmpty(skuName) && (skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_YAHOO_VERIZON_2020_1999.ordinal()]))) {
                    // Unlike UpsellFragment, this version does not call super and only knows these
                    // two IDs. Any other tagged product gets a click listener but no price.
                    initMonthlyItemView(sku, subRelativeLayout);
                }else if (!TextUtils.isEmpty(skuName) && (skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999.ordinal()]))) {
                    initYearlyItemView(sku, subRelativeLayout);
                }

                subRelativeLayout.setOnClickListener(v -> {
                    if (subscriptionClicksListener != null) {
                        subscriptionClicksListener.onContinueButtonClicked(sku);
                    }
                });
            }
        }

    }

    /**
     * Only the price text is written, so the currency code view keeps whatever the layout already
     * shows.
     */
    @Override
    protected void initMonthlyItemView(SkuDetails sku, RelativeLayout subRelativeLayout) {
        TextView priceTextView = subRelativeLayout.findViewById(R.id.monthly_price_textview);

        if(priceTextView != null) {
            priceTextView.setText(sku.getPrice());
        }

    }


    /**
     * Like the monthly override, this writes the yearly price only and leaves the currency code
     * view untouched.
     */
    @Override
    protected void initYearlyItemView(SkuDetails sku, RelativeLayout subRelativeLayout) {
        TextView priceTextView = subRelativeLayout.findViewById(R.id.yearly_price_textview);

        if(priceTextView != null) {
            priceTextView.setText(sku.getPrice());
        }

    }

}
