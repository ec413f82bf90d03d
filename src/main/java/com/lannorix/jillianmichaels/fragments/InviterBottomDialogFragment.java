/*
 * Bottom sheet that loads the current promotion from the server and lets the user share a referral
 * link. onViewCreated disables the share button and starts the WS_GET_PROMO service request.
 * parseJsonResponse fills inviteOfferCardInfoBean from the response. If the response has no
 * message, it loads the logo and description and enables sharing; otherwise it shows the message
 * in a toast. The share click builds a Branch link carrying the user's and the promotion's details
 * and hands it to the system share chooser.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.bottomsheets.NetworkCallBottomDialogFrag;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.md_mj_bean.InviteOfferCardInfoBean;
import com.lannorix.jillianmichaels.parsers.MyDayJsonParser;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class InviterBottomDialogFragment extends NetworkCallBottomDialogFrag {

    public static final String TAG = "InviterBottomDialogFragment";
    private ImageView       couponLogo;
    private TextView        descriptionTV;
    private TextView        discountText;
    private RelativeLayout  shareBtn;
    private ProgressBar progressBar;
    /**
     * This stays null until parseJsonResponse succeeds. initData, getStyledRewardDescription and
     * the share listener all dereference it, which is why sharing stays disabled until then.
     */
    private InviteOfferCardInfoBean inviteOfferCardInfoBean;

    public InviterBottomDialogFragment() {

    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.fragment_invite_friend_inviter_screen_bottomsheet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Formats the reward text with the reward description and the promo name. The first span uses
     * the fixed offsets 15 to 18, so it depends on how the resource text is laid out rather than
     * on the arguments. The second span runs from the first occurrence of the promo name to the
     * end of the text.
     */
    private SpannableString getStyledRewardDescription() {
        String rewardDescription = getString(R.string.invite_friend_inviter_screen_desc_text
                , inviteOfferCardInfoBean.getRewardDescription()
                , inviteOfferCardInfoBean.getPromoName());
        SpannableString spannable = new SpannableString(rewardDescription);
        int startPromoName = rewardDescription.indexOf(inviteOfferCardInfoBean.getPromoName());
        UtillFunctions.getStyledDescription(spannable, 15, 18, true, false, Color.BLACK);
        UtillFunctions.getStyledDescription(spannable, startPromoName, rewardDescription.length()
                , true, false, Color.BLACK);
        return spannable;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        discountText = view.findViewById(R.id.discount_text);
        descriptionTV = view.findViewById(R.id.reward_desc);
        couponLogo = view.findViewById(R.id.coupon_img);
        ImageView cancelBtn = view.findViewById(R.id.close_btn);
        shareBtn = view.findViewById(R.id.share_btn);
        progressBar = view.findViewById(R.id.progress_bar);
        // Sharing needs inviteOfferCardInfoBean, so the button stays disabled until a response
        // without a message has been parsed.
        shareBtn.setEnabled(false);

        hitGetPromoApi();

        cancelBtn.setOnClickListener(view1 -> dismiss());
        shareBtn.setOnClickListener(onShareBtnClickListener());

        // The peek height is set to the full screen height and the state is forced to expanded, so
        // the sheet opens fully instead of partly. BottomSheetBehavior.from throws if the parent
        // view carries no BottomSheetBehavior.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private View.OnClickListener onShareBtnClickListener() {
        return view -> {
            // The link metadata carries the referrer's email and name plus the promotion name and
            // code, with route set to "referred".
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("invite-a-friend")
                    .setTitle("Join the community to activate a free week")
                    .setContentDescription("Free Premium Week");
            buo.getContentMetadata()
                    .addCustomMetadata("referring_user_email", UserPreferences.getEmail())
                    .addCustomMetadata("referring_user_name", UserPreferences.getCompleteName())
                    .addCustomMetadata("promotion_name", inviteOfferCardInfoBean.getPromoName())
                    .addCustomMetadata("promotion_code", inviteOfferCardInfoBean.getPromoCode())
                    .addCustomMetadata("route", "referred");

            LinkProperties linkProperties = new LinkProperties()
                    .addControlParameter("$desktop_url", "www.fitness-app.example")
                    .setFeature("share");

            // The returned link becomes the whole text of the share intent.
            String genLink = buo.getShortUrl(requireContext(), linkProperties);

            // The invite is reported as soon as the chooser opens, before the user picks a target
            // or actually shares.
            SegmentAnalyticsTrack.ReferralAndPromo.inviteSent();
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, genLink);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        };
    }

    /**
     * This runs only after a response without a message. The large logo loads asynchronously,
     * while the description is set right away.
     */
    private void initData() {
        discountText.setText(getText(R.string.invite_friend_invite_screen_title_text));

        // A completed or failed load hides the progress bar.
        ImageLoader.getInstance().displayImage(inviteOfferCardInfoBean.getLargeLogoUrl(), couponLogo,
                new DisplayImageOptions.Builder().showImageOnLoading(null).build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        progressBar.setVisibility(View.GONE);
                    }
                });

        descriptionTV.setText(getStyledRewardDescription());
    }

    @Override
    protected void parseJsonResponse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            inviteOfferCardInfoBean = new InviteOfferCardInfoBean();
            MyDayJsonParser parser = new MyDayJsonParser();
            parser.parseInviteOfferCard(inviteOfferCardInfoBean, jsonObject);

            if (TextUtils.isEmpty(inviteOfferCardInfoBean.getMessage())) {
                SegmentAnalyticsTrack.ReferralAndPromo.bannerClicked("Guest Pass", "IAF Banner");
                initData();

                shareBtn.setEnabled(true);
            } else {
                Toast.makeText(sActivity, inviteOfferCardInfoBean.getMessage()
                        , Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void hitGetPromoApi() {
        // This does nothing when sActivity is null, which leaves sharing disabled. Otherwise the
        // request starts as a service, using an intent built by getIntentForService.
        if (sActivity != null) {
            Intent serviceIntent = getIntentForService(UltralitefootAPIService
                    .WEB_SERVICE_TYPES.WS_GET_PROMO, true, true);
            sActivity.startService(serviceIntent);
        }
    }
}
