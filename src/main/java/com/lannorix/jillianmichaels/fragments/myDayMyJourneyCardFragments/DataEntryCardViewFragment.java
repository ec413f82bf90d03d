/*
 * Renders a tappable "data task" card in the My Day list from an ActionableCellInfoBean. init
 * fills the title, icon and optional subtitle and makes the card clickable only when the task has
 * a name. A click replaces the parent fragment's container with the selfie, weight or
 * workout-schedule entry screen matching the task type. isCompleted reports the task done once its
 * entry has a real action date.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lannorix.jillianmichaels.md_mj_bean.ActionableCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataEntryBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataTaskBean;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.evsatec.galloway.R;

public class DataEntryCardViewFragment extends MyDayCardBaseFragment
{

    private static final String TAG = DataEntryCardViewFragment.class.getSimpleName();

    private CardView cardView;
    private TextView cardTitle;
    private TextView cardSubTitle;
    private ImageView cardIcon;
    private ImageView checkImage;
    private ImageView tipCardCorner;
    protected ActionableCellInfoBean actionableCellInfoBean;
    /**
     * Routes a card tap to the entry screen for the task's type, passing the same card info along;
     * any other type only shows an update-the-app toast.
     */
    protected View.OnClickListener onDataTaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.data_entry_card) {
                if(actionableCellInfoBean != null) {
                    DataTaskBean dataTaskBean = actionableCellInfoBean.getDataTaskBean();
                    if(dataTaskBean != null && dataTaskBean.getDataEntryType() != null) {
                        switch (dataTaskBean.getDataEntryType()) {
                            case SELFIE_ENTRY:
                                // Uses the parent's child fragment manager, so this card must be
                                // hosted inside a parent fragment that owns R.id.container, or
                                // getParentFragment() returns null.
                                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, SelfieEntryFragment.getInstance(cardInfoBean), SelfieEntryFragment.class.getSimpleName()).commit();
                                break;
                            case WEIGHT_ENTRY:
                                // The weight screen also receives a 0 and the weight-upload
                                // service type alongside the card info.
                                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, WeightEntryFragment.getInstance(cardInfoBean,0  , UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD), WeightEntryFragment.class.getSimpleName()).commit();
                                break;
                            case WORKOUT_SCHEDULE_ENTRY:
                                getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, ScheduleWorkoutFragment.getInstance(cardInfoBean), ScheduleWorkoutFragment.class.getSimpleName()).commit();
                                break;
                            default:
                                Toast.makeText(getContext(), "New Data Task. Looks like you need to update the App from Play Store.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * The card info is set on the instance rather than placed in fragment arguments.
     */
    public static DataEntryCardViewFragment getInstance(CardInfoBean cardInfoBean) {
        DataEntryCardViewFragment dataEntryCardViewFragment = new DataEntryCardViewFragment();
        dataEntryCardViewFragment.setCardInfo(cardInfoBean);
        return dataEntryCardViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_entry_card_view, container, false);
    }

    @Override
    protected void markTick() {

    }

    @Override
    protected void init(@Nullable Bundle state) {
        // getView() must already return the inflated layout, so init has to run after
        // onCreateView.
        View root = getView();
        cardView = (CardView) root.findViewById(R.id.data_entry_card);
        cardTitle = (TextView) root.findViewById(R.id.data_entry_card_title);
        cardIcon = (ImageView) root.findViewById(R.id.data_entry_card_icon);
        cardSubTitle = (TextView) root.findViewById(R.id.data_entry_card_sub_title);

        // Any other bean type leaves the card at its layout defaults, with no click handler.
        if(cardInfoBean != null && cardInfoBean instanceof ActionableCellInfoBean) {
            actionableCellInfoBean = (ActionableCellInfoBean) cardInfoBean;

            // Without a data task or with an empty name the card stays inert, since the click
            // handler needs the task type.
            if(actionableCellInfoBean.getDataTaskBean() != null && !TextUtils.isEmpty(actionableCellInfoBean.getDataTaskBean().getName())) {
                // Only the workout-schedule type replaces the subtitle; other types keep the
                // layout's default text.
                if (actionableCellInfoBean.getDataTaskBean().getDataEntryType() == DataTaskBean.DataEntryType.WORKOUT_SCHEDULE_ENTRY) {
                    cardSubTitle.setText(getString(R.string.workout_schedule_card_sub_title));
                }
                cardTitle.setText(actionableCellInfoBean.getDataTaskBean().getName());
                cardView.setOnClickListener(onDataTaskClickListener);
                cardIcon.setImageResource(actionableCellInfoBean.getImageToDisplayOnCard());
            }
        }
    }

    @Override
    protected boolean isCompleted() {
        boolean isDataTaskEntryCompleted = false;
        if (actionableCellInfoBean != null ) {
            DataEntryBean dataEntryBean = actionableCellInfoBean.getDataEntryBean();
            // The action date counts only if non-empty and not the literal text "null" in any
            // case; e.g. "NULL" or "" gives false, while any other text gives true.
            isDataTaskEntryCompleted = dataEntryBean != null && !TextUtils.isEmpty(dataEntryBean.getActionDate()) && !dataEntryBean.getActionDate().equalsIgnoreCase("null");
        }

        return isDataTaskEntryCompleted;
    }

}
