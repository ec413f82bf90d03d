/*
 * Shows an upsell screen that offers subscriptions and fills each subscription row with the price
 * and currency code of a billing SkuDetails stored as that row's view tag. getSkuStrings chooses
 * which product IDs to offer. Outside Asian locales these are a yearly and a monthly ID; in Asian
 * locales the parent's list is used instead. initSubItemView reads the tag, compares its product
 * ID case-insensitively with monthly, quarterly and yearly ID groups, and fills the matching row's
 * price views. It then forwards clicks on that row to subscriptionClicksListener. The tag must
 * therefore be set before initSubItemView is called.
 */
package com.lannorix.jillianmichaels.fragments.upsell;

import static com.lannorix.jillianmichaels.ultralitefoot.BaseActivity.SKUS;

import android.text.TextUtils;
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

public class UpsellFragment extends BaseUpsellFragment {

    private static final String TAG = UpsellFragment.class.getSimpleName();

    /**
     * Subclasses override this to supply their own layout, and they keep this class's row-filling
     * logic.
     */
    @Override
    protected int getLayoutResourceIdToInflate() {
        return R.layout.fragment_upsell;
    }



    @Override
    protected List<String> getSkuStrings() {
        // SKUS is indexed by SkuName ordinals, so the order of the SKUS array must follow the
        // declaration order of the enum.
        List<String> skuList = new ArrayList<>();

        if(!UtillFunctions.isAsianLocale()) {
            skuList.add(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()]);
            skuList.add(SKUS[SkuName.SKU_SUB_MONTHLY_1999.ordinal()]);
        } else {
            // Returns the parent's list, so the list built above is dropped for Asian locales.
            return super.getSkuStrings();
        }
        return skuList;

    }

    /**
     * This override has an empty body, so nothing is presented here for this screen.
     * UpsellFragmentPromotional inherits this empty version.
     */
    @Override
    protected void presentSubViews() {
    }

    @Override
    protected void initSubItemView(CheckableRelativeLayout subRelativeLayout, @StringRes int title,
                                   String priceTxt, @StringRes int billedText, @DrawableRes int tagResId, int tagVisibility) {
        if (subRelativeLayout != null) {
            // The row carries its SkuDetails as the view tag. A row without a SkuDetails tag,
            // including a null tag, fails the instanceof check and gets no text and no listener.
            final Object obj = subRelativeLayout.getTag();

            if (obj instanceof SkuDetails) {
                SkuDetails sku = (SkuDetails) obj;
                final String skuName = sku.getSku();

                // A name that is empty or matches no group skips all three branches but still gets
                // the click listener below. For example, the SKUS entry for SKU_SUB_MONTHLY_1999
                // fills the monthly views.
                if (!TextUtils.isEmpty(skuName) &&
                        (skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_1499.ordinal()]) ||
                                skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_2021_PRO_SUMMER_1199.ordinal()]) ||
                                skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_SA.ordinal()]) ||
                                skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_1999.ordinal()]))) {
                    initMonthlyItemView(sku, subRelativeLayout);
                } else if (!TextUtils.isEmpty(skuName) && (skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_3499.ordinal()]) ||
                                skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_SA.ordinal()]))) {
                    initQuaterlyItemView(sku, subRelativeLayout);
                } else if (!TextUtils.isEmpty(skuName) && (
                           skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()]) ||
                                   skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_SA.ordinal()])  ||
                                   skuName.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()]))) {
                    initYearlyItemView(sku, subRelativeLayout);
                }

                // The lambda captures this sku, so if the row is re-tagged later, this method must
                // be called again to update the listener. The call also replaces any earlier click
                // listener on the row.
                subRelativeLayout.setOnClickListener(v -> {
                    if (subscriptionClicksListener != null) {
                        subscriptionClicksListener.onContinueButtonClicked(sku);
                    }
                });
            }
        }
    }
    /**
     * Finds the views inside the given row, not in the whole fragment. The null checks let a row
     * layout leave out either view.
     */
    private void initQuaterlyItemView(SkuDetails sku, RelativeLayout subRelativeLayout) {
        TextView priceTextView = subRelativeLayout.findViewById(R.id.quarterly_price_textview);
        TextView priceCodeTextView = subRelativeLayout.findViewById(R.id.quarterly_price_code_textview);
        if(priceTextView != null) {
            priceTextView.setText(sku.getPrice());
        }

        if(priceCodeTextView != null) {
            priceCodeTextView.setText(sku.getPriceCurrencyCode());
        }

    }


    /**
     * Writes the formatted price and the currency code separately. UpsellFragmentYahooPromotional
     * overrides this to write only the price.
     */
    protected void initMonthlyItemView(SkuDetails sku, RelativeLayout subRelativeLayout) {
        TextView priceTextView = subRelativeLayout.findViewById(R.id.monthly_price_textview);
        TextView priceCodeTextView = subRelativeLayout.findViewById(R.id.monthly_price_code_textview);
        if(priceTextView != null) {
            priceTextView.setText(sku.getPrice());
        }

        if(priceCodeTextView != null) {
            priceCodeTextView.setText(sku.getPriceCurrencyCode());
        }

    }


    /**
     * Follows the same lookup pattern as the monthly row, using the yearly view IDs.
     */
    protected void initYearlyItemView(SkuDetails sku, RelativeLayout subRelativeLayout) {
        TextView priceTextView = subRelativeLayout.findViewById(R.id.yearly_price_textview);
        TextView priceCodeTextView = subRelativeLayout.findViewById(R.id.yearly_price_code_textview);

        if(priceTextView != null) {
            priceTextView.setText(sku.getPrice());
        }

        if(priceCodeTextView != null) {
            priceCodeTextView.setText(sku.getPriceCurrencyCode());
        }

    }

}
