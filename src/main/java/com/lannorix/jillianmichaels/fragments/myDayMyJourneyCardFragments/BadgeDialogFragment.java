/*
 * Shows one badge's name, image and description in a dialog that closes from an OK text or a close
 * button. The badge travels as its raw JSON string in the arguments rather than as the bean
 * object. onActivityCreated parses that string back with MyDayJsonParser.parseACard and fills the
 * views only when the result is a BadgeCellInfoBean, so the dialog can be rebuilt from its
 * arguments alone.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.parsers.MyDayJsonParser;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeDialogFragment extends DialogFragment {

    private static final String TAG =  BadgeDialogFragment.class.getSimpleName();

    /**
     * Arguments key that holds the badge card's raw JSON text.
     */
    private static final String EXTRA_BADGE_CARD_DATA = "badge_card_data";

    private ImageView badgeImageView;
    private TextView badgeTitleTextView;
    private TextView badgeDescTextView;
    private TextView badgeOkTextView;
    private BadgeCellInfoBean badgeCellInfoBean;

    /**
     * Returns null when the bean is null or its raw JSON is empty, so callers get no dialog in
     * that case.
     */
    public static BadgeDialogFragment getInstance(BadgeCellInfoBean bean){

        BadgeDialogFragment badgeDialogFragment = null;

        if(bean != null && !TextUtils.isEmpty(bean.getRawJson())) {
            badgeDialogFragment = new BadgeDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_BADGE_CARD_DATA, bean.getRawJson());
            badgeDialogFragment.setArguments(bundle);
        }

        return badgeDialogFragment;
    }

    @Override
    public int getTheme() {
        // Supplies the slide animation style as the dialog theme.
        return R.style.DialogSlideAnimation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments() != null) {
            String cardStringData = getArguments().getString(EXTRA_BADGE_CARD_DATA);
            if (!TextUtils.isEmpty(cardStringData)) {
                try {
                    JSONObject jsonObject = new JSONObject(cardStringData);
                    CardInfoBean cardInfoBean = new MyDayJsonParser().parseACard(jsonObject);
                    // A card that parses to any other type leaves badgeCellInfoBean null, so none
                    // of the views below are bound.
                    if (cardInfoBean != null && cardInfoBean instanceof BadgeCellInfoBean) {
                        badgeCellInfoBean = (BadgeCellInfoBean) cardInfoBean;
                    }
                } catch (JSONException e){
                    // A malformed JSON string is only logged, which also leaves the dialog
                    // unbound.
                    e.printStackTrace();
                }
            }
        }

        // getView is used without a null check here; onCreateView always returns an inflated view,
        // so it is set by this point.
        if(badgeCellInfoBean != null){
            View mView = getView();
            badgeTitleTextView = mView.findViewById(R.id.badge_title_textview);
            badgeImageView = mView.findViewById(R.id.badge_image);
            badgeDescTextView = mView.findViewById(R.id.badge_desc_text);
            badgeOkTextView = mView.findViewById(R.id.badge_ok_text);
            // Only the close button is treated as optional in the layout; the other views are used
            // without null checks.
            View closeBtn = mView.findViewById(R.id.close);
            if(closeBtn != null) {
                closeBtn.setOnClickListener(onOkBtnClickListener);
            }
            if(!TextUtils.isEmpty(badgeCellInfoBean.getName())) {
                badgeTitleTextView.setText(badgeCellInfoBean.getName());
            }

            if(!TextUtils.isEmpty(badgeCellInfoBean.getImgRef())) {
                // The image loads through the Universal Image Loader singleton into
                // badgeImageView; with no image reference, the layout's default image stays.
                ImageLoader.getInstance().displayImage(badgeCellInfoBean.getImgRef(), badgeImageView);
            }

            if(!TextUtils.isEmpty(badgeCellInfoBean.getDescription())) {
                badgeDescTextView.setText(badgeCellInfoBean.getDescription());
            }

            // The OK text and the close button share one listener, so both just dismiss the
            // dialog.
            badgeOkTextView.setOnClickListener(onOkBtnClickListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView;
        mView = inflater.inflate(R.layout.badge_dialog_fragment, container, false);
        return mView;
    }

    // event handlers

    View.OnClickListener onOkBtnClickListener = view -> {
        dismiss();
    };
}
