/*
 * Base for each cancel-subscription step. It inflates a shared layout holding a step counter,
 * title, description, content container and next button, and leaves the text and content to
 * subclasses through abstract hooks. On each onResume it calls those hooks and then initView,
 * after the subclass has set the static current step. A tap on next hands the subclass's answer
 * map and the step ordinal to the host, which is the activity or else the parent fragment, and
 * then reports the click. getNextFragment uses the same static step to pick the following page.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evsatec.galloway.R;

import java.util.HashMap;

/**
 * The class process the process of
 * collecting user feedback before cancelling subscription.
 * The user feedback is in the form of user's selection on the view
 */

public abstract class CancelSubscriptionBaseFragment extends Fragment {

    private TextView stepCountText;
    private TextView cancelSubsTitle;
    private TextView cancelSubsDesc;
    private Button nextButton;
    private FrameLayout frameLayout;
    private OnCancelSubFeedbackEvents listener;
    /**
     * Static, so every step fragment shares it; it holds the step of whichever fragment resumed
     * last.
     */
    protected static StepNumber currentStep;


    public static StepNumber getCurrentStepNumber() {
        return currentStep;
    }

    public static CancelSubscriptionBaseFragment getNextFragment(Bundle bundle) {
        CancelSubscriptionBaseFragment fragment = null;
        // currentStep must be set before this is called. Each step maps to the page after it; for
        // example STEP_TWO yields the third fragment, while STEP_LAST matches no case and null is
        // returned.
        switch (currentStep) {
            case STEP_ZERO:
                fragment = CancelSubsFirstFragment.getInstance(bundle);
                break;
            case STEP_ONE:
                fragment = CancelSubsSecondFragment.getInstance(bundle);
                break;
            case STEP_TWO:
                fragment = CancelSubsThirdFragment.getInstance(bundle);
                break;
            case STEP_THREE:
                fragment = CancelSubsFourthFragment.getInstance(bundle);
                break;
        }
        return fragment;
    }

    public static void setCurrentStep(StepNumber currentStep) {
        CancelSubscriptionBaseFragment.currentStep = currentStep;
    }

    public enum StepNumber {
        STEP_ZERO,
        STEP_ONE,
        STEP_TWO,
        STEP_THREE,
        STEP_LAST;
    }

    public enum CancelFeedbackKeys {
        /**
         * Each constant's text is the map key sent with the feedback; for example
         * KEY_REASON_FOR_CANCEL keys its value as "KeyReasonForCancel".
         */
        KEY_REASON_FOR_CANCEL("KeyReasonForCancel"),
        KEY_IS_USER_WILLING_TO_RETURN("IsUserWillingToComeBack");

        private String text;
        CancelFeedbackKeys(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int buttonClicked = view.getId();
            switch (buttonClicked) {
                case R.id.next_button:
                    // The listener is resolved in onActivityCreated, or that method throws, so by
                    // the time of a click it is normally set.
                    if (listener != null) {
                        HashMap<String, String> hashMap = getKeyValueMapping();
                        // Feedback is sent first and the click report second, both with the same
                        // ordinal, for example 2 on the reasons page.
                        listener.userFeedbackForStep(hashMap, getCurrentStepNumber().ordinal());
                        listener.reportNextBtnClick(getCurrentStepNumber().ordinal());
                    }
                    break;
            }
        }
    };

    /**
     * Callbacks the host must provide: one receives each step's answers with its ordinal, the
     * other is told the next button was pressed.
     */
    public interface OnCancelSubFeedbackEvents{
        void userFeedbackForStep(HashMap<String, String> dataMap, int step);
        void reportNextBtnClick(int currentStep);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.cancel_subscription_base_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        nextButton = view.findViewById(R.id.next_button);
        stepCountText = view.findViewById(R.id.step_count_text);
        cancelSubsTitle = view.findViewById(R.id.cancel_subs_title);
        cancelSubsDesc = view.findViewById(R.id.cancel_subs_desc);
        frameLayout = view.findViewById(R.id.cancel_subscription_container);
        nextButton.setOnClickListener(onClickListener);

        // The activity is checked before the parent fragment, so it wins when both implement the
        // interface. If neither does, the exception makes a wrong host fail at once.
        if(getActivity() instanceof OnCancelSubFeedbackEvents) {
            listener = (OnCancelSubFeedbackEvents) getActivity();
        } else if(getParentFragment() instanceof OnCancelSubFeedbackEvents) {
            listener = (OnCancelSubFeedbackEvents) getParentFragment();
        } else {
            throw new RuntimeException("Caller must implement OnCancelSubFeedbackEvents listener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hooks run in this order on every resume, with initView last so content is added
        // after the texts are set.
        setButtonText(nextButton);
        displayTextTitle(cancelSubsTitle);
        displayTextDescription(cancelSubsDesc);
        int currentStep = getCurrentStepNumber().ordinal();
        // The enum ordinal is formatted into the step count text, so STEP_ONE shows 1; the
        // numbering follows the enum's declaration order.
        String stepCountTitleText = String.format(getString(R.string.cancel_subs_step_count_text), currentStep);
        stepCountText.setText(stepCountTitleText);
        initView(frameLayout, getView());
    }

    protected abstract void setButtonText(Button nextButton);
    /**
     * Displays the title text
     * @param stepCountTitle
     */
    protected abstract void displayTextTitle(TextView stepCountTitle);
    /**
     * Displays the description text
     * @param description
     */
    protected abstract void displayTextDescription(TextView description);
    protected abstract HashMap<String, String> getKeyValueMapping();
    /**
     * Init any data or view inflation.
     * @param frameLayout the view inside which inflate and
     *                   add the child view
     * @param view
     */
    protected abstract void initView(FrameLayout frameLayout, View view);
}
