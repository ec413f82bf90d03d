/*
 * Renders a card with the current magic mile, the pace and predicted race time for one race type,
 * and their unit labels. init binds the views, shows the saved magic mile from GallowayPreferences
 * and, for a MagicMileBean card, builds a PaceInfoBean for its race type, defaulting to
 * "Marathon". Tapping the magic mile or its unit opens MagicMilePicker. The picked value is saved,
 * the pace labels are refreshed from the bean, and then the magic mile text is set. The info view
 * opens a bottom sheet explaining the magic mile.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayCardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.MagicMileBean;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.PaceInfoBean;
import com.evsatec.galloway.bottomsheets.MagicMileInfoBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.MagicMilePicker;

public class MagicMileBoxFrag extends MyDayCardBaseFragment {

    /**
     * One listener serves three views: the info view opens the explanation sheet, and any other id
     * (the magic mile text or its unit) opens the picker.
     */
    private final View.OnClickListener onClickListener = view -> {
        if (view.getId() == R.id.info) {
            MagicMileInfoBottomDialogFrag.newInstance(getString(R.string.how_does_magic_mile_works), getString(R.string.how_does_magic_mile_works_desc)).show(sActivity.getSupportFragmentManager(), null);
        } else {
            _showChangeMagicMileBottomDialog();
        }
    };
    /**
     * predictedPaceTV and paceTime are bound only in init's MagicMileBean branch.
     */
    private TextView predictedPaceTV, paceTime, currentMagicMile, magicMileUnit, paceUnit;
    /**
     * Assigned only when the card info is a MagicMileBean; updatePaceValues reads it.
     */
    private PaceInfoBean bean;

    private void _showChangeMagicMileBottomDialog() {
        MagicMilePicker.newInstance(this::updateMagicMileText).show(sActivity.getSupportFragmentManager(), null);
    }

    /**
     * Stores the card info before the fragment is shown, so init can read it as cardInfoBean.
     */
    public static MagicMileBoxFrag getInstance(CardInfoBean bean) {
        MagicMileBoxFrag frag = new MagicMileBoxFrag();
        frag.setCardInfo(bean);
        return frag;
    }

    private String getTimeStringForSeconds(double secs) {
        return UtilityMethods.timeDisplayForSeconds(secs, false, true);
    }

    /**
     * Saves the picked magic mile, refreshes the pace values and shows the new magic mile.
     */
    private void updateMagicMileText(int selectedPace) {
        // The save runs before updatePaceValues re-reads the bean's pace values, and the header
        // text is formatted from the same seconds.
        GallowayPreferences.saveCurrentMagicMileInMilesPerSec(selectedPace);

        String magicMileText = UtilityMethods.timeDisplayForSeconds(selectedPace, false, true);
        updatePaceValues();
        currentMagicMile.setText(magicMileText);
    }

    private void updatePaceValues() {
        // One unit string labels both the magic mile and the pace.
        String distanceUnitText = UtilityMethods.getUnitForMagicMile();

        predictedPaceTV.setText(getTimeStringForSeconds(bean.getPredictedPace()));
        paceTime.setText(getTimeStringForSeconds(bean.getPace()));
        magicMileUnit.setText(distanceUnitText);
        paceUnit.setText(distanceUnitText);
    }

    @Override
    protected void init(@Nullable Bundle saveState) {
        // getView is null before the view exists, in which case nothing is bound or shown.
        View view = getView();

        if (view != null) {
            currentMagicMile = view.findViewById(R.id.current_magic_mile_text);
            magicMileUnit = view.findViewById(R.id.magic_mile_unit);
            paceUnit = view.findViewById(R.id.pace_unit);

            currentMagicMile.setText(getTimeStringForSeconds(GallowayPreferences.getCurrentMagicMile()));

            if (cardInfoBean instanceof MagicMileBean) {

                MagicMileBean magicMileBean = (MagicMileBean) cardInfoBean;
                String raceType = magicMileBean.getRaceType();
                paceTime = view.findViewById(R.id.timer);
                predictedPaceTV = view.findViewById(R.id.predicted_marathon_race);

                TextView descriptionTimer = view.findViewById(R.id.description_timer);
                TextView predictedRaceDescription = view.findViewById(R.id.predicted_race_description);

                // A null or empty race type becomes "Marathon", which then feeds both descriptions
                // and the PaceInfoBean.
                if (TextUtils.isEmpty(raceType)) {
                    raceType = "Marathon";
                }

                descriptionTimer.setText(getString(R.string.pace_value, raceType));
                predictedRaceDescription.setText(getString(R.string.predicted_race_value, raceType));
                bean = new PaceInfoBean(raceType);
            }

            // Runs for every card, but it reads bean, predictedPaceTV and paceTime, which only the
            // MagicMileBean branch sets.
            updatePaceValues();

            magicMileUnit.setOnClickListener(onClickListener);
            currentMagicMile.setOnClickListener(onClickListener);

            View parentContainer = view.findViewById(R.id.container);
            // Clips the container's content to its outline, so children do not draw outside its
            // background's shape.
            parentContainer.setClipToOutline(true);

            view.findViewById(R.id.info).setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void markTick() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_magic_mile_box, container, false);
    }
}
