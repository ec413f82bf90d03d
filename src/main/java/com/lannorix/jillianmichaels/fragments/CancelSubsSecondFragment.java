/*
 * Collects the reason for cancelling a subscription as the second step of the cancel flow. The
 * base fragment's onResume calls initView, which adds the reason radio group to the shared
 * container and attaches the listener. Each change of choice writes the button's label into
 * hashMap under the reason key. The exception is the other option, which opens a dialog and stores
 * the typed text when that dialog closes. The base class's next button reads the same map through
 * getKeyValueMapping.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsatec.galloway.R;

import java.util.HashMap;

/**
 * Fragment asks for user's reason of
 * cancelling subscription
 * and displays a list of options
 * as radio buttons
 */

public class CancelSubsSecondFragment extends CancelSubscriptionBaseFragment {
    private RadioGroup cancelReasonSelectionGroup;
    /**
     * Kept across resumes so initView can restore the last choice; it starts on the not-exercising
     * option.
     */
    private int currentCheckedId = R.id.not_exercise_selection_button;
    /**
     * Created in initView and kept for the fragment's life, so answers survive the view being
     * rebuilt on each resume.
     */
    private HashMap<String, String> hashMap;
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            currentCheckedId = checkedId;
            RadioButton checkedButton = group.findViewById(currentCheckedId);
            String cancelReasonSelectionOptionName = checkedButton.getText().toString();
            // Choosing other stores nothing at once; the map keeps its previous reason until the
            // dialog closes.
            if(checkedId == R.id.other_selection_button) {
                initUserDialog();
            } else {
                hashMap.put(CancelFeedbackKeys.KEY_REASON_FOR_CANCEL.toString(), cancelReasonSelectionOptionName);
            }
        }
    };

    public static CancelSubsSecondFragment getInstance(Bundle bundle) {
        CancelSubsSecondFragment cancelSubsSecondFragment = new CancelSubsSecondFragment();
        cancelSubsSecondFragment.setArguments(bundle);
        return cancelSubsSecondFragment;
    }

    private void initUserDialog() {
        AlertDialog.Builder alertDialogBuiler = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.cancel_subs_user_input_dialog, null);
        alertDialogBuiler.setView(view);
        final EditText editText = view.findViewById(R.id.cancel_subs_dialog_edit_text);
        alertDialogBuiler.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        // Runs on any dismissal, whether from OK, back or an outside touch. The typed text,
        // possibly empty, replaces the reason each time the dialog goes away.
        alertDialogBuiler.setOnDismissListener(dialog -> {
            String editTextString = editText.getText().toString();
            hashMap.put(CancelFeedbackKeys.KEY_REASON_FOR_CANCEL.toString(), editTextString);
        });
        alertDialogBuiler.show();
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
        stepCountTitle.setText(getString(R.string.help_us_improve));
    }

    /**
     * Displays the description text
     *
     * @param description
     */
    @Override
    protected void displayTextDescription(TextView description) {
        description.setText(getString(R.string.cancel_subs_second_page_desc));
    }


    @Override
    protected HashMap<String, String> getKeyValueMapping() {
        return hashMap;
    }

    /**
     * Init any data or view inflation.
     * Init's view with the list of cancel reasons
     *
     * @param frameLayout the view inside which inflate and
     *                    add the child view
     * @param parent
     */
    @Override
    protected void initView(FrameLayout frameLayout, View parent) {
        FrameLayout container = parent.findViewById(R.id.cancel_subscription_container);
        View view = getLayoutInflater().inflate(R.layout.fragment_cancel_subs_second_page, null, false);
        // The page is inflated on every resume but added only when the container does not yet hold
        // the group, so a second resume never stacks another copy.
        if (container.findViewById(R.id.cancel_reason_selection_group) == null) {
            container.addView(view);
        }
        if(hashMap == null) {
            hashMap = new HashMap<>();
        }
        // Searching from parent finds the group whether it was just added or left over from an
        // earlier resume.
        cancelReasonSelectionGroup = parent.findViewById(R.id.cancel_reason_selection_group);
        cancelReasonSelectionGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Restores the remembered choice; when this changes the checked button, the listener fires
        // and records it in the map.
        cancelReasonSelectionGroup.check(currentCheckedId);
    }

    @Override
    public void onResume() {
        // Set before super.onResume because the base onResume reads the static step to build the
        // step count text, here from STEP_TWO, ordinal 2.
        setCurrentStep(StepNumber.STEP_TWO);
        super.onResume();
    }
}
