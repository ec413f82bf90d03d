/*
 * Reuses the promotional upsell behaviour unchanged, swapping in only the Mother's Day promo
 * layout for inflation.
 */
package com.lannorix.jillianmichaels.fragments.upsell;

import com.evsatec.galloway.R;

public class MotherDayUpsellPromoFragment extends UpsellFragmentPromotional {
    private static final String TAG = MotherDayUpsellPromoFragment.class.getSimpleName();

    @Override
    protected int getLayoutResourceIdToInflate() {
        return R.layout.frag_upsell_mother_day_promo;
    }
}
