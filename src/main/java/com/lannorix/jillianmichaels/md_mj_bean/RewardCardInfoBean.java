/*
 * A card retyped to EARNED_REWARD whose promo data always lives in a RewardInfoBean.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class RewardCardInfoBean extends InviteOfferCardInfoBean {

    public RewardCardInfoBean() {
        setCellType(CellType.EARNED_REWARD);
    }

    /**
     * A null or plain promo bean is replaced by a new RewardInfoBean, which drops any values the
     * old bean held.
     */
    @Override
    public InvitePromoInfoBean getPromoInfoBean() {
        if (!(promoInfoBean instanceof RewardInfoBean)) {
            promoInfoBean = new RewardInfoBean();
        }

        return promoInfoBean;
    }
}
