/*
 * Builds a tree of FeaturedEventsBean from JSON. parse reads the root title and its "children",
 * parseFeaturedBean walks each children array and recurses into nested ones, and parseBannerObj
 * turns a "banner" object into a Banner bean. Key names are public constants.
 */
package com.evsatec.galloway.parsers;

import com.evsatec.galloway.beans.FeaturedEventsBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedEventParser {

    public static final String COUNTDOWN_BANNER = "countdown_banner";
    public final static String ID = "id";
    public static final String PARENT_ID = "parent_id";
    public final static String TITLE = "title";
    public  final static String CONTENT = "content";
    public final static String CHILDREN = "children";
    public final static String LINK = "link";
    public final static String CATEGORY = "category";
    public final static String IMG_REF = "img_ref";
    public final static String RANK = "rank";
    public static final String BANNER = "banner";
    public final static String ACTIVE = "active";
    public final static String ORDER = "order";
    public final static String COLLAPSIBLE = "collapsible";

    public FeaturedEventParser(){

    }

    /**
     * Invalid JSON returns null; a root without a children array yields a bean holding only its
     * title.
     */
    public FeaturedEventsBean parse(final String rawJSON){
        FeaturedEventsBean bean = null;

        try {
            final JSONObject root = new JSONObject(rawJSON);
            bean = new FeaturedEventsBean();
            bean.setTitle(root.optString(TITLE));
            final JSONArray childrenJSON = root.optJSONArray(CHILDREN);
            if(childrenJSON != null){
                bean.setChildren(parseFeaturedBean(childrenJSON));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Null input gives null; the parent_id value is stored through setPartnerId.
     */
    public FeaturedEventsBean.Banner parseBannerObj(final JSONObject root){
        FeaturedEventsBean.Banner bean = null;
        if(root != null){
            bean = new FeaturedEventsBean.Banner();
            bean.setId(root.optLong(ID));
            bean.setPartnerId(root.optInt(PARENT_ID));
            bean.setImageRef(root.optString(IMG_REF));
            bean.setLink(root.optString(LINK));
            bean.setCategory(root.optString(CATEGORY));
            bean.setCountdownBanner(root.optBoolean(COUNTDOWN_BANNER));
            bean.setRank(root.optInt(RANK));
        }
        return bean;
    }

    /**
     * jsonArray must be non-null because length() is called directly; the callers check before
     * calling. An empty array gives null, while an array with no object entries gives an empty
     * list, e.g. [1,2] returns [].
     */
    public List<FeaturedEventsBean> parseFeaturedBean(final JSONArray jsonArray){
        List<FeaturedEventsBean> beanList = null;
        if(jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++) {
                if(beanList == null){
                    beanList = new ArrayList<>();
                }
                JSONObject root = jsonArray.optJSONObject(i);
                if(root != null){
                    FeaturedEventsBean bean = new FeaturedEventsBean();
                    bean.setId(root.optLong(ID));
                    bean.setTitle(root.optString(TITLE));
                    // isNull is true for both a missing key and JSON null, so either case leaves
                    // content null instead of a string from optString.
                    bean.setContent(root.isNull(CONTENT) ? null : root.optString(CONTENT));
                    bean.setCollapsible(root.optBoolean(COLLAPSIBLE));
                    bean.setActive(root.optBoolean(ACTIVE));
                    bean.setOrder(root.optInt(ORDER));
                    bean.setParentId(root.optInt(FeaturedEventParser.PARENT_ID));

                    JSONObject bannerObj = root.optJSONObject(BANNER);
                    JSONArray childrenArr = root.optJSONArray(CHILDREN);
                    // A banner takes precedence: when one is present the element's children are
                    // not read, so a node carries either a banner or children, not both.
                    if(bannerObj != null){
                        FeaturedEventsBean.Banner bannerBean = parseBannerObj(bannerObj);
                        if(bannerBean != null){
                            bean.setBanner(bannerBean);
                        }
                    }else if(childrenArr!=null && childrenArr.length()>0){
                        List<FeaturedEventsBean> childrenBeanList = parseFeaturedBean(childrenArr);
                        if(childrenBeanList != null && !childrenBeanList.isEmpty()){
                            bean.setChildren(childrenBeanList);
                        }
                    }
                    beanList.add(bean);
                }
            }
        }
        return beanList;
    }
}
