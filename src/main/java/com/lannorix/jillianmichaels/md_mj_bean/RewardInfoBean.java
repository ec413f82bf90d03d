/*
 * A promo bean extended with reward fields (coupon code, creation time, id, invite acceptance
 * date, invitee and user ids). Equality and hashing rest on id alone, so two instances with the
 * same id are equal however their other fields differ, and sets and map keys treat them as one
 * reward. Changing id after an instance is inserted into a hashed collection makes that entry
 * unreachable.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import java.util.Objects;

public class RewardInfoBean extends InvitePromoInfoBean {
    private String couponCode;
    private String createdAt;
    private int id;
    private String inviteAcceptedDate;
    private long inviteeUid;
    private long userId;

    /**
     * Using getClass() instead of instanceof means a subclass instance never equals a
     * RewardInfoBean with the same id. Two new instances both have id 0 and are therefore equal.
     */
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (this.id != ((RewardInfoBean) obj).id) {
            result = false;
        }
        return result;
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public int getId() {
        return this.id;
    }

    public String getInviteAcceptedDate() {
        return this.inviteAcceptedDate;
    }

    public long getInviteeUid() {
        return this.inviteeUid;
    }

    public long getUserId() {
        return this.userId;
    }

    /**
     * Hashes the boxed id through Objects.hash, which matches equals: equal ids give equal hashes.
     */
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.id)});
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInviteAcceptedDate(String inviteAcceptedDate) {
        this.inviteAcceptedDate = inviteAcceptedDate;
    }

    public void setInviteeUid(long inviteeUid) {
        this.inviteeUid = inviteeUid;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
