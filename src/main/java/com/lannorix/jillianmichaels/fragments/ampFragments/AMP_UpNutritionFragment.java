/*
 * Shows the introduction screen with four numbered body paragraphs and decides whether the user
 * may put it off. In onActivityCreated, it first updates the deferral state in UserPreferences,
 * then hides the later button or wires it up, then builds the styled body text. It has no choices
 * to store, so updateSettingsWithSelection does nothing.
 */
package com.lannorix.jillianmichaels.fragments.ampFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.fueled.snippety.core.Snippety;
import com.fueled.snippety.core.Truss;
import com.evsatec.galloway.R;

import java.util.Date;

public class AMP_UpNutritionFragment extends BaseAMPFragment {

    Button laterButton;

    /**
     * Unlike the other screens' factories, this one attaches the given arguments to the new
     * fragment.
     */
    public static AMP_UpNutritionFragment instanceOf(Bundle arguments){
        AMP_UpNutritionFragment fragment = new AMP_UpNutritionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        laterButton = view.findViewById(R.id.later_btn);
        TextView bodyText = view.findViewById(R.id.amp_up_nutrition_body);

        // Must run before the userCanDeferAMP check below. On the grocery shopping day it turns
        // deferral off and records now as the AMP live date, so the later button is hidden that
        // same time.
        if (UserPreferences.currentDayOfWeek() == UserPreferences.getGroceryShoppingDayOfWeek()) {
            UserPreferences.setUserCanDeferAMP(false);
            UserPreferences.setAMPLiveDate(new Date());
        }

        if (!UserPreferences.userCanDeferAMP()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout; no click listener
            // is set in this branch.
            laterButton.setVisibility(View.INVISIBLE);
            laterButton.setActivated(false);
        } else {
            // Clicking later records the deferral and finishes the host activity, leaving the flow
            // without calling updateSettingsWithSelection.
            laterButton.setOnClickListener(v -> {
                UserPreferences.deferAMPOnBoard();
                activity.finish();
            });
        }

        // Two pixel offsets from the Snippety library's dimensions are passed to every number
        // span, so all four paragraphs share the same number layout.
        final int readableDimen = getResources().getDimensionPixelOffset(com.fueled.snippety.R.dimen.space_medium);
        final int boldDimen = getResources().getDimensionPixelOffset(com.fueled.snippety.R.dimen.space_xxlarge);

        // Each string resource becomes one numbered paragraph, 1 to 4. The extra "\n" after
        // appendln leaves a blank line between paragraphs.
        CharSequence body = new Truss()
                .appendln(
                        getString(R.string.amp_up_nutrition_body_l1),
                        new Snippety()
                                .number(readableDimen, boldDimen, 1)
                )
                .append("\n")
                .appendln(
                        getString(R.string.amp_up_nutrition_body_l2),
                        new Snippety()
                                .number(readableDimen, boldDimen, 2)
                )
                .append("\n")
                .appendln(
                        getString(R.string.amp_up_nutrition_body_l3),
                        new Snippety()
                                .number(readableDimen, boldDimen, 3)
                )
                .append("\n")
                .appendln(
                        getString(R.string.amp_up_nutrition_body_l4),
                        new Snippety()
                                .number(readableDimen, boldDimen, 4)
                )
                .build();

        bodyText.setText(body);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_amp_up_nutrition, container, false);
    }

    @Override
    protected String getTitle() {
        return "AMP Up Your Nutrition";
    }

    @Override
    protected String getButtonText() {
        return "Start Now";
    }

    /**
     * Left empty because this screen collects no input to write to settingsBean.
     */
    @Override
    public void updateSettingsWithSelection() {
    }

    @Override
    public int getTopImageDrawableResourceId() {
        return R.drawable.amp_nutrition;
    }

}
