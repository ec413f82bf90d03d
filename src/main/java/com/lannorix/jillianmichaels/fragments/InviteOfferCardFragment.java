/*
 * Presents a refer-a-friend card in the My Day list. The card info comes in through getInstance
 * or, after recreation, from raw JSON kept in the saved state and parsed again. init builds a
 * description with the reward phrase and the promo name styled in black. Tapping the card opens
 * InviterBottomDialogFragment, and tapping close hides the card and increments its open count.
 */
package com.lannorix.jillianmichaels.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayCardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.InviteOfferCardInfoBean;
import com.lannorix.jillianmichaels.parsers.MyDayJsonParser;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteOfferCardFragment extends MyDayCardBaseFragment {

    /**
     * This is the bundle key under which the card's raw JSON survives recreation.
     */
    private final static String EXTRA_RAW_JSON = "extra_raw_json";
    private CardView referAFriendCardView;
    private InviterBottomDialogFragment inviteeScreenDialog;
    private ImageView cancelBtn;

    public static InviteOfferCardFragment getInstance(CardInfoBean cardInfoBean) {
        InviteOfferCardFragment inviteOfferCardFragment = new InviteOfferCardFragment();
        inviteOfferCardFragment.setCardInfo(cardInfoBean);
        return inviteOfferCardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_a_friend_card, container, false);
    }

    private void openBottomSheet() {
        referAFriendCardView.setVisibility(View.GONE);
        incrementNoOfOpens();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cardInfoBean != null) {
            outState.putString(EXTRA_RAW_JSON, cardInfoBean.getRawJson());
        }
    }

    /**
     * An empty or missing string leaves cardInfoBean null, and a malformed string is only logged.
     * In either case init then skips all of its setup.
     */
    private void restoreCardInfo(Bundle savedInstanceState) {
        try {
            String jsonString = savedInstanceState.getString(EXTRA_RAW_JSON);
            if (!TextUtils.isEmpty(jsonString)) {
                MyDayJsonParser mdjParser = new MyDayJsonParser();
                cardInfoBean = mdjParser.parseACard(new JSONObject(jsonString));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {

        View rootView = getView();
        // A bean passed to getInstance takes priority. The saved JSON is parsed only when no bean
        // is set.
        if (cardInfoBean == null && savedInstanceState != null) {
            restoreCardInfo(savedInstanceState);
        }

        if (cardInfoBean != null) {
            // The cast requires the card to be an InviteOfferCardInfoBean.
            String promoName = ((InviteOfferCardInfoBean) cardInfoBean).getPromoName();
            String descriptionText = getString(R.string.refer_a_friend_card_desc_text
                    , promoName);

            SpannableString spannable = new SpannableString(descriptionText);

            // indexOf finds the first match. The phrase comes from the string resource, so it is
            // found only if the resource contains exactly that wording.
            int rewardStart = descriptionText.indexOf("exclusive reward");
            int promoNameStart = descriptionText.indexOf(promoName);

            // The end offset adds 16, the length of "exclusive reward" (9 + 1 + 6 characters), so
            // exactly that phrase is styled.
            UtillFunctions.getStyledDescription(spannable, rewardStart, rewardStart + 16
                    , true, true, Color.BLACK);
            // The promo name is styled from its first occurrence to the end of the text, so
            // anything that follows it in the template is styled too.
            UtillFunctions.getStyledDescription(spannable, promoNameStart
                    , descriptionText.length(), true, true, Color.BLACK);

            if (rootView != null) {
                referAFriendCardView = rootView.findViewById(R.id.refer_friend_cardview);
                TextView description = rootView.findViewById(R.id.refer_friend_card_desc);
                cancelBtn = rootView.findViewById(R.id.close_btn);
                description.setText(spannable);
            }

            // Each tap creates a new dialog, tagged with the class's simple name.
            referAFriendCardView.setOnClickListener(view -> {
                inviteeScreenDialog = new InviterBottomDialogFragment();
                inviteeScreenDialog.show(
                        requireActivity().getSupportFragmentManager(), inviteeScreenDialog.getClass()
                                .getSimpleName());
            });

            // Tapping close hides the card in this view and increments the open count, both
            // through openBottomSheet.
            cancelBtn.setOnClickListener(view -> {
                openBottomSheet();
            });
        }
    }

    @Override
    protected void markTick() {
    }
}
