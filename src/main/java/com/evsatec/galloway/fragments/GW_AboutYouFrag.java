/*
 * Customises the base about-you screen by adding an "Other" gender choice, turning the age field
 * into a date-of-birth field that opens a bottom-sheet date picker, hiding the email field and
 * embedding a profile picture fragment. Height and weight ruler pickers are added as child
 * fragments and share one tab listener, so changing the unit tab in one switches the other and
 * updates the metric flag. When Continue is pressed, onboarding is marked complete and both
 * pickers save their values before the base class continues.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.BaseRulerPickerFrag;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.UploadProfilePicFragment;
import com.lannorix.jillianmichaels.fragments.onBoardingFragments.AboutYouFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_OnboardingActivity;
import com.evsatec.galloway.bottomsheets.DatePickerBottomDialogFrag;
import com.evsatec.galloway.fragments.myprofile.GW_UploadProfilePicFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GW_AboutYouFrag extends AboutYouFragment {

    private TextInputLayout emailInputLayout;
    private HeightPickerFrag heightPickerFrag;
    private WeightPickerFrag weightPickerFrag;

    /**
     * Each callback copies the tab index to the other picker and then reads that picker's metric
     * state; the isAdded check skips the sync while the other picker is not attached.
     */
    private final BaseRulerPickerFrag.OnPickerTabChangedListener listener = new BaseRulerPickerFrag.OnPickerTabChangedListener() {
        @Override
        public void onHeightPickerTabChanged(int index) {
            if (weightPickerFrag != null && weightPickerFrag.isAdded()) {
                weightPickerFrag.selectTab(index);
                setIsUnitInMetrics(weightPickerFrag.isMetricPickerSelected());
            }
        }

        @Override
        public void onWeightPickerTabChanged(int index) {
            if (heightPickerFrag != null && heightPickerFrag.isAdded()) {
                heightPickerFrag.selectTab(index);
                setIsUnitInMetrics(heightPickerFrag.isMetricPickerSelected());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initToolBar() {
        // In the onboarding activity the title is set only when an action bar exists; other hosts
        // use the base toolbar setup.
        if (activity instanceof GW_OnboardingActivity) {
            if (activity.getSupportActionBar() != null) {
                activity.setToolBarTitle(getString(R.string.details));
            }
        } else {
            super.initToolBar();
        }

    }

    @Override
    protected String getGenderForCheckId(int checkedRadioBtnId) {
        // getGenderForCheckId, checkRadioBoxForGender and isCheckedRadioBtnValid must agree on
        // R.id.other_button and the string "Other", or a saved "Other" gender would not
        // round-trip.
        if (checkedRadioBtnId==R.id.other_button) {
            return "Other";
        }
        return super.getGenderForCheckId(checkedRadioBtnId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailInputLayout = view.findViewById(R.id.email_selection);
        // The editable text view is looked up inside the email layout rather than in the whole
        // view.
        TextInputEditText emailTextView = emailInputLayout.findViewById(R.id.main_text);

        // Age
        EditText ageEditText = (EditText) getAgeTextView();
        // Zero ids mean no drawable, so only a calendar icon is shown, at the end of the field.
        ageEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0);
        // With typing disabled, a tap goes to the click listener and opens the picker instead of
        // the keyboard.
        disableInputForEditText(ageEditText);
        ageEditText.setOnClickListener(v -> {
            openDatePickerDialog();
        });

        // Email field is hidden.
        emailInputLayout.setVisibility(View.GONE);
        disableInputForEditText(emailTextView);
        // The stored email is still written into the hidden field.
        setNameOnTextView(emailTextView, UserPreferences.getEmail());

        // Load the profile picture fragment into the view container.
        addProfilePicFragment();

        // A date picker restored after recreation reports to this instance.
        DatePickerBottomDialogFrag datePicker = (DatePickerBottomDialogFrag) getChildFragmentManager().findFragmentByTag(DatePickerBottomDialogFrag.class.getSimpleName());
        // The lookup uses the same tag that openDatePickerDialog passes to show, so the two tags
        // must stay equal.
        if (datePicker != null) datePicker.setOnDateSetListener(this::setAge);
    }

    private void addProfilePicFragment() {
        // replace with a fixed tag swaps out any earlier picture fragment instead of stacking a
        // second one; commitAllowingStateLoss lets the transaction run even after state has been
        // saved.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container_view,
                UploadProfilePicFragment.getInstance(UserPreferences.getProfilePic(), GW_UploadProfilePicFragment.class),
                UploadProfilePicFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    private void disableInputForEditText(EditText editText) {
        // Focus is turned off in both modes and TYPE_NULL keeps the soft keyboard away, while
        // clickable stays true so the click listener still fires.
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);
        editText.setOnLongClickListener(null);
        editText.setClickable(true);
        editText.setInputType(InputType.TYPE_NULL);
    }

    @Override
    protected void setUpHintLabels() {
        ((TextInputLayout)getFirstNameGroup()).setHint(getString(R.string.first_name));
        ((TextInputLayout)getLastNameGroup()).setHint(getString(R.string.last_name));
        ((TextInputLayout)getAgeViewGroup()).setHint(getString(R.string.date_of_birth));
        emailInputLayout.setHint(getString(R.string.email_hint_text));
    }

    @Override
    protected String getFormattedTextForAge(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so (1990, 0, 5) formats as "Jan 05, 1990" in an English
        // locale; the month name follows the device locale.
        calendar.set(year, month, dayOfMonth);

        String pattern = "MMM dd, yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }

    // Open only the age picker.
    @Override
    protected void openDatePickerDialog() {
        // The picker starts at the stored birthday or a default from getBirthdayDate, and each
        // chosen date goes to setAge.
        new DatePickerBottomDialogFrag(getBirthdayDate(), (year, monthOfYear, dayOfMonth) -> {
            // Let's get the selected date.
            setAge(year, monthOfYear, dayOfMonth);
        }).show(getChildFragmentManager(), DatePickerBottomDialogFrag.class.getSimpleName());
    }

    private Date getBirthdayDate() {
        Date birthday = UserPreferences.getBirthday();
        Calendar birthdayDate = Calendar.getInstance();
        if (birthday != null) {
            birthdayDate.setTime(birthday);
        } else {
            // With no stored birthday, the default is 25 years before now, keeping today's month
            // and day.
            birthdayDate.set(Calendar.YEAR, birthdayDate.get(Calendar.YEAR) - 25);
        }
        return birthdayDate.getTime();
    }

    @Override
    protected void initHeightAndWeightTextView() {
        addHeightPickerToView();
        addWeightPickerToView();
    }

    /**
     * The same picker instance is kept across calls, so the shared listener and its selected tab
     * carry over.
     */
    private void addHeightPickerToView() {
        if (heightPickerFrag == null) {
            heightPickerFrag = new HeightPickerFrag(listener);
        }

        // Any picker of this type already in the child manager, such as one restored after
        // recreation, is removed before the held instance is added, so the container does not show
        // two.
        for (Fragment frag : getChildFragmentManager().getFragments()) {
            if (frag != null && frag instanceof HeightPickerFrag) {
                getChildFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
            }
        }
        getChildFragmentManager().beginTransaction().add(R.id.picker_container, heightPickerFrag, HeightPickerFrag.class.getSimpleName()).commit();
    }

    private void addWeightPickerToView() {
        if (weightPickerFrag == null) {
            weightPickerFrag = new WeightPickerFrag(listener);
        }

        for (Fragment frag : getChildFragmentManager().getFragments()) {
            if (frag != null && frag instanceof WeightPickerFrag) {
                getChildFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
            }
        }
        getChildFragmentManager().beginTransaction().add(R.id.picker_container, weightPickerFrag, WeightPickerFrag.class.getSimpleName()).commit();
    }

    @Override
    protected void onContinueBtnClicked() {
        // The user is marked as done with onboarding before the picker values are saved and before
        // the base handler runs.
        UserPreferences.markUserOnboardingComplete();  // New User has completed Onboarding.
        // Save the values selected in the pickers.
        if (heightPickerFrag != null) { heightPickerFrag.saveSelectedValueToPrefs(); }
        if (weightPickerFrag != null) { weightPickerFrag.saveSelectedValueToPrefs(); }
        super.onContinueBtnClicked();
    }

    @Override
    protected boolean isSelectedHeightAndWeightValid() {
        // Both pickers must exist, and a value of 0 or below in either one fails validation.
        return heightPickerFrag.getSelectedPickerValue() > 0 && weightPickerFrag.getSelectedPickerValue() > 0 ;
    }

    @Override
    protected void checkRadioBoxForGender(String gender) {
        // The match ignores case, so "other" or "OTHER" also checks the Other button; any other
        // value goes to the base class.
        if (gender.equalsIgnoreCase("Other")) {
            getMaleFemaleSelectionGroup().check(R.id.other_button);
        } else {
            super.checkRadioBoxForGender(gender);
        }
    }

    @Override
    protected boolean isCheckedRadioBtnValid(int checkedRadioButtonId) {
        // The Other button is accepted here; every other id is judged by the base class.
        return checkedRadioButtonId == R.id.other_button || super.isCheckedRadioBtnValid(checkedRadioButtonId);
    }

}
