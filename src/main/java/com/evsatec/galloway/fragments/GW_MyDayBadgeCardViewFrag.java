/*
 * Customises the My Day badge card with the bean's own name and description and the primary-dark
 * title colour. It also passes GONE as the visibility value and 200 for both the width and height
 * parameters, all read by MyDayBadgeCardViewFragment.
 */
package com.evsatec.galloway.fragments;

import android.view.View;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayBadgeCardViewFragment;
import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.evsatec.galloway.R;

public class GW_MyDayBadgeCardViewFrag extends MyDayBadgeCardViewFragment {

    /**
     * The card info is set before the instance is returned, so it is present before the fragment
     * is ever added.
     */
    public static GW_MyDayBadgeCardViewFrag getInstance(CardInfoBean cardInfo) {
        GW_MyDayBadgeCardViewFrag cardViewFragment = new GW_MyDayBadgeCardViewFrag();
        cardViewFragment.setCardInfo(cardInfo);
        return cardViewFragment;
    }

    protected String getDescription(BadgeCellInfoBean badgeCellInfoBean) {
        return badgeCellInfoBean.getDescription();
    }

    protected String getName(BadgeCellInfoBean badgeCellInfoBean) {
        return badgeCellInfoBean.getName();
    }

    protected int getTitleTextColor() {
        return R.color.colorPrimaryDark;
    }

    protected int getVisibility() {
        return View.GONE;
    }

    protected int getHeightParam() {
        return 200;
    }

    protected int getWidthParam() {
        return 200;
    }
}
