/*
 * Converts reward JSON into a list of RewardInfoBean. parse accepts either an "earned_rewards"
 * array or a single "earned_reward" object, and uses the array only when it is non-empty. Each
 * object goes through parseCard, which copies the string and id fields, keeps the raw JSON, and
 * rewrites created_at into a display date.
 */
package com.lannorix.jillianmichaels.parsers;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.md_mj_bean.RewardInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardInfoListParser {
    private static final String DESCRIPTION = "description";
    private static final String IMAGE_URL = "image_url";
    private static final String REWARD_DESCRIPTION = "reward_description";
    private static final String SMALL_LOGO_URL = "small_logo_url";
    private static final String LARGE_LOGO_URL = "large_logo_url";
    private static final String REWARD_EARNED_CARD = "earned_reward";
    private static final String CREATED_AT = "created_at";
    private static final String REWARD_EARNED_CARDS = "earned_rewards";
    private static final String EARNED_REWARD_COUPON_CODE = "earned_coupon_code";
    private static final String PROMO_NAME = "promo_name";
    private static final String PROMO_CODE = "promo_code";
    private static final String USER_ID = "user_id";
    /**
     * Output pattern: abbreviated month name, day without a leading zero, then four-digit year.
     */
    private static final String TODAY_DATE_FORMAT = "MMM d, yyyy";
    private static final String OFFER_IMAGE = "offer_image";

    /**
     * Parses with a fixed pattern of date, time with milliseconds and a general time-zone name.
     * Both formatters use the default locale and time zone, so the printed day can differ from the
     * day in the source zone. Text that does not match, including "", throws ParseException.
     */
    private String changeCardDateFormat(String originalFormat, String finalFormat) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz");
        Date date = formatter.parse(originalFormat);
        SimpleDateFormat outputFormat = new SimpleDateFormat(finalFormat);
        return outputFormat.format(date);
    }

    /**
     * Expects a well formed JSON String without any extra wrapper on it. Returns a List<RewardInfoBean>,
     * or null if no reward was found.
     *
     * @param jsonString the rewards JSON
     * @return the parsed rewards, or null
     */
    public List<RewardInfoBean> parse(String jsonString) {
        // Stays null for an empty string, malformed JSON, or when neither key yields content. If
        // getJSONObject throws partway through the array, the cards already added are still
        // returned.
        List<RewardInfoBean> cardList = null;
        if (!TextUtils.isEmpty(jsonString)) {

            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                JSONArray array = jsonObject.optJSONArray(REWARD_EARNED_CARDS);
                // An empty "earned_rewards" array falls through to the single-object branch.
                if (array != null && array.length() > 0) {
                    cardList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        RewardInfoBean card = parseCard(array.getJSONObject(i));
                        if (card != null) {
                            cardList.add(card);
                        }
                    }
                } else {
                    JSONObject json = jsonObject.optJSONObject(REWARD_EARNED_CARD);
                    // An empty object produces no card, so the result stays null instead of
                    // holding a blank card.
                    if (json != null && json.length() > 0) {
                        cardList = new ArrayList<>();
                        RewardInfoBean card = parseCard(json);
                        if (card != null) {
                            cardList.add(card);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cardList;
    }

    /**
     * Returns null only for null input; absent fields become "" or 0 rather than failing.
     */
    public RewardInfoBean parseCard(JSONObject jsonObject) {
        RewardInfoBean card = null;
        if (jsonObject != null) {
            card = new RewardInfoBean();
            card.setUserId(jsonObject.optInt(USER_ID));
            card.setCouponCode(jsonObject.optString(EARNED_REWARD_COUPON_CODE));
            card.setPromoCode(jsonObject.optString(PROMO_CODE));
            card.setSmallLogoUrl(jsonObject.optString(SMALL_LOGO_URL));
            card.setDescription(jsonObject.optString(DESCRIPTION));
            card.setPromoImgBgUrl(jsonObject.optString(IMAGE_URL));
            card.setOfferImageUrl(jsonObject.optString(OFFER_IMAGE));
            card.setRewardDescription(jsonObject.optString(REWARD_DESCRIPTION));
            card.setLargeLogoUrl(jsonObject.optString(LARGE_LOGO_URL));
            card.setPromoName(jsonObject.optString(PROMO_NAME));
            card.setRawJson(jsonObject.toString());
            try {
                // A missing or unmatched created_at makes the conversion throw; the exception is
                // printed, the accepted date is left unset, and the card is still returned.
                card.setInviteAcceptedDate(changeCardDateFormat(jsonObject.optString(CREATED_AT), TODAY_DATE_FORMAT));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return card;
    }
}
