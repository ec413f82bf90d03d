/*
 * A bottom sheet that shows one reward: its coupon code on a button, an offer image, a description
 * and a background image. The reward bean arrives through getInstance. When the system recreates
 * the fragment, the bean is rebuilt from the raw JSON saved in onSaveInstanceState. onViewCreated
 * restores the bean if needed, binds the views, fills them and opens the sheet fully expanded. It
 * also records an analytics event. Tapping the coupon opens a browser when the code holds a link,
 * and otherwise copies the shown code to the clipboard.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.md_mj_bean.RewardInfoBean;
import com.lannorix.jillianmichaels.parsers.RewardInfoListParser;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * Bundle key under which the reward's raw JSON survives recreation.
     */
    private static final String EXTRA_COUPON_CARD_DATA = "coupon_card_data";

    /**
     * Set by getInstance or restoreBeanInfo. While it is null, init leaves every view empty and
     * the coupon button does nothing.
     */
    private RewardInfoBean rewardInfoBean;
    private Button couponBtn;
    private ImageView discountImg, bgImage;
    private TextView descriptionTV;
    private ProgressBar progressBar;

    /**
     * A completed or failed load hides the progress bar. Both images share one bar, and the first
     * load to finish hides it.
     */
    private void displayImageFromUrl(String imgUrl, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        // No placeholder drawable is set while an image is loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(null)
                .build();

        imageLoader.displayImage(imgUrl, imageView, options, new SimpleImageLoadingListener() {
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
    }

    /**
     * A fragment the system recreates skips this factory, which is why the bean is also kept as
     * JSON in the saved state.
     */
    public static RewardDetailBottomDialogFragment getInstance(RewardInfoBean rewardInfoBean) {
        RewardDetailBottomDialogFragment rewardDetailBottomDialogFragment = new RewardDetailBottomDialogFragment();
        rewardDetailBottomDialogFragment.rewardInfoBean = rewardInfoBean;
        return rewardDetailBottomDialogFragment;
    }

    private void init() {
        if (rewardInfoBean != null) {
            String pretextedCouponCode = rewardInfoBean.getCouponCode();
            String couponCode = pretextedCouponCode;
            String webUrlDumpedPeerCode = null;
            // Links are shown without their scheme prefix
            if (couponCode.contains("https://")) {
                String[] tokens = couponCode.split("https://");
                webUrlDumpedPeerCode = tokens[1];
                couponCode = webUrlDumpedPeerCode;
            }
            // The click listener copies this displayed text, so the clipboard gets the code as
            // shown.
            couponBtn.setText(couponCode);
            displayImageFromUrl(rewardInfoBean.getOfferImageUrl(), discountImg);
            descriptionTV.setText(rewardInfoBean.getDescription());

            displayImageFromUrl(rewardInfoBean.getPromoImgBgUrl(), bgImage);
        }
    }


    private void restoreBeanInfo(Bundle savedInstanceState) {
        // If the JSON is missing or invalid, rewardInfoBean stays null and the sheet opens empty.
        String rawJsonStringCardInfo = savedInstanceState.getString(EXTRA_COUPON_CARD_DATA);
        if (!TextUtils.isEmpty(rawJsonStringCardInfo)) {
            try {
                JSONObject rawCardObject = new JSONObject(rawJsonStringCardInfo);
                rewardInfoBean = new RewardInfoListParser().parseCard(rawCardObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_dialog_frag_reward_detail, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The key is written only when there is non-empty raw JSON. Otherwise restoreBeanInfo
        // finds nothing to parse.
        String rawJson = rewardInfoBean != null ? rewardInfoBean.getRawJson() : null;
        if (!TextUtils.isEmpty(rawJson)) {
            outState.putString(EXTRA_COUPON_CARD_DATA, rawJson);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The field is only null here after recreation, so the saved state is parsed only in that
        // case.
        if (rewardInfoBean == null && savedInstanceState != null) {
            restoreBeanInfo(savedInstanceState);
        }

        ImageView crossIcon = view.findViewById(R.id.close_btn);
        couponBtn = view.findViewById(R.id.reward_detail_coupon_code);
        discountImg = view.findViewById(R.id.reward_discount_img);
        descriptionTV = view.findViewById(R.id.reward_coupon_code_header);
        bgImage = view.findViewById(R.id.bg_image);
        progressBar = view.findViewById(com.facebook.share.R.id.progress_bar);

        // init writes into the views, so it must run after the lookups above.
        init();

        crossIcon.setOnClickListener(view1 -> {
            dismiss();
        });

        couponBtn.setOnClickListener(onCouponCodeClickListener);


        // The sheet's container is the parent view. Setting the peek height to the full screen
        // height and the state to expanded makes the sheet open at full height instead of partway.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The event fires every time the view is created, recreation included.
        SegmentAnalyticsTrack.ReferralAndPromo.refererRewardSeen();
    }

    private final View.OnClickListener onCouponCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (rewardInfoBean != null) {
                // The check uses the stored code, not the trimmed button text. A link therefore
                // opens with its scheme intact, while a plain code is copied exactly as shown.
                if (rewardInfoBean.getCouponCode().contains("https://")) {
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(rewardInfoBean.getCouponCode()));
                    startActivity(launchBrowser);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("coupon_code", couponBtn.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
