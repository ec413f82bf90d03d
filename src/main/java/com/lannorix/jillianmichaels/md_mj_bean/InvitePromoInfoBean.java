/*
 * A plain container of promotion strings (texts, codes and image URLs) with no logic, used as the
 * nested bean behind the card's delegating accessors. Every field starts as null, and the setters
 * accept any value, including null or an empty string.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

public class InvitePromoInfoBean {
    private String description;
    private String largeLogoUrl;
    private String message;
    private String offerImageUrl;
    private String promoCode;
    private String promoImgBgUrl;
    private String promoName;
    /**
     * Stored exactly as given. Nothing here parses it or keeps it in step with the other fields,
     * so setting it does not change description, promoCode or the rest. The card class has no
     * delegate for it, so read it through getPromoInfoBean().getRawJson().
     */
    private String rawJson;
    private String rewardDescription;
    private String smallLogoUrl;

    public String getDescription() {
        return this.description;
    }

    public String getLargeLogoUrl() {
        return this.largeLogoUrl;
    }

    public String getMessage() {
        return this.message;
    }

    public String getOfferImageUrl() {
        return this.offerImageUrl;
    }

    public String getPromoCode() {
        return this.promoCode;
    }

    public String getPromoImgBgUrl() {
        return this.promoImgBgUrl;
    }

    public String getPromoName() {
        return this.promoName;
    }

    public String getRawJson() {
        return this.rawJson;
    }

    public String getRewardDescription() {
        return this.rewardDescription;
    }

    public String getSmallLogoUrl() {
        return this.smallLogoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLargeLogoUrl(String largeLogoUrl) {
        this.largeLogoUrl = largeLogoUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOfferImageUrl(String offerImageUrl) {
        this.offerImageUrl = offerImageUrl;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setPromoImgBgUrl(String promoImgBgUrl) {
        this.promoImgBgUrl = promoImgBgUrl;
    }

    public void setPromoName(String promoName) {
        this.promoName = promoName;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setRewardDescription(String rewardDescription) {
        this.rewardDescription = rewardDescription;
    }

    public void setSmallLogoUrl(String smallLogoUrl) {
        this.smallLogoUrl = smallLogoUrl;
    }
}
