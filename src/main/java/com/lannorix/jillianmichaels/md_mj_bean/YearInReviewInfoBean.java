/*
 * Year-in-review card that keeps two image references: one for the web view and one for sharing.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class YearInReviewInfoBean extends CardInfoBean {
    private String imgRef;
    private String shareableImgRef;

    public YearInReviewInfoBean() {
        setCellType(CellType.YEAR_IN_REVIEW);
    }

    /**
     * Returns whatever setWebViewImgRef stored, since both methods use the single imgRef field.
     */
    public String getFullYearInReviewBrowserURL() {
        return this.imgRef;
    }

    public String getShareableImgRef() {
        return this.shareableImgRef;
    }

    public void setShareableImgRef(String shareableImgRef) {
        this.shareableImgRef = shareableImgRef;
    }

    public void setWebViewImgRef(String imgRef) {
        this.imgRef = imgRef;
    }
}
