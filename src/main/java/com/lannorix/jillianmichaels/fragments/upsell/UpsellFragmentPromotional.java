/*
 * Runs the upsell screen with a promotional layout. Outside Asian locales it offers a promotional
 * yearly product next to the standard monthly one. initSubItemView fills the yearly row only for
 * the promotional ID and then always passes the row to UpsellFragment's version, which matches the
 * ID against its own groups and handles the monthly product.
 */
package com.lannorix.jillianmichaels.fragments.upsell;

import static com.lannorix.jillianmichaels.ultralitefoot.BaseActivity.SKUS;

import android.text.TextUtils;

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
 * Upsell screen offering the promotional yearly subscription
 */

public class UpsellFragmentPromotional extends UpsellFragment {

    private static final String TAG = UpsellFragmentPromotional.class.getSimpleName();

    @Override
    protected int getLayoutResourceIdToInflate() {
        // Only the layout changes here; presentSubViews stays the empty version inherited from
        // UpsellFragment.
        return R.layout.fragment_upsell_promotional;
    }




    @Override
    protected List<String> getSkuStrings() {
        List<String> skuList = new ArrayList<>();

        if(!UtillFunctions.isAsianLocale()) {
            skuList.add(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()]);
            skuList.add(SKUS[SkuName.SKU_SUB_MONTHLY_1999.ordinal()]);
        } else {
            // Falls back to UpsellFragment's list, which in an Asian locale in turn falls back to
            // its own parent.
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

                 // The promotional yearly ID is not among UpsellFragment's yearly IDs, so only
                 // this branch fills its row. After this method returns, the super call sets an
                 // equivalent click listener on the same row again.
                 if (!TextUtils.isEmpty(skuName) && (skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()]))) {
                    initYearlyItemView(sku, subRelativeLayout);
                }

                subRelativeLayout.setOnClickListener(v -> {
                    if (subscriptionClicksListener != null) {
                        subscriptionClicksListener.onContinueButtonClicked(sku);
                    }
                });
            }
        }

        // default
        super.initSubItemView(subRelativeLayout, title, priceTxt, billedText, tagResId, tagVisibility);

    }


}
