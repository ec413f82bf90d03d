/*
 * A card that combines its own flat fields (codes, URLs, descriptions, ids) with a nested
 * InvitePromoInfoBean, and tags itself INVITE_A_FRIEND when constructed. The promo getters and
 * setters hold no data of their own. Each one goes through getPromoInfoBean(), which creates the
 * nested bean on first use, so callers can set promo values without building that bean first.
 * Every delegating accessor calls the method, not the field, so a subclass that overrides
 * getPromoInfoBean() decides where promo values land.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class InviteOfferCardInfoBean extends ActionableCellInfoBean {
    /**
     * This coupon code is stored on the card itself and is separate from the promo code that
     * setPromoCode writes into the nested bean.
     */
    private String couponCode;
    private String createdAt;
    private String dataEntryTaskId;
    private String detailUrl;
    private int id;
    private String imageUrl;
    private String liveDate;
    private String longDesc;
    /**
     * Kept as a String, so comparing it with the running platform version requires parsing it
     * first.
     */
    private String minAndroidVersion;
    /**
     * Protected and filled lazily: it stays null until getPromoInfoBean() runs, so read it through
     * that method rather than directly.
     */
    protected InvitePromoInfoBean promoInfoBean;
    private String shortDesc;
    private String title;
    private String updatedAt;
    private int userId;

    /**
     * The cell type is set in the constructor. A subclass constructor runs after this one and can
     * overwrite it, as RewardCardInfoBean does with EARNED_REWARD.
     */
    public InviteOfferCardInfoBean() {
        setCellType(CardInfoBean.CellType.INVITE_A_FRIEND);
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDataEntryTaskId() {
        return this.dataEntryTaskId;
    }

    /**
     * Even a getter creates the nested bean when it is absent. Reading the description on a new
     * card returns null but leaves an empty InvitePromoInfoBean in place.
     */
    public String getDescription() {
        return getPromoInfoBean().getDescription();
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    public int getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLargeLogoUrl() {
        return getPromoInfoBean().getLargeLogoUrl();
    }

    public String getLiveDate() {
        return this.liveDate;
    }

    public String getLongDesc() {
        return this.longDesc;
    }

    public String getMessage() {
        return getPromoInfoBean().getMessage();
    }

    public String getMinAndroidVersion() {
        return this.minAndroidVersion;
    }

    /**
     * The names differ from the nested fields: offer image maps to offerImageUrl, and promo image
     * URL below maps to promoImgBgUrl.
     */
    public String getOfferImage() {
        return getPromoInfoBean().getOfferImageUrl();
    }

    public String getPromoCode() {
        return getPromoInfoBean().getPromoCode();
    }

    public String getPromoImgUrl() {
        return getPromoInfoBean().getPromoImgBgUrl();
    }

    /**
     * Because of the lazy creation, the result is never null, and repeated calls return the same
     * instance until a subclass replaces it.
     */
    public InvitePromoInfoBean getPromoInfoBean() {
        if (this.promoInfoBean == null) {
            this.promoInfoBean = new InvitePromoInfoBean();
        }
        return this.promoInfoBean;
    }

    public String getPromoName() {
        return getPromoInfoBean().getPromoName();
    }

    public String getRewardDescription() {
        return getPromoInfoBean().getRewardDescription();
    }

    public String getShortDesc() {
        return this.shortDesc;
    }

    public String getSmallLogoUrl() {
        return getPromoInfoBean().getSmallLogoUrl();
    }

    public String getTitle() {
        return this.title;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDataEntryTaskId(String dataEntryTaskId) {
        this.dataEntryTaskId = dataEntryTaskId;
    }

    public void setDescription(String description) {
        getPromoInfoBean().setDescription(description);
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLargeLogoUrl(String largeLogoUrl) {
        getPromoInfoBean().setLargeLogoUrl(largeLogoUrl);
    }

    public void setLiveDate(String liveDate) {
        this.liveDate = liveDate;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public void setMinAndroidVersion(String minAndroidVersion) {
        this.minAndroidVersion = minAndroidVersion;
    }

    public void setOfferImage(String offerImage) {
        getPromoInfoBean().setOfferImageUrl(offerImage);
    }

    public void setPromoCode(String promoCode) {
        getPromoInfoBean().setPromoCode(promoCode);
    }

    public void setPromoImgUrl(String promoImgUrl) {
        getPromoInfoBean().setPromoImgBgUrl(promoImgUrl);
    }

    public void setPromoName(String promoName) {
        getPromoInfoBean().setPromoName(promoName);
    }

    public void setRewardDescription(String rewardDescription) {
        getPromoInfoBean().setRewardDescription(rewardDescription);
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setSmallLogoUrl(String smallLogoUrl) {
        getPromoInfoBean().setSmallLogoUrl(smallLogoUrl);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
