/*
 * Subscription offer screen that gives its two product ids to the inherited billing flow and lays
 * out the matching offer rows itself. getSkuStrings returns the ids. initSubItemView reads each
 * row's tag as SkuDetails, picks the monthly or yearly layout by comparing ids case-insensitively,
 * wires the purchase tap, and leaves any other row to the parent.
 */
package com.evsatec.galloway.fragments;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.lannorix.jillianmichaels.customviews.CheckableRelativeLayout;
import com.lannorix.jillianmichaels.fragments.upsell.UpsellFragment;

import java.util.ArrayList;
import java.util.List;

public class GW_UpsellFragment extends UpsellFragment
{
    /**
     * Positions must match the SkuName ordinals: the yearly id at index 0 and the monthly id at
     * index 1.
     */
    public static final String[] SKUS =
            {
                    "gway_12month_3999_7daytrial",
                    "gway_1month_399_7daytrial"
            };

    public enum SkuName
    {
        GWAY_SKU_SUB_YEARLY , GWAY_SKU_SUB_MONTHLY
    }

    @Override
    protected void initSubItemView(CheckableRelativeLayout itemview , int position ,
            String billCycle , int promoPriceId , int promoDurationId , int origPriceId)
    {
        if(itemview != null)
        {
            Object tag = itemview.getTag();
            // Rows without a SkuDetails tag are left untouched and are not passed to the parent
            // either.
            if(tag instanceof SkuDetails)
            {
                SkuDetails contributionSkuDetails = (SkuDetails) tag;
                String sku = contributionSkuDetails.getSku();
                if(!TextUtils.isEmpty(sku) && SKUS[SkuName.GWAY_SKU_SUB_MONTHLY.ordinal()].equalsIgnoreCase(sku))
                {
                    initMonthlyItemView(contributionSkuDetails , itemview);
                }
                else if(!TextUtils.isEmpty(sku) && SKUS[SkuName.GWAY_SKU_SUB_YEARLY.ordinal()].equalsIgnoreCase(sku))
                {
                    initYearlyItemView(contributionSkuDetails , itemview);
                }
                else
                {
                    // Unknown ids return here, so the parent's setup stays as it is and no
                    // purchase listener is added below.
                    super.initSubItemView(itemview , position , billCycle , promoPriceId , promoDurationId , origPriceId);
                    return;
                }

                // The listener is read at click time, so it may be set after the rows are built;
                // while it is null, a tap does nothing.
                itemview.setOnClickListener(v ->
                {
                    if(subscriptionClicksListener != null)
                        subscriptionClicksListener.onContinueButtonClicked(contributionSkuDetails);
                });
            }
        }
    }

    @Override
    protected List<String> getSkuStrings()
    {
        List<String> skuStringList = new ArrayList<>();
        // The yearly id is listed first, then the monthly one.
        skuStringList.add(SKUS[SkuName.GWAY_SKU_SUB_YEARLY.ordinal()]);
        skuStringList.add(SKUS[SkuName.GWAY_SKU_SUB_MONTHLY.ordinal()]);
        return skuStringList;
    }
}
