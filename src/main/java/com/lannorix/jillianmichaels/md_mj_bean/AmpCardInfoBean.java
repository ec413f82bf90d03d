/*
 * Tip card whose constructor tags it with the AMP cell type.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class AmpCardInfoBean extends TipBean {
    private String detailUrl;

    public AmpCardInfoBean() {
        setCellType(CellType.AMP);
    }
}
