/*
 * Holds one featured-events entry with a title, content, id, order and parent id, two flags, an
 * optional Banner, and a list of child entries of the same type. Since children are
 * FeaturedEventsBean too, entries nest into a tree of any depth, and hasMoreChildren and
 * hasBannerData let callers test for children or a banner before walking or drawing them. Beyond
 * those two tests the class is plain fields with getters and setters and no checks.
 */
package com.evsatec.galloway.beans;

import java.util.List;

public class FeaturedEventsBean
{
    private Banner banner;
    /**
     * The list is stored as given; parentId is a separate number that this class never checks
     * against the list, so the two can disagree if set inconsistently.
     */
    private List<FeaturedEventsBean> children;
    private String content;
    private long id;
    /**
     * Stored as given; nothing here sorts children by it.
     */
    private int order;
    private long parentId;
    private String title;
    private boolean active;
    private boolean collapsible;

    public Banner getBanner() {
        return banner;
    }

    public List<FeaturedEventsBean> getChildren() {
        return children;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public long getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only a null test; a Banner whose fields are all unset still counts as banner data.
     */
    public boolean hasBannerData() {
        return banner != null;
    }

    /**
     * A null list and an empty list both give false, so callers can use this before iterating
     * instead of checking for null themselves.
     */
    public boolean hasMoreChildren() {
        return children != null && !children.isEmpty();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setChildren(List<FeaturedEventsBean> children) {
        this.children = children;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Static, so a Banner can be created without an enclosing entry. It holds one banner's
     * category, image reference, link, rank, partner id and a countdown flag, again with plain
     * accessors and no checks.
     */
    public static class Banner
    {
        private String category;
        private boolean countdownBanner;
        private long id;
        private String imageRef;
        private String link;
        private long partnerId;
        private int rank;

        public String getCategory() {
            return category;
        }

        public long getId() {
            return id;
        }

        public String getImageRef() {
            return imageRef;
        }

        public String getLink() {
            return link;
        }

        public long getPartnerId() {
            return partnerId;
        }

        public int getRank() {
            return rank;
        }

        public boolean isCountdownBanner() {
            return countdownBanner;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCountdownBanner(boolean countdownBanner) {
            this.countdownBanner = countdownBanner;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setImageRef(String imageRef) {
            this.imageRef = imageRef;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPartnerId(long partnerId) {
            this.partnerId = partnerId;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }
    }
}
