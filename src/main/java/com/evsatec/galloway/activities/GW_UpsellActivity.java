/*
 * Plugs this app's upsell screen into UpsellActivity by returning a new GW_UpsellFragment whenever
 * the base class asks for one.
 */
package com.evsatec.galloway.activities;

import com.lannorix.jillianmichaels.fragments.upsell.BaseUpsellFragment;
import com.lannorix.jillianmichaels.ultralitefoot.UpsellActivity;
import com.evsatec.galloway.fragments.GW_UpsellFragment;

public class GW_UpsellActivity extends UpsellActivity {
    @Override
    protected BaseUpsellFragment getUpsellFragment() {
        return new GW_UpsellFragment();
    }
}
