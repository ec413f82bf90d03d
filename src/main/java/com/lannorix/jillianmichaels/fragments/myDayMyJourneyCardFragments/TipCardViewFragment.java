/*
 * Shows a tip card in the My Day list and, when it is tapped, opens a bottom sheet with the tip's
 * long text and an optional action button. init reads the card's TipBean to fill the title and
 * short description and shows the check mark when the tip is complete. Each tap counts an open and
 * builds a new sheet. The action button replaces the parent's container with the weight, selfie or
 * workout-schedule entry screen, chosen by the tip's data entry type, and then closes the sheet.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataTaskBean;
import com.lannorix.jillianmichaels.md_mj_bean.TipBean;
import com.lannorix.jillianmichaels.utills.Utils;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evsatec.galloway.R;

public class TipCardViewFragment extends MyDayCardBaseFragment {

    private static final String TAG = TipCardViewFragment.class.getSimpleName();
    /**
     * Set by initTitleAndShortDescText only when the card info is a TipBean; while it is null the
     * sheet gets no details and the action button does nothing.
     */
    private TipBean tipBean;
    /**
     * The sheet most recently shown; each card tap replaces it, and dismissDialog closes it.
     */
    private BottomSheetDialog dialog;
    private CardView tipCardView;
    private ImageView checkImage;
    public static TipCardViewFragment getInstance(CardInfoBean pCardInfoBean) {
        TipCardViewFragment frag = new TipCardViewFragment();
        frag.setCardInfo(pCardInfoBean);
        return frag;
    }

    /**
     * Any entry type other than the three handled ones leaves the sheet open and changes nothing.
     */
    private View.OnClickListener onDataTaskTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();

            if ( vId == R.id.data_task_text && tipBean != null ) {
                DataTaskBean dataTaskBean = tipBean.getDataTaskBean();
                if (dataTaskBean != null) {
                    if (dataTaskBean.getDataEntryType() != null) {
                        switch (dataTaskBean.getDataEntryType()) {
                            case WEIGHT_ENTRY:
                                // The transaction is committed asynchronously, and the sheet is
                                // closed right after it is scheduled.
                                getParentFragment().getChildFragmentManager().beginTransaction().
                                        replace(R.id.container, WeightEntryFragment.getInstance(cardInfoBean, 0L, UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD), WeightEntryFragment.class.getSimpleName()).commit();
                                dismissDialog(v);
                                break;
                            case SELFIE_ENTRY:
                                getParentFragment().getChildFragmentManager().beginTransaction().
                                        replace(R.id.container, SelfieEntryFragment.getInstance(cardInfoBean), SelfieEntryFragment.class.getSimpleName()).commit();
                                dismissDialog(v);
                                break;
                            case WORKOUT_SCHEDULE_ENTRY:
                                getParentFragment().getChildFragmentManager().beginTransaction().
                                        replace(R.id.container, ScheduleWorkoutFragment.getInstance(cardInfoBean), ScheduleWorkoutFragment.class.getSimpleName()).commit();
                                dismissDialog(v);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    private void initDialogView(View view) {
        // Must run first, because it is what sets tipBean from the card info that the rest of this
        // method reads.
        initTitleAndShortDescText(view);
        if (tipBean != null) {
            TextView longDesTextView = view.findViewById(R.id.tip_long_desc);
            Button dataTaskTextView = view.findViewById(R.id.data_task_text);
            ImageView cancel_iv = view.findViewById(R.id.cancel);

            cancel_iv.setOnClickListener(v -> dismissDialog(v));

            longDesTextView.setText(tipBean.getLongDes());
            DataTaskBean dataTaskBean = tipBean.getDataTaskBean();
            // The button gets its text, listener and visibility only when the tip has a data task
            // with an entry type.
            if (dataTaskBean != null) {
                if (dataTaskBean.getDataEntryType() != null) {
                    String dataTitle = dataTaskBean.getName();
                    dataTaskTextView.setText(dataTitle);
                    dataTaskTextView.setOnClickListener(onDataTaskTextClickListener);
                    dataTaskTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void initTitleAndShortDescText(View view) {
        TextView tipTitleTextView = view.findViewById(R.id.tip_tittle);
        TextView tipShortDesTextView = view.findViewById(R.id.tip_short_desc);
        if (cardInfoBean instanceof TipBean) {
            tipBean = (TipBean) cardInfoBean;
            tipTitleTextView.setText(tipBean.getTitle());
            tipShortDesTextView.setText(tipBean.getShortDes());
            // markTick runs each time titles are filled, for the card and for every sheet built.
            markTick();
        }
    }

    private void showTipDialog(View view) {
         dialog = new BottomSheetDialog(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_my_day_tip_card, null);
        if (v != null) {
            // Counts an open each time the sheet's layout inflates, before it is shown.
            incrementNoOfOpens();
            dialog.setContentView(v);
            // The behaviour is attached to the content view's parent, the sheet container. Its
            // peek height is the second value returned by Utils.getScreenSize.
            BottomSheetBehavior behavior = BottomSheetBehavior.from((View) v.getParent());
            behavior.setPeekHeight(Utils.getScreenSize(requireContext())[1]);
            initDialogView(v);
            if (dialog.getWindow() != null) {
                // design_bottom_sheet is the Material container around the content, so its
                // background controls the sheet's rounded top corners.
                View bottomSheetInternal = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
                bottomSheetInternal.setBackgroundResource(R.drawable.curved_top_corners_white_bg);
            }
            dialog.show();
        }

    }

    private void dismissDialog(View view)
    {
        dialog.dismiss();
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        // Uses getView, so init must run after onCreateView has inflated the card layout.
        View viewFragment = getView();
        if (viewFragment != null) {
            tipCardView = viewFragment.findViewById(R.id.tip_card);
            checkImage = viewFragment.findViewById(R.id.check_iv);
            initTitleAndShortDescText(viewFragment);
        }
        tipCardView.setOnClickListener(v -> showTipDialog(v));
    }

    @Override
    protected void markTick() {
        // Only ever shows the check and never hides it, so a completed card stays ticked.
        if(isCompleted()) checkImage.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_day_tip_cardview, container, false);
        return view;
    }


}
