/*
 * A card with no fields whose only behavior is tagging itself NYNY_2019_UPSELL at construction.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class NYNY2019UpsellBean extends ActionableCellInfoBean {
    public NYNY2019UpsellBean() {
        setCellType(CardInfoBean.CellType.NYNY_2019_UPSELL);
    }
}
