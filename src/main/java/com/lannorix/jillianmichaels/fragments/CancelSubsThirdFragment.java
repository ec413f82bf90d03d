/*
 * Asks whether the user would come back, as the third step of the cancel flow, and records the yes
 * or no label in a map under the return key. The step works like the reasons step: initView adds
 * the yes/no group once to the shared container, and the listener writes each new choice. The base
 * class's next button then reads the map through getKeyValueMapping.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsatec.galloway.R;

import java.util.HashMap;

/**
 * Fragment asks whether the user
 * is willing to come back
 * and displays the yes/no options
 * as radio buttons
 */

public class CancelSubsThirdFragment extends CancelSubscriptionBaseFragment {
    private RadioGroup yesNoSelectionGroup;
    /**
     * Defaults to yes and is restored into the group on every resume.
     */
    private int currentCheckedId = R.id.yes_selection_button;
    /**
     * Created in initView and kept for the fragment's life, so the answer survives the view being
     * rebuilt.
     */
    private HashMap<String, String> hashMap;
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            currentCheckedId = checkedId;
            RadioButton checkedButton = group.findViewById(currentCheckedId);
            String isUserWillingToComeBackString = checkedButton.getText().toString();
            // Stores the button's visible label, not its id, so the recorded value is whatever
            // text the chosen button shows.
            hashMap.put(CancelFeedbackKeys.KEY_IS_USER_WILLING_TO_RETURN.toString(), isUserWillingToComeBackString);
        }
    };

    public static CancelSubsThirdFragment getInstance(Bundle bundle) {
        CancelSubsThirdFragment cancelSubsSecondFragment = new CancelSubsThirdFragment();
        cancelSubsSecondFragment.setArguments(bundle);
        return cancelSubsSecondFragment;
    }

    @Override
    protected void setButtonText(Button nextButton) {
        nextButton.setText(getString(R.string.next_step));
    }

    /**
     * Displays the title text
     *
     * @param stepCountTitle
     */
    @Override
    protected void displayTextTitle(TextView stepCountTitle) {
        stepCountTitle.setText(getString(R.string.will_you_come_back));
    }

    /**
     * Hides the description text
     *
     * @param description
     */
    @Override
    protected void displayTextDescription(TextView description) {
        description.setVisibility(View.GONE);
    }

    @Override
    protected HashMap<String, String> getKeyValueMapping() {
        // Returns the live map, so later changes of choice are visible to the caller.
        return hashMap;
    }

    /**
     * Init any data or view inflation.
     * Init's view with the yes/no options
     *
     * @param frameLayout the view inside which inflate and
     *                    add the child view
     * @param parent
     */
    @Override
    protected void initView(FrameLayout frameLayout, View parent) {
        FrameLayout container = parent.findViewById(R.id.cancel_subscription_container);
        View view = getLayoutInflater().inflate(R.layout.fragment_cancel_subs_third_page, null, false);
        // Guards against adding the inflated page a second time when the fragment resumes again
        // with its view intact.
        if (container.findViewById(R.id.yes_no_selection_group) == null) {
            container.addView(view);
        }
        if(hashMap == null) {
            hashMap = new HashMap<>();
        }
        yesNoSelectionGroup = parent.findViewById(R.id.yes_no_selection_group);
        yesNoSelectionGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Restores the remembered choice; if this changes the checked button, the listener records
        // it in the map.
        yesNoSelectionGroup.check(currentCheckedId);
    }

    @Override
    public void onResume() {
        // Sets STEP_THREE before the base onResume, so the step count text shows 3 and
        // getNextFragment picks the page after this one.
        setCurrentStep(StepNumber.STEP_THREE);
        super.onResume();
    }

}
