/*
 * Builds the My Day screen's card list from an API response and reports the user's card
 * interactions back to the server. getAllCardsToInflate parses the response into CardInfoBean
 * entries and maps each cell type to a card fragment. Workout and meal entries are grouped into
 * one collection card each, and these go after the individually built cards. The resulting list is
 * also kept in cardBaseFragmentList. On onStop, getInteractionsJson reads the interaction data
 * from that same list, and uploadInteractions sends it through UltralitefootAPIService. When the
 * service replies, InteractionUploadServerResponse marks those cards undirty. The API is called
 * when the activity is created and again on refreshData. The protected factory methods let
 * subclasses swap in their own cards; two of them return null, so by default those types add no
 * card.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.DataEntryCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.GreetingCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayAMPCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayBadgeCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayCardBaseFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.NyNyUpsellCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.TipCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WorkoutCardCollectionFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WorkoutCardViewFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.InteractionBean;
import com.lannorix.jillianmichaels.parsers.MyDayJsonParser;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDayFragment extends MyDayMyJourneyParentFragment {
    private static final String TAG = "MyDayFragment";

    /**
     * Set only by getAllCardsToInflate, and read by the interaction upload and its response
     * handler.
     */
    private List<CardBaseFragment> cardBaseFragmentList;


    /**
     * Collects the {@link InteractionBean} of every card fragment that is an instance of
     * {@link MyDayCardBaseFragment} and has interaction data to upload.
     * @return json object representation of the cards that the user viewed/interacted with on the screen,
     * or null if there is nothing to upload
     */
    private JSONObject getInteractionsJson() {
        // Produces {"interactions":[{"interaction_id", "last_opened", "last_presented",
        // "num_opens", "num_views"}, ...]} with one entry per MyDayCardBaseFragment whose bean is
        // non-null. It returns null when the list is null or empty, or when no card has a bean.
        // For example, with three cards where two are MyDayCardBaseFragment and only one of those
        // has a bean, the array holds one entry.
        JSONObject jsonObject = null;
        if(cardBaseFragmentList != null && cardBaseFragmentList.size() > 0) {
            JSONArray jsonArray = null;
            for(CardBaseFragment cardBaseFragment : cardBaseFragmentList) {
                if(cardBaseFragment instanceof MyDayCardBaseFragment) {
                    InteractionBean interactionBean = ((MyDayCardBaseFragment) cardBaseFragment).getInteractionBeanToUpload();
                    if(interactionBean != null) {
                        JSONObject interactionObj = new JSONObject();
                        // A JSONException here drops only this card's entry; the loop goes on with
                        // the next card.
                        try {
                            interactionObj.put("interaction_id", interactionBean.getId());
                            interactionObj.put("last_opened", interactionBean.getLastOpened());
                            interactionObj.put("last_presented", interactionBean.getLastPresented());
                            interactionObj.put("num_opens", interactionBean.getNumOpens());
                            interactionObj.put("num_views", interactionBean.getNumViews());
                            if(jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                            jsonArray.put(interactionObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if(jsonArray != null) {
                try {
                    jsonObject = new JSONObject();
                    jsonObject.putOpt("interactions", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    private void uploadInteractions(String jsonArray) {
        // An empty or null string starts no service call.
        if (!TextUtils.isEmpty(jsonArray)) {
            Intent intent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_INTERACTIONS,
                    new InteractionUploadServerResponse(), true, true);
            // The JSON travels to the service as the json_data string extra.
            intent.putExtra("json_data", jsonArray);
            getActivity().startService(intent);
        }
    }

    private class InteractionUploadServerResponse implements MyDayMyJourneyParentFragment.OnServerResponseReceiver {

        @Override
        public void onServerResponseReceived(int responseType, WebApiResponse webApiResponse) {
            // Reads cardBaseFragmentList when the response arrives, not when the upload started.
            // It undirties every MyDay card whatever responseType or webApiResponse hold.
            if(cardBaseFragmentList != null && cardBaseFragmentList.size() > 0) {
                for(CardBaseFragment cardBaseFragment : cardBaseFragmentList) {
                    if(cardBaseFragment instanceof MyDayCardBaseFragment) {
                        ((MyDayCardBaseFragment) cardBaseFragment).undirty();
                    }
                }
            }

        }
    }

    @Override
    protected List<CardBaseFragment> getAllCardsToInflate(String webApiResponseString) {
        // The local list and the field are the same object, so every card added below is also what
        // the later interaction upload and undirty steps see.
        List<CardBaseFragment> cardFragmentsToInflate = cardBaseFragmentList = new ArrayList<>();
        // Reset on each call, so entries from an earlier response do not carry over.
        dataTaskCardInfoBeanList = new ArrayList<>();
        List<CardInfoBean> allCards = new MyDayJsonParser().parse(webApiResponseString);
        List<CardInfoBean> mealCardCollectionList = new ArrayList<>();
        List<CardInfoBean> workoutCardCollectionList = new ArrayList<>();
        CardBaseFragment cardBaseFragment = null;
        if(allCards != null && allCards.size() > 0) {
            for(CardInfoBean cardInfoBean : allCards) {
                // The reset is needed because several cases leave the variable unset; without it,
                // the previous iteration's card would be added a second time.
                cardBaseFragment = null;
                CardInfoBean.CellType cellType = cardInfoBean.getCellType();
                switch(cellType) {
                    case GREETING:
                        cardBaseFragment = initGreetingCard(cardInfoBean);
                        break;
                    case INVITE_A_FRIEND:
                    case EARNED_REWARD:
                        // Invite and reward cards are built only when isFromUSA holds; otherwise
                        // the entry adds no card.
                        if(UtillFunctions.isFromUSA()) {
                            if(cellType.equals(CardInfoBean.CellType.INVITE_A_FRIEND)){
                                cardBaseFragment = getInviteOfferCardFrag(cardInfoBean);

                            }else {
                                cardBaseFragment = getRewardEarnedCardFrag(cardInfoBean);

                            }
                        }
                        break;
                    case WORKOUT:
                    case ROUTINE_END_CARD:
                        // Workout and routine-end entries are only collected here and become a
                        // single collection card after the loop.
                        workoutCardCollectionList.add(cardInfoBean);
                        break;
                    case MEAL:
                        mealCardCollectionList.add(cardInfoBean);
                        break;
                    case BADGE:
                        cardBaseFragment = getBadgeFragment(cardInfoBean);
                        break;
                    case WORKOUT_SCHEDULE_TASK_CARD:
                        cardBaseFragment = DataEntryCardViewFragment.getInstance(cardInfoBean);
                        break;
                    case WEIGHT_ENTRY_TASK_CARD:
                    case SELFIE_ENTRY_TASK_CARD:
                        // Weight and selfie entries create no card in this method; they only go
                        // into dataTaskCardInfoBeanList.
                        dataTaskCardInfoBeanList.add(cardInfoBean);
                        break;
                    case AMP:
                        // In case the user has already gone through the AMP on boarding flow, don't show the
                        // AMP card.
                        if(!UserPreferences.userCompletedAMPOnboarding()) {
                            cardBaseFragment = MyDayAMPCardViewFragment.getInstance(cardInfoBean);
                        }
                        break;
                    case TIP:
                        cardBaseFragment = getTipFragment(cardInfoBean);
                        break;
                    case NYNY_2019_UPSELL:
                        cardBaseFragment = NyNyUpsellCardViewFragment.getInstance(cardInfoBean);
                        break;
                    case YEAR_IN_REVIEW:
                        cardBaseFragment = getYearInReviewCardFrag();
                        break;
                    default:
                        // Any other cell type goes through inflateCardForType, which returns null
                        // here, so these types add no card unless a subclass overrides it.
                        cardBaseFragment = inflateCardForType(cardInfoBean);
                        break;
                }
                if(cardBaseFragment != null) {
                    cardFragmentsToInflate.add(cardBaseFragment);
                }
            }

            // The collection cards go after all the individual cards. For example, GREETING, MEAL,
            // WORKOUT, TIP, MEAL yields greeting, tip, a workout collection of one and a meal
            // container of two.
            if(workoutCardCollectionList.size() > 0) {
                cardBaseFragment = getWorkoutCardCollectionFrag(workoutCardCollectionList);
                cardFragmentsToInflate.add(cardBaseFragment);

            }
            if(mealCardCollectionList.size() > 0) {
                cardBaseFragment = new MealCardContainerFragment(mealCardCollectionList);
                cardFragmentsToInflate.add(cardBaseFragment);
            }
        }
        return cardFragmentsToInflate;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // null is passed both here and in refreshData.
        hitMyDayApi(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        GenericParentActivity activity = this.activity;
        if(activity != null) {
            activity.setToolBarTitle(getString(R.string.my_day_title));
        }
    }


    @Override
    public void refreshData() {
        hitMyDayApi(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Upload the interaction data here.
        JSONObject interactionsJson = getInteractionsJson();
        // The upload runs only when at least one card had interaction data, since
        // getInteractionsJson returns null otherwise.
        if(interactionsJson != null && interactionsJson.length() > 0) {
            String jsonDataToUpload = interactionsJson.toString();
            StringBuilder logbuilder = new StringBuilder();
            logbuilder.append("jsonDataToUpload for interactions: ").append(jsonDataToUpload);
            uploadInteractions(jsonDataToUpload);
        }
    }

    protected WorkoutCardViewFragment getWorkoutCardViewFragment(CardInfoBean cardInfoBean) {
        return WorkoutCardViewFragment.getInstance(cardInfoBean, WorkoutCardViewFragment.class);
    }

    protected CardBaseFragment getRewardEarnedCardFrag(CardInfoBean cardInfoBean){
        return RewardEarnedCardFragment.getInstance(cardInfoBean);
    }

    protected CardBaseFragment getTipFragment(CardInfoBean cardInfoBean) {
        return TipCardViewFragment.getInstance(cardInfoBean);
    }

    protected CardBaseFragment getInviteOfferCardFrag(CardInfoBean cardInfoBean){
        return InviteOfferCardFragment.getInstance(cardInfoBean);
    }

    protected CardBaseFragment getWorkoutCardCollectionFrag(List<CardInfoBean> cardInfoBeanList) {
        return new WorkoutCardCollectionFragment(cardInfoBeanList);
    }
    /**
     * Returns null by default, so YEAR_IN_REVIEW entries add no card unless a subclass overrides
     * this method.
     */
    protected CardBaseFragment getYearInReviewCardFrag(){
        return null;
    }
    protected CardBaseFragment getBadgeFragment(CardInfoBean cardInfoBean) {
        return MyDayBadgeCardViewFragment.getInstance(cardInfoBean);
    }

    protected CardBaseFragment initGreetingCard(CardInfoBean cardInfoBean) {
        return GreetingCardViewFragment.getInstance(cardInfoBean);
    }

    protected CardBaseFragment inflateCardForType(CardInfoBean cardInfoBean) {
        return null;
    }
}
