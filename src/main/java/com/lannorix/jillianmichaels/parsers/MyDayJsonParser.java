/*
 * Turns a JSON array of My Day feed cards into CardInfoBean objects. parse walks the array and
 * hands each element to parseACard. parseACard reads cellType, chooses a card-specific parser for
 * cellData, then sets the event time, priority, wake-time offset and raw JSON on whatever bean
 * comes back. Many card parsers share parseActionableEntryCard to fill the optional data_task,
 * data_entry and interaction sub-objects, and invite and reward cards also go through
 * parsePromoInfo or parseRewardInfo. Parsing has side effects: workout records query the local
 * Routine table, and magic mile cards write their race type into UserPreferences.
 */
package com.lannorix.jillianmichaels.parsers;

import android.text.TextUtils;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.md_mj_bean.ActionableCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.AmpCardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CurrentProgressBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataEntryBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataTaskBean;
import com.lannorix.jillianmichaels.md_mj_bean.FitnessTestEntryCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.GreetingCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.InteractionBean;
import com.lannorix.jillianmichaels.md_mj_bean.InviteOfferCardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.InvitePromoInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.MagicMileBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealEntryRecordBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealTypeBean;
import com.lannorix.jillianmichaels.md_mj_bean.NYNY2019UpsellBean;
import com.lannorix.jillianmichaels.md_mj_bean.RecipeBean;
import com.lannorix.jillianmichaels.md_mj_bean.RewardCardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.RewardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.RoutineEndCardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.SelfieEntryCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.TipBean;
import com.lannorix.jillianmichaels.md_mj_bean.WeightEntryCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.WorkoutBean;
import com.lannorix.jillianmichaels.md_mj_bean.WorkoutRecordBean;
import com.lannorix.jillianmichaels.md_mj_bean.WorkoutScheduleEntryCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.YearInReviewInfoBean;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Routine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDayJsonParser {

    /**
     * Output pattern for the greeting card's today and birthday dates: full weekday, short month,
     * two-digit day, rendered in the device's default locale and time zone.
     */
    private static final String TODAY_DATE_FORMAT = "EEEE, MMM dd";
    /**
     * Key inside a data_task object whose value is compared against the same strings used as
     * cellType for the entry cards (WorkoutScheduleEntry, SelfieEntry, WeightEntry,
     * FitnessTestEntry).
     */
    private static final String DATA_ENTRY_TYPE = "data_entry_type";
    /**
     * The Constant TAG.
     */
    private static final String TAG = "MyDayJsonParser";

    /**
     * JSON key names follow. Names ending in _2 or _3 are alternate spellings of the same field
     * used by different nested objects. For example, meal records use camelCase such as createdAt
     * and imageRef, while recipes use created_at and image_ref.
     */
    private static final String MY_DAY_USER_INTERACTION_ID = "my_day_user_interactions_id";
    private static final String UUID = "uuid";
    private static final String DESC = "description";
    private static final String NOTIFICATION_UUID = "notification_uuid";
    private static final String CALENDAR_UUID = "calendar_uuid";
    private static final String UPDATED_AT = "updated_at";
    private static final String ROUTINE_ID = "routineId";
    private static final String DATA_ENTRY = "data_entry";
    private static final String WEATHER = "weather";
    private static final String OFFSET = "offset";
    private static final String CURRENT_PROGRESS_CARD = "currentProgress";
    private static final String MEAL_CARD = "meal";
    private static final String MEAL_RECORD_CARD = "mealRecord";
    private static final String GREETING_CARD = "greeting";
    private static final String DAY = "day";
    private static final String DURATION = "duration";
    private static final String COMPLETED = "completed";
    private static final String PRIORITY = "priority";
    private static final String WAKE_TIME_OFFSET = "wakeTimeOffset";
    private static final String INTERACTION = "interaction";
    private static final String MIN_SEC_OFFSET = "min_sec_offset";
    private static final String TIP = "tip";
    private static final String TIP_ID = "tip_id";
    private static final String CONSUMED_AT = "consumedAt";
    private static final String CREATED_AT = "created_at";
    /**
     * camelCase twin of CREATED_AT; only the meal record object reads this spelling.
     */
    private static final String CREATED_AT_2 = "createdAt";
    private static final String CELL_TYPE = "cellType";
    private static final String CELL_DATA = "cellData";
    private static final String POSSIBLE = "possible";
    private static final String LAST_PRESENTED = "last_presented";
    private static final String URL_SCHEME = "urlScheme";
    private static final String APP_NAME = "appName";
    private static final String LINKED_MEAL_TYPE_ID_2 = "linkedMealTypeId";
    private static final String MEAL_TYPE_ID = "meal_type_id";
    private static final String MEAL_TYPE_ID_2 = "mealTypeId";
    private static final String RECIPE_ID = "recipeId";
    private static final String CALORIES = "calories";
    private static final String EVENT_TIME = "eventTime";
    private static final String APP_BUNDLE_ID = "appBundleIdentifier";
    private static final String RANK = "rank";
    private static final String NAME = "name";
    private static final String RACE_TYPE = "raceType";
    private static final String ACTION_DATE = "action_date";
    private static final String RECORD_TYPE = "record_type";
    private static final String LIVE_DATE = "live_date";
    private static final String EXPIRATION_DATE = "expiration_date";
    private static final String BIRTHDAY = "birthday";
    private static final String TIP_TYPE = "tip_type";
    private static final String REPEAT_INTERVAL_DAYS = "repeat_interval_days";
    /**
     * Three image-reference spellings exist. imageRef is read from meal records, image_ref from
     * recipes, and img_ref from badges and the year-in-review card.
     */
    private static final String IMAGE_REF_2 = "imageRef";
    private static final String NUM_VIEWS = "num_views";
    private static final String TOP_LABEL = "topLabel";
    private static final String SHARABLE_IMAGE_REF = "shareable_img_ref";
    private static final String FIRST_NAME = "first_name";
    private static final String EXPIRES_HRS = "expires_hrs";
    private static final String LAST_OPENED = "last_opened";
    private static final String ROUTINE_NAME = "routineName";
    private static final String PROGRESS_BAR = "progressBar";
    private static final String NUM_OPENS = "num_opens";
    private static final String TODAY = "today";
    private static final String ID = "id";
    private static final String LAST_NAME = "last_name";
    private static final String PCT_DAILY_CALLS = "pct_daily_cals";
    private static final String SERVES = "serves";
    private static final String USER_ID = "user_id";
    private static final String BANNED = "banned";
    private static final String BOTTOM_LABEL = "bottomLabel";
    private static final String FAVORITE = "favorite";
    private static final String DATA_TASK = "data_task";
    private static final String INVITEE_UID = "invitee_uid";
    private static final String DATA_ENTRY_TASK_ID = "data_entry_task_id";
    private static final String DELETED = "deleted";

    /**
     * Keys read from a workout card's record object in parseWorkoutBean.
     */
    private static final String WORKOUT_TEMPLATE_ID = "workoutTemplateId";
    private static final String WORKOUT_TEMPLATE_TITLE = "workoutTemplateTitle";
    private static final String ROUTINE_THUMBNAIL = "routineThumbnail";
    private static final String TRAINER_ID = "trainer_id";

    private static final String SCHEDULE_DATE = "schedule_date";
    private static final String PROMO_CODE = "promo_code";
    private static final String EARNED_COUPON_CODE = "earned_coupon_code";

    /**
     * Image URL keys differ by object. promo_image_url and image_url are alternatives in
     * promo_info, while img_url belongs to the invite card's tip object.
     */
    private static final String PROMO_IMAGE_URL = "promo_image_url";
    private static final String IMAGE_URL = "img_url";
    private static final String IMAGE_URL_2 = "image_url";
    private static final String LARGE_LOGO_URL = "large_logo_url";
    private static final String SMALL_LOGO_URL = "small_logo_url";
    private static final String OFFER_IMAGE = "offer_image";
    private static final String PROMO_NAME = "promo_name";
    private static final String COUPON_CODE = "coupon_code";
    private static final String REWARD_DESCRIPTION = "reward_description";
    private static final String MESSAGE = "message";
    private static final String DETAIL_URL = "detail_url";
    private static final String LINKED_MEAL_TYPE_ID = "linked_meal_type_id";

    private static final String TITLE = "title";
    private static final String SHORT_DESC = "short_desc";
    private static final String LONG_DESC = "long_desc";
    private static final String DETAIL_URI = "detail_uri";
    private static final String SHORT_NAME = "short_name";
    private static final String BADGE_ROUTINE_NAME = "routine_name";
    private static final String IMAGE_REF = "image_ref";
    private static final String MIN_ANDROID_VERSION = "minimum_android_version";
    private static final String PREPARATION = "preparation";
    private static final String IMAGE_REF_3 = "img_ref";
    private static final String DEBUG = "debug";
    private static final String PROMO_INFO = "promo_info";
    private static final String RECORD = "record";
    private static final String RECIPE = "recipe";
    private static final String WEIGHT_DATA = "weight";
    private static final String MEAL_TYPE = "meal_type";
    private static final String WORKOUT_DATE = "workoutDate";
    private static final String RECORD_ID = "record_id";

    /**
     * cellType values that select a parser in parseACard, compared case-insensitively. Some
     * constants share a string with a key constant above, for example TIP_CARD and TIP are both
     * "tip", and TIP_CARD is also used as the nested tip key.
     */
    private static final String ROUTINE_END_CARD = "routineEnd";
    /**
     * Read from the top-level card object, not from cellData, because parseRoutineEndCard is given
     * the whole card.
     */
    private static final String ROUTINE_END_CARD_NAME = "name";
    private static final String ROUTINE_END_CARD_THUMBNAIL = "banner_ref";
    private static final String BADGE_CARD = "badge";
    private static final String WORKOUT_CARD = "workout";
    private static final String MAGIC_MILE_CARD = "magicMileBox";
    private static final String EARNED_REWARD = "earnedReward";
    private static final String INVITE_A_FRIEND = "inviteFriend";
    private static final String TIP_CARD = "tip";
    /**
     * These four values serve both as cellType values in parseACard and as data_entry_type values
     * in parseActionableEntryCard.
     */
    private static final String WORKOUT_SCHEDULE_ENTRY_CARD = "WorkoutScheduleEntry";
    private static final String SELFIE_ENTRY_CARD = "SelfieEntry";
    private static final String WEIGHT_ENTRY_CARD = "WeightEntry";
    private static final String FITNESS_TEST_ENTRY_CARD = "FitnessTestEntry";
    private static final String AMP_START_CARD = "ampStart";
    private static final String ACTIVITY_RINGS_CARD = "activityRings";
    private static final String NYNY_2019_UPSELL = "PlayNewYear2019Upsell";
    private static final String YEAR_IN_REVIEW = "YearInReview";

    /**
     * Reparses a server timestamp and reformats it. For example, "2019-01-05T07:30:00.000-0800"
     * with TODAY_DATE_FORMAT becomes "Saturday, Jan 05" in an English locale and a zone where that
     * instant falls on the 5th. A string not matching the input pattern throws ParseException to
     * the caller. Both formatters are created on each call, so no SimpleDateFormat instance is
     * shared between calls.
     */
    private String changeCardDateFormat(String cardDate, String outputFormat) throws ParseException {
        DateFormat inputForamat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz");
        DateFormat outputDateFormat = new SimpleDateFormat(outputFormat);
        Date input = inputForamat.parse(cardDate);
        return outputDateFormat.format(input);
    }

    /**
     * Looks up the routine by id in the local database and reports whether its group type name
     * equals "DVD Library", ignoring case. The result is false when no routine has that id, or
     * when the group type is still empty after one refresh. Each workout record parsed triggers
     * this lookup, so parsing a feed can touch the database once per workout card.
     */
    private boolean isDvdRoutine(int routineId) {

        boolean isDvd = false;
        Routine routineObject = DBSearchUtils.GetObjectWithID(Routine.class, routineId);
        if (null != routineObject) {
            String groupType = routineObject.getRoutineGroupTypeName();

            // the group type may not be loaded yet, so reload the routine once
            if (TextUtils.isEmpty(groupType)) {
                // Refresh reloads the row through the DAO so that getRoutineGroupTypeName can
                // return a value that was empty on the first read. It happens at most once per
                // call.
                ActiveRecordParentObject.getStaticDao(Routine.class).refresh(routineObject);
                groupType = routineObject.getRoutineGroupTypeName();
            }

            // The check is repeated because the refresh can still leave the group type empty, and
            // equalsIgnoreCase would fail on a null.
            if (!TextUtils.isEmpty(groupType)) {
                isDvd = groupType.equalsIgnoreCase("DVD Library");
            }
        }
        return isDvd;
    }

    /**
     * Fills the three optional nested objects shared by actionable cards: data_task, data_entry
     * and interaction. Each sub-bean is built and attached only when its key holds a non-empty
     * JSON object. When a key is missing, holds a non-object or holds {}, the card's existing
     * sub-bean is left as it was. The method writes into the bean passed in and returns nothing.
     */
    private void parseActionableEntryCard(JSONObject jsonObject, ActionableCellInfoBean cardInfoBean) {
        JSONObject dataTaskJsonObject = jsonObject.optJSONObject(DATA_TASK);
        if (dataTaskJsonObject != null && dataTaskJsonObject.length() > 0) {
            DataTaskBean dataTask = new DataTaskBean();
            dataTask.setCreatedAt(dataTaskJsonObject.optString(CREATED_AT));
            String dataEntryType = dataTaskJsonObject.optString(DATA_ENTRY_TYPE);
            // data_entry_type is matched case-insensitively. Any other value, including a missing
            // key read as "", leaves the data entry type unset on the DataTaskBean.
            if (dataEntryType.equalsIgnoreCase(WORKOUT_SCHEDULE_ENTRY_CARD)) {
                dataTask.setDataEntryType(DataTaskBean.DataEntryType.WORKOUT_SCHEDULE_ENTRY);
            } else if (dataEntryType.equalsIgnoreCase(SELFIE_ENTRY_CARD)) {
                dataTask.setDataEntryType(DataTaskBean.DataEntryType.SELFIE_ENTRY);
            } else if (dataEntryType.equalsIgnoreCase(WEIGHT_ENTRY_CARD)) {
                dataTask.setDataEntryType(DataTaskBean.DataEntryType.WEIGHT_ENTRY);
            } else if (dataEntryType.equalsIgnoreCase(FITNESS_TEST_ENTRY_CARD)) {
                dataTask.setDataEntryType(DataTaskBean.DataEntryType.FITNESS_TEST_ENTRY);
            }
            dataTask.setExpireHours(dataTaskJsonObject.optString(EXPIRES_HRS));
            dataTask.setId(dataTaskJsonObject.optInt(ID));
            dataTask.setName(dataTaskJsonObject.optString(NAME));
            dataTask.setRepeatIntervalDays(dataTaskJsonObject.optInt(REPEAT_INTERVAL_DAYS));
            dataTask.setUpdatedAt(dataTaskJsonObject.optString(UPDATED_AT));
            cardInfoBean.setDataTaskBean(dataTask);
        }
        JSONObject dataEntryJsonObject = jsonObject.optJSONObject(DATA_ENTRY);
        if (dataEntryJsonObject != null && dataEntryJsonObject.length() > 0) {
            DataEntryBean dataEntry = new DataEntryBean();
            dataEntry.setActionDate(dataEntryJsonObject.optString(ACTION_DATE));
            dataEntry.setCreatedAt(dataEntryJsonObject.optString(CREATED_AT));
            dataEntry.setDataEnryTaskId(dataEntryJsonObject.optInt(DATA_ENTRY_TASK_ID));
            dataEntry.setExpirationDate(dataEntryJsonObject.optString(EXPIRATION_DATE));
            // The entry id is read as a long, while the data_task and interaction ids are read as
            // ints. A data_entry id beyond int range survives here but would be cut if moved to
            // optInt.
            dataEntry.setId(dataEntryJsonObject.optLong(ID));
            dataEntry.setLiveDate(dataEntryJsonObject.optString(LIVE_DATE));
            dataEntry.setRecordId(dataEntryJsonObject.optString(RECORD_ID));
            dataEntry.setUpdatedAt(dataEntryJsonObject.optString(UPDATED_AT));
            dataEntry.setUserID(dataEntryJsonObject.optInt(USER_ID));
            dataEntry.setRecordType(dataEntryJsonObject.optString(RECORD_TYPE));
            cardInfoBean.setDataEntryBean(dataEntry);
        }
        JSONObject interactionJsonObject = jsonObject.optJSONObject(INTERACTION);
        if (interactionJsonObject != null && interactionJsonObject.length() > 0) {
            InteractionBean interaction = new InteractionBean();
            interaction.setCreatedAt(interactionJsonObject.optString(CREATED_AT));
            interaction.setExpirationDate(interactionJsonObject.optString(EXPIRATION_DATE));
            interaction.setId(interactionJsonObject.optInt(ID));
            interaction.setLastOpened(interactionJsonObject.optString(LAST_OPENED));
            interaction.setLastPresented(interactionJsonObject.optString(LAST_PRESENTED));
            interaction.setMyDayUserInteractionId(interactionJsonObject.optString(MY_DAY_USER_INTERACTION_ID));
            interaction.setNumOpens(interactionJsonObject.optInt(NUM_OPENS));
            interaction.setNumViews(interactionJsonObject.optInt(NUM_VIEWS));
            interaction.setTipId(interactionJsonObject.optInt(TIP_ID));
            interaction.setTipType(interactionJsonObject.optString(TIP_TYPE));
            interaction.setUpdatedAt(interactionJsonObject.optString(UPDATED_AT));
            interaction.setUserId(interactionJsonObject.optInt(USER_ID));
            cardInfoBean.setInteractionBean(interaction);
        }
    }

    /**
     * Copies promo_info fields onto the given bean and returns that same bean. A null or empty
     * promo object leaves it untouched.
     */
    private InvitePromoInfoBean parsePromoInfo(InvitePromoInfoBean inviteCard, JSONObject promoInfoObj) {
        if (null != promoInfoObj && promoInfoObj.length() > 0) {
            // promo_image_url wins when non-empty; otherwise image_url is used. For example,
            // {"promo_image_url":"","image_url":"b.png"} sets the background to "b.png", and if
            // both are missing it becomes "".
            String promoImageUrl = !TextUtils.isEmpty(promoInfoObj.optString(PROMO_IMAGE_URL)) ? promoInfoObj.optString(PROMO_IMAGE_URL) : promoInfoObj.optString(IMAGE_URL_2);
            inviteCard.setPromoName(promoInfoObj.optString(PROMO_NAME));
            inviteCard.setPromoCode(promoInfoObj.optString(PROMO_CODE));
            inviteCard.setDescription(promoInfoObj.optString(DESC));
            inviteCard.setPromoImgBgUrl(promoImageUrl);
            inviteCard.setLargeLogoUrl(promoInfoObj.optString(LARGE_LOGO_URL));
            inviteCard.setSmallLogoUrl(promoInfoObj.optString(SMALL_LOGO_URL));
            inviteCard.setOfferImageUrl(promoInfoObj.optString(OFFER_IMAGE));
            inviteCard.setRewardDescription(promoInfoObj.optString(REWARD_DESCRIPTION));
            inviteCard.setMessage(promoInfoObj.optString(MESSAGE));
            // The whole promo object is kept as a string alongside the parsed fields.
            inviteCard.setRawJson(promoInfoObj.toString());
        }
        return inviteCard;
    }

    /**
     * Reads the earned coupon code, id, user id, creation time and invitee id from the reward
     * card's top-level cellData, not from promo_info. It writes onto the given bean and returns
     * it. rewardInfoObj must be non-null; parseRewardCard checks this before calling.
     */
    private RewardInfoBean parseRewardInfo(RewardInfoBean rewardCard, JSONObject rewardInfoObj) {
        TextUtils.isEmpty(rewardCard.getPromoName());

        rewardCard.setCouponCode(rewardInfoObj.optString(EARNED_COUPON_CODE));
        rewardCard.setId(rewardInfoObj.optInt(ID));
        rewardCard.setUserId(rewardInfoObj.optLong(USER_ID));
        rewardCard.setCreatedAt(rewardInfoObj.optString(CREATED_AT));
        rewardCard.setInviteeUid(rewardInfoObj.optLong(INVITEE_UID));
        return rewardCard;
    }

    /**
     * Parses the year in review info.
     *
     * @param jsonObject the json object
     * @return the card info bean
     */
    private CardInfoBean parseYearInReviewInfoBean(JSONObject jsonObject) {
        // Reads only the two image references; a null object leaves both unset.
        YearInReviewInfoBean yearInReview = new YearInReviewInfoBean();

        if (null != jsonObject) {
            yearInReview.setWebViewImgRef(jsonObject.optString(IMAGE_REF_3));
            yearInReview.setShareableImgRef(jsonObject.optString(SHARABLE_IMAGE_REF));
        }

        // The result is never null, so parseACard always applies the common card fields to a
        // YearInReview card.
        return yearInReview;
    }

    /**
     * Returns null when the string is empty, the array has no elements or the text is not a valid
     * JSON array. Otherwise it returns a list holding one bean per element that parseACard could
     * turn into a card; elements it returns null for are skipped. If an element is not a JSON
     * object, getJSONObject throws and the loop stops, but the list was already created, so the
     * cards parsed before that element are still returned. For example, [card, 5, card] yields a
     * one-card list.
     */
    public List<CardInfoBean> parse(String jsonString) {
        List<CardInfoBean> list = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                if (jsonArray.length() > 0) {
                    list = new ArrayList<>();
                    CardInfoBean cardInfoBean;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        cardInfoBean = parseACard(jsonObject);
                        if (null != cardInfoBean) {
                            list.add(cardInfoBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Dispatches on cellType, ignoring case, and returns null when cellType is missing or empty,
     * or matches no known type. Most branches pass only the nested cellData object to the card
     * parser. cardJsonObject itself must not be null, since optString is called on it directly.
     */
    public CardInfoBean parseACard(JSONObject cardJsonObject) {
        CardInfoBean cardInfoBean = null;
        String cellType = cardJsonObject.optString(CELL_TYPE);
        JSONObject cellData = cardJsonObject.optJSONObject(CELL_DATA);
        if (!TextUtils.isEmpty(cellType)) {
            if (cellType.equalsIgnoreCase(GREETING_CARD)) {
                cardInfoBean = parseGreetingCard(cellData);
            } else if (cellType.equalsIgnoreCase(ROUTINE_END_CARD)) {
                // The routine end card reads its name and banner_ref from the outer card object,
                // so it receives cardJsonObject rather than cellData.
                cardInfoBean = parseRoutineEndCard(cardJsonObject);
            } else if (cellType.equalsIgnoreCase(MEAL_CARD) || cellType.equalsIgnoreCase(MEAL_RECORD_CARD)) {
                // Both "meal" and "mealRecord" cells produce a MealCellInfoBean from the same
                // parser.
                cardInfoBean = parseMealCard(cellData);
            } else if (cellType.equalsIgnoreCase(TIP_CARD)) {
                cardInfoBean = parseTipCard(cellData);
            } else if (cellType.equalsIgnoreCase(CURRENT_PROGRESS_CARD)) {
                cardInfoBean = parseCurrentProgressCard(cellData);
            } else if (cellType.equalsIgnoreCase(MAGIC_MILE_CARD)) {
                cardInfoBean = parseMagicMileCard(cellData);
            } else if (cellType.equalsIgnoreCase(INVITE_A_FRIEND)) {
                // A fresh bean is passed in and returned as-is, so invite and reward cards are
                // never null, even when cellData is missing.
                cardInfoBean = parseInviteOfferCard(new InviteOfferCardInfoBean(), cellData);
            } else if (cellType.equalsIgnoreCase(EARNED_REWARD)) {
                cardInfoBean = parseRewardCard(new RewardCardInfoBean(), cellData);
            } else if (cellType.equalsIgnoreCase(BADGE_CARD)) {
                cardInfoBean = parseBadgeCard(cellData);
            } else if (cellType.equalsIgnoreCase(WORKOUT_SCHEDULE_ENTRY_CARD)) {
                cardInfoBean = parseWorkoutScheduleEntryCard(cellData);
            } else if (cellType.equalsIgnoreCase(WORKOUT_CARD)) {
                cardInfoBean = parseWorkoutBean(cellData);
            } else if (cellType.equalsIgnoreCase(SELFIE_ENTRY_CARD)) {
                cardInfoBean = parseSelieEntryCard(cellData);
            } else if (cellType.equalsIgnoreCase(WEIGHT_ENTRY_CARD)) {
                cardInfoBean = parseWeightEntryCard(cellData);
            } else if (cellType.equalsIgnoreCase(FITNESS_TEST_ENTRY_CARD)) {
                cardInfoBean = parseFitnessEntryCard(cellData);
            } else if (cellType.equalsIgnoreCase(AMP_START_CARD)) {
                cardInfoBean = parseAmpCard(cellData);
            } else if (cellType.equalsIgnoreCase(ACTIVITY_RINGS_CARD)) {
                // activity rings cards produce no card
            } else if (cellType.equalsIgnoreCase(NYNY_2019_UPSELL)) {
                // The upsell bean is created even without cellData, so this cell type always
                // yields a card. The cast relies on NYNY2019UpsellBean being an
                // ActionableCellInfoBean.
                cardInfoBean = new NYNY2019UpsellBean();
                if (null != cellData) {
                    parseActionableEntryCard(cellData, (ActionableCellInfoBean) cardInfoBean);
                }
            } else if (cellType.equalsIgnoreCase(YEAR_IN_REVIEW)) {
                cardInfoBean = parseYearInReviewInfoBean(cellData);
            } else if (cellType.equalsIgnoreCase(WEATHER)) {
                // parseWeatherCard returns a new bean, so weather cells always yield a card and
                // get the common fields below.
                cardInfoBean = parseWeatherCard(cellData);
            }

            // Common card fields are applied only to a non-null bean. A card parser that returns
            // null, for example a greeting with no cellData, drops the card from the list built by
            // parse.
            if (cardInfoBean != null) {
                cardInfoBean.setEventTime(cardJsonObject.optString(EVENT_TIME));
                cardInfoBean.setPriority(cardJsonObject.optInt(PRIORITY));
                // The default is the bean's current value, so a wake-time offset set by the card
                // parser survives when the outer object has none. For example, a badge with
                // cellData wakeTimeOffset 30 and no outer key keeps 30, while an outer value of 45
                // replaces it.
                cardInfoBean.setWakeTimeOffset(cardJsonObject.optInt(WAKE_TIME_OFFSET, cardInfoBean.getWakeTimeOffset()));
                // Called only after event time, priority and wake-time offset have been assigned
                // from the JSON; moving it above those setters would run it before those values
                // are in place.
                cardInfoBean.setPositionInTheList();

                // The full card object, including cellType and cellData, is stored as a string on
                // the bean.
                cardInfoBean.setRawJson(cardJsonObject.toString());
            }

        }
        return cardInfoBean;
    }

    /**
     * Returns a new bean without reading cellData, so an ampStart cell always yields a card
     * carrying only the common fields set in parseACard.
     */
    public AmpCardInfoBean parseAmpCard(JSONObject cellData) {
        AmpCardInfoBean ampCardInfoBean = new AmpCardInfoBean();
        //TODO refactor, if we need Amp Card parsing
        return ampCardInfoBean;
    }

    /**
     * Unlike most card parsers here, a badge also returns null for an empty cellData object. A
     * cellType of "badge" with cellData {} therefore produces no card.
     */
    public BadgeCellInfoBean parseBadgeCard(JSONObject cellData) {
        BadgeCellInfoBean badgeCellInfoBean = null;
        if (null != cellData && cellData.length() > 0) {
            badgeCellInfoBean = new BadgeCellInfoBean();
            parseActionableEntryCard(cellData, badgeCellInfoBean);
            badgeCellInfoBean.setName(cellData.optString(NAME));
            badgeCellInfoBean.setRank(cellData.optInt(RANK));
            badgeCellInfoBean.setShortName(cellData.optString(SHORT_NAME));
            badgeCellInfoBean.setRoutineName(cellData.optString(BADGE_ROUTINE_NAME));
            badgeCellInfoBean.setDescription(cellData.optString(DESC));
            badgeCellInfoBean.setPossible(cellData.optInt(POSSIBLE));
            badgeCellInfoBean.setImgRef(cellData.optString(IMAGE_REF_3));
            // This value can still be replaced in parseACard when the outer card object carries
            // its own wakeTimeOffset.
            badgeCellInfoBean.setWakeTimeOffset(cellData.optInt(WAKE_TIME_OFFSET));

        }

        return badgeCellInfoBean;
    }

    /**
     * Returns null when cellData is missing; otherwise fills routine name, labels, routine id and
     * progress.
     */
    public CurrentProgressBean parseCurrentProgressCard(JSONObject cellData) {
        CurrentProgressBean currentProgressCard = null;
        if (null != cellData) {
            currentProgressCard = new CurrentProgressBean();
            currentProgressCard.setRoutineName(cellData.optString(ROUTINE_NAME));
            currentProgressCard.setTopLabel(cellData.optString(TOP_LABEL));
            currentProgressCard.setBottomLabel(cellData.optString(BOTTOM_LABEL));
            currentProgressCard.setRoutineId(cellData.optInt(ROUTINE_ID));
            // optDouble returns NaN when progressBar is missing or not numeric, so the progress
            // becomes NaN, not 0. A value of 0.75 becomes 0.75f.
            currentProgressCard.setProgress(((Double) cellData.optDouble(PROGRESS_BAR)).floatValue());
        }
        return currentProgressCard;
    }

    /**
     * Fitness test cards carry only the shared actionable sub-objects; null cellData yields no
     * card.
     */
    public FitnessTestEntryCellInfoBean parseFitnessEntryCard(JSONObject cellData) {
        FitnessTestEntryCellInfoBean fitnessTestEntryCellInfoBean = null;
        if (null != cellData) {
            fitnessTestEntryCellInfoBean = new FitnessTestEntryCellInfoBean();
            parseActionableEntryCard(cellData, fitnessTestEntryCellInfoBean);
        }
        return fitnessTestEntryCellInfoBean;
    }

    /**
     * Returns null without cellData. Names are copied as-is, while today and birthday are both
     * reformatted to the weekday pattern before being stored.
     */
    public GreetingCellInfoBean parseGreetingCard(JSONObject cellData) {
        GreetingCellInfoBean greetingCard = null;

        if (null != cellData) {
            greetingCard = new GreetingCellInfoBean();
            greetingCard.setFirstName(cellData.optString(FIRST_NAME));
            greetingCard.setLastName(cellData.optString(LAST_NAME));
            String todayDate = cellData.optString(TODAY);
            // One try block covers both dates. If today fails to parse, the birthday is never read
            // and stays unset, while the names already set are kept.
            try {
                if (!TextUtils.isEmpty(todayDate)) {
                    todayDate = changeCardDateFormat(todayDate, TODAY_DATE_FORMAT);
                    greetingCard.setToday(todayDate);
                }
                // Only month and day survive the reformat. For example, a birthday stored as
                // 1990-03-14 comes out as "Wednesday, Mar 14", where the weekday is the one of the
                // parsed date, not of the current year.
                String birthday = cellData
                        .optString(BIRTHDAY);
                if (!TextUtils.isEmpty(birthday)) {
                    birthday = changeCardDateFormat(birthday, TODAY_DATE_FORMAT);
                    greetingCard.setBirthday(birthday);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return greetingCard;
    }

    /**
     * Fills the given bean and returns it. With null or empty cellData nothing is read and the
     * bean comes back unchanged. The shared actionable sub-objects are parsed first, then the
     * nested tip object, then promo_info into the bean's own promo-info object.
     */
    public InviteOfferCardInfoBean parseInviteOfferCard(InviteOfferCardInfoBean inviteCard, JSONObject cellDataObj) {
        if (null != cellDataObj && cellDataObj.length() > 0) {
            parseActionableEntryCard(cellDataObj, inviteCard);

            JSONObject tipObject = cellDataObj.optJSONObject(TIP_CARD);
            if (tipObject != null && tipObject.length() > 0) {
                inviteCard.setCouponCode(tipObject.optString(COUPON_CODE));
                inviteCard.setCreatedAt(tipObject.optString(CREATED_AT));
                // Here data_entry_task_id is read as a string, while parseActionableEntryCard
                // reads the same key as an int.
                inviteCard.setDataEntryTaskId(tipObject.optString(DATA_ENTRY_TASK_ID));
                inviteCard.setDetailUrl(tipObject.optString(DETAIL_URL));
                inviteCard.setId(tipObject.optInt(ID));
                inviteCard.setImageUrl(tipObject.optString(IMAGE_URL));
                inviteCard.setLiveDate(tipObject.optString(LIVE_DATE));
                inviteCard.setLongDesc(tipObject.optString(LONG_DESC));
                inviteCard.setMinAndroidVersion(tipObject.optString(MIN_ANDROID_VERSION));
                inviteCard.setShortDesc(tipObject.optString(SHORT_DESC));
                inviteCard.setTitle(tipObject.optString(TITLE));
                inviteCard.setUpdatedAt(tipObject.optString(UPDATED_AT));
                inviteCard.setUserId(tipObject.optInt(USER_ID));
            }

            JSONObject promoInfoObject = cellDataObj.optJSONObject(PROMO_INFO);
            // getPromoInfoBean must return a non-null bean, because parsePromoInfo writes into it
            // directly. promo_info is optional; a null object is passed through and leaves the
            // promo bean unchanged.
            parsePromoInfo(inviteCard.getPromoInfoBean(), promoInfoObject);
        }
        return inviteCard;
    }

    /**
     * Besides building the card, this writes the race type into UserPreferences. Each magic mile
     * card parsed overwrites the stored value, with "" when raceType is missing.
     */
    public MagicMileBean parseMagicMileCard(JSONObject cellData) {
        MagicMileBean magicMileBean = null;
        if (null != cellData) {
            magicMileBean = new MagicMileBean();
            final String raceType = cellData.optString(RACE_TYPE);
            magicMileBean.setRaceType(raceType);
            UserPreferences.setRoutineRaceType(raceType);
        }
        return magicMileBean;
    }

    /**
     * Returns null without cellData. name, banned and favorite come from cellData itself. The
     * record, recipe and meal type sub-objects are each attached only when present and non-empty.
     */
    public MealCellInfoBean parseMealCard(JSONObject cellData) {
        MealCellInfoBean mealCellInfo = null;
        if (null != cellData) {
            mealCellInfo = new MealCellInfoBean();
            mealCellInfo.setName(cellData.optString(NAME));
            mealCellInfo.setBanned(cellData.optBoolean(BANNED));
            mealCellInfo.setFavorite(cellData.optBoolean(FAVORITE));

            parseActionableEntryCard(cellData, mealCellInfo);

            // The meal record uses camelCase keys (mealTypeId, imageRef, createdAt,
            // linkedMealTypeId), unlike the snake_case recipe and meal type objects below.
            JSONObject recordObject = cellData.optJSONObject(RECORD);
            if (null != recordObject && recordObject.length() > 0) {
                MealEntryRecordBean record = new MealEntryRecordBean();
                record.setId(recordObject.optInt(ID));
                record.setDescription(recordObject.optString(DESC));
                record.setCalories(recordObject.optInt(CALORIES));
                record.setRecipeId(recordObject.optInt(RECIPE_ID));
                record.setMealTypeId(recordObject.optInt(MEAL_TYPE_ID_2));
                record.setImageRef(recordObject.optString(IMAGE_REF_2));
                record.setConsumedAt(recordObject.optString(CONSUMED_AT));
                record.setCreatedAt(recordObject.optString(CREATED_AT_2));
                record.setUrlScheme(recordObject.optString(URL_SCHEME));
                record.setAppName(recordObject.optString(APP_NAME));
                record.setAppBundleIdentifier(recordObject.optString(APP_BUNDLE_ID));
                record.setUUID(recordObject.optString(UUID));
                record.setDeleted(recordObject.optBoolean(DELETED));
                record.setLinkedMealTypeId(recordObject.optInt(LINKED_MEAL_TYPE_ID_2));

                mealCellInfo.setRecordBean(record);
            }

            JSONObject recipeObject = cellData.optJSONObject(RECIPE);
            if (null != recipeObject && recipeObject.length() > 0) {
                RecipeBean recipe = new RecipeBean();
                recipe.setId(recipeObject.optInt(ID));
                recipe.setName(recipeObject.optString(NAME));
                recipe.setServes(recipeObject.optInt(SERVES));
                recipe.setCalories(recipeObject.optInt(CALORIES));
                recipe.setPreparation(recipeObject.optString(PREPARATION));
                recipe.setCreated(recipeObject.optString(CREATED_AT));
                recipe.setUpdated(recipeObject.optString(UPDATED_AT));
                recipe.setImageRef(recipeObject.optString(IMAGE_REF));
                recipe.setMealTypeId(recipeObject.optInt(MEAL_TYPE_ID));
                mealCellInfo.setRecipeBean(recipe);
            }
            JSONObject mealTypeObject = cellData.optJSONObject(MEAL_TYPE);
            if (null != mealTypeObject && mealTypeObject.length() > 0) {
                MealTypeBean mealType = new MealTypeBean();
                mealType.setId(mealTypeObject.optInt(ID));
                mealType.setName(mealTypeObject.optString(NAME));
                mealType.setCreatedAt(mealTypeObject.optString(CREATED_AT));
                mealType.setUpdatedAt(mealTypeObject.optString(UPDATED_AT));
                mealType.setLinkedMealTypeId(mealTypeObject.optInt(LINKED_MEAL_TYPE_ID));
                mealType.setOffset(mealTypeObject.optInt(OFFSET));
                // optLong truncates a fractional value toward zero, so pct_daily_cals 25.7 is
                // stored as 25.
                mealType.setPctDailyCals(mealTypeObject.optLong(PCT_DAILY_CALLS));

                mealCellInfo.setMealTypeBean(mealType);
            }
        }
        return mealCellInfo;
    }

    /**
     * Runs the invite parsing first, then reads the reward fields from the top-level cellData. The
     * reward fields are read even when cellData is an empty object, since only null is checked
     * here.
     */
    public RewardCardInfoBean parseRewardCard(RewardCardInfoBean rewardCard, JSONObject cellDataObj) {
        parseInviteOfferCard(rewardCard, cellDataObj);
        if (null != cellDataObj) {
            // Assumes a RewardCardInfoBean's promo-info object is a RewardInfoBean; any other type
            // makes this cast throw ClassCastException.
            parseRewardInfo((RewardInfoBean) rewardCard.getPromoInfoBean(), cellDataObj);
        }
        return rewardCard;
    }

    /**
     * Reads name and banner_ref from the whole card object. It returns null only when that object
     * is null, which cannot happen when called from parseACard.
     */
    public RoutineEndCardInfoBean parseRoutineEndCard(JSONObject cardObj) {
        RoutineEndCardInfoBean routineEndCard = null;
        if (null != cardObj) {
            routineEndCard = new RoutineEndCardInfoBean();
            routineEndCard.setWorkoutName(cardObj.optString(ROUTINE_END_CARD_NAME));
            routineEndCard.setThumbnailImage(cardObj.optString(ROUTINE_END_CARD_THUMBNAIL));
        }
        return routineEndCard;
    }

    /**
     * Selfie entry cards carry only the shared actionable sub-objects; null cellData yields no
     * card.
     */
    public SelfieEntryCellInfoBean parseSelieEntryCard(JSONObject cellData) {
        SelfieEntryCellInfoBean selfieEntryCellInfoBean = null;
        if (null != cellData) {
            selfieEntryCellInfoBean = new SelfieEntryCellInfoBean();
            parseActionableEntryCard(cellData, selfieEntryCellInfoBean);
        }
        return selfieEntryCellInfoBean;
    }

    /**
     * Returns null without tip data. The actionable sub-objects are read from the top level of the
     * tip info, and the tip's own text fields from its nested "tip" object.
     */
    public TipBean parseTipCard(JSONObject tipInfoObj) {
        TipBean tip = null;
        if (null != tipInfoObj) {
            tip = new TipBean();
            parseActionableEntryCard(tipInfoObj, tip);

            JSONObject tipObject = tipInfoObj.optJSONObject(TIP_CARD);
            if (tipObject != null && tipObject.length() > 0) {
                tip.setCreatedAt(tipObject.optString(CREATED_AT));
                tip.setDataEntryTaskID(tipObject.optString(DATA_ENTRY_TASK_ID));
                tip.setDebug(tipObject.optString(DEBUG));
                tip.setLongDes(tipObject.optString(LONG_DESC));
                tip.setMinSecOffset(tipObject.optInt(MIN_SEC_OFFSET));
                tip.setShortDes(tipObject.optString(SHORT_DESC));
                tip.setTitle(tipObject.optString(TITLE));
                tip.setTrainerID(tipObject.optInt(TRAINER_ID));
                tip.setUpdatedAt(tipObject.optString(UPDATED_AT));
                tip.setId(tipObject.optInt(ID));
                // minimum_android_version is read as an int here, while the invite card stores the
                // same key as a string. A non-numeric value such as "5.0" gives 0 here.
                tip.setMinimumAndroidVersion(tipObject.optInt(MIN_ANDROID_VERSION));
            }
        }
        return tip;
    }

    /**
     * Always returns a new bean without reading cellData, so weather cells are kept as cards with
     * only the common fields.
     */
    public WeatherCardInfoBean parseWeatherCard(JSONObject cellData) {
        //TODO refactor, if we need to parse Weather Car
        return new WeatherCardInfoBean();
    }

    /**
     * Weight entry cards carry only the shared actionable sub-objects; null cellData yields no
     * card.
     */
    public WeightEntryCellInfoBean parseWeightEntryCard(JSONObject cellData) {
        WeightEntryCellInfoBean weightEntryCellInfoBean = null;
        if (null != cellData) {
            weightEntryCellInfoBean = new WeightEntryCellInfoBean();
            parseActionableEntryCard(cellData, weightEntryCellInfoBean);
        }
        return weightEntryCellInfoBean;
    }

    /**
     * Returns null without cellData. The record sub-object is parsed only when present and
     * non-empty, and parsing it performs a database lookup through isDvdRoutine.
     */
    public WorkoutBean parseWorkoutBean(
            JSONObject cellData) {
        WorkoutBean workout = null;
        if (null != cellData) {
            workout = new WorkoutBean();
            parseActionableEntryCard(cellData, workout);

            JSONObject recordObject = cellData.optJSONObject(RECORD);
            if (null != recordObject && recordObject.length() > 0) {
                WorkoutRecordBean record = new WorkoutRecordBean();
                int routineId = recordObject.optInt(ROUTINE_ID);
                record.setRoutineId(routineId);
                // A missing routineId reads as 0 and is still looked up; the DVD flag is then
                // false unless a routine with id 0 exists and belongs to the DVD group.
                boolean isDvd = isDvdRoutine(routineId);
                record.setDVD(isDvd);
                // skip_preview defaults to false, so records without the key show the preview.
                boolean skipPreview = recordObject.optBoolean("skip_preview", false);
                record.setShouldSkipPreview(skipPreview);
                record.setDay(recordObject.optInt(DAY));
                record.setDuration(recordObject.optInt(DURATION));
                record.setCompleted(recordObject.optBoolean(COMPLETED));
                // An explicit default of 0 is given, so missing calories become 0.0 rather than
                // the NaN that optDouble returns without a fallback.
                record.setCalories(recordObject.optDouble(CALORIES, 0));
                record.setWorkoutDate(recordObject.optString(WORKOUT_DATE));
                record.setRoutineName(recordObject.optString(ROUTINE_NAME));
                record.setRoutineThumbnailImage(recordObject.optString(ROUTINE_THUMBNAIL));
                record.setWorkoutTemplateId(recordObject.optLong(WORKOUT_TEMPLATE_ID));
                record.setWorkoutTemplateTitle(recordObject.optString(WORKOUT_TEMPLATE_TITLE));
                record.setId(recordObject.optLong(ID));
                record.setScheduleDate(recordObject.optString(SCHEDULE_DATE));
                record.setCalendarUUID(recordObject.optString(CALENDAR_UUID));
                record.setNotificationUUID(recordObject.optString(NOTIFICATION_UUID));
                record.setCreatedAt(recordObject.optString(CREATED_AT));
                record.setUpdatedAt(recordObject.optString(UPDATED_AT));
                record.setRecordType(recordObject.optString(RECORD_TYPE));

                workout.setRecordBean(record);
            }
        }
        return workout;
    }

    /**
     * Workout schedule entry cards carry only the shared actionable sub-objects; null cellData
     * yields no card.
     */
    public WorkoutScheduleEntryCellInfoBean parseWorkoutScheduleEntryCard(JSONObject cellData) {
        WorkoutScheduleEntryCellInfoBean workoutScheduleEntryCellInfoBean = null;
        if (null != cellData) {
            workoutScheduleEntryCellInfoBean = new WorkoutScheduleEntryCellInfoBean();

            parseActionableEntryCard(cellData, workoutScheduleEntryCellInfoBean);
        }
        return workoutScheduleEntryCellInfoBean;
    }
}
