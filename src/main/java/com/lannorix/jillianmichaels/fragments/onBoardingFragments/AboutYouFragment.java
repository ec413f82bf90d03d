/*
 * Collects the user's first and last name, gender, birthday, height and weight, both as an
 * onboarding step and inside a profile settings parent fragment. onViewCreated binds the views,
 * fills them from UserPreferences and attaches a shared click listener, a gender listener and a
 * date listener. Gender and birthday are written to UserPreferences as soon as they change and
 * flagged for upload. Height and weight come back from separate picker activities and are reread
 * from UserPreferences. The unit choice and the names are saved only when continue passes
 * validation.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingHeightPickerActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingWeightPickerActivity;
import com.evsatec.galloway.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AboutYouFragment extends Fragment {

    /**
     * Key of the boolean a picker activity returns for the unit system; a missing extra reads as
     * false, which selects imperial display.
     */
    public static final String EXTRA_UNIT_TYPE_VALUE = "com.evsatec.galloway.extra_unit_type_value";


    public static final String FEMALE = "Female";
    public static final String MALE = "Male";
    public static final String OTHER = "Other";

    /**
     * Restricts annotated strings to these three constants; source retention means it is checked
     * only by tooling, not at runtime.
     */
    @StringDef(value = {
            MALE
            , FEMALE
            , OTHER
    })
    @Retention(RetentionPolicy.SOURCE)
    protected @interface Gender {

    }

    /**
     * Host activity, assigned in onAttach by casting the context, so a host that is not a
     * GenericParentActivity fails there with ClassCastException.
     */
    protected GenericParentActivity activity;

    /**
     * Enables the button only when every field passes; it never sets it back to disabled, so any
     * disabling has to happen elsewhere.
     */
    private void enableContinueButton() {
        // Only the male and female buttons count, so a cleared group (id -1) keeps the button off.
        if (isCheckedRadioBtnValid(maleFemaleSelectionGroup.getCheckedRadioButtonId()))
            if (!TextUtils.isEmpty(firstNameTextView.getText().toString()))
                if (!TextUtils.isEmpty(lastNameTextView.getText().toString()))
                    if (!TextUtils.isEmpty(ageTextView.getText().toString()))
                        if (isSelectedHeightAndWeightValid())
                            continueButton.setEnabled(true);

    }

    /**
     * A height of zero or less leaves the field untouched and empty, which keeps
     * isSelectedHeightAndWeightValid false.
     */
    private void setHeightInTextView(float heightInCm) {
        if (heightInCm > 0) {
            // The cast truncates, so 180.9 cm shows as "180 cm".
            String heightText = String.format("%s cm", (int) heightInCm);

            if (!isUnitInMetrics) {

                double heightInFeetDouble = UtilityMethods.centimetersToFeet(heightInCm);
                // Feet are floored, but the inch remainder comes from rounded total inches, so the
                // remainder can reach 12.
                long heightInFeetLong = Math.round(Math.floor(heightInFeetDouble));
                long heightRemainingInInch = Math.round(UtilityMethods.centimetersToInches(heightInCm)) - (heightInFeetLong * 12);
                // Carries a full foot: if feet floor to 5 while total inches round to 72, the
                // remainder 72 - 60 = 12 becomes 6' 0".
                if (heightRemainingInInch >= 12) {
                    heightRemainingInInch = heightRemainingInInch % 12;
                    heightInFeetLong += 1;
                }

                heightText = String.format("%s' %s\"", heightInFeetLong, heightRemainingInInch);
            }

            heightTextView.setText(heightText);
        }
    }

    /**
     * Metric weight is truncated to whole kilograms; imperial weight is rounded to whole pounds.
     */
    private void setWeightInTextView(float weightInKg) {
        if (weightInKg > 0) {
            String weightText = String.format("%s Kg", (int) weightInKg);
            if (!isUnitInMetrics) {
                weightText = String.format("%s lb", Math.round(UtilityMethods.lbsForKg(weightInKg)));
            }

            weightTextView.setText(weightText);
        }

    }

    /**
     * Anything other than "Male", compared ignoring case, selects the female button, including
     * null, empty and "Other".
     */
    protected void checkRadioBoxForGender(@Nullable String genderString) {
        int defaultSelected = R.id.female_button;
        if (!(TextUtils.isEmpty(genderString)))
            if (genderString.equalsIgnoreCase(MALE))
                defaultSelected = R.id.male_button;

        maleFemaleSelectionGroup.check(defaultSelected);
    }

    protected final TextView getAgeTextView() {
        return ageTextView;
    }

    protected final ViewGroup getAgeViewGroup() {
        return ageViewGroup;
    }

    protected final ViewGroup getFirstNameGroup() {
        return firstNameGroup;
    }

    /**
     * Returns whole years, dropping one year when this year's month and day are before the birth
     * month and day. Returns null when the result is 0 or negative, so the age field stays blank and
     * the continue button is not enabled.
     */
    protected String getFormattedTextForAge(int year, int month, int dayOfMonth) {
        String age = null;

        Calendar birthCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();

        // Month is zero-based as the DatePicker supplies it; the time of day stays at the current
        // time, but only date fields are compared below.
        birthCalendar.set(year, month, dayOfMonth);

        int differenceYears = (nowCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR));
        // Checks months first and days only when the months match; only the sign matters. Now
        // March 10 against a birthday of March 15 gives -5, so one year is dropped.
        int differenceDays = nowCalendar.get(Calendar.MONTH) != birthCalendar.get(Calendar.MONTH)
                ? nowCalendar.get(Calendar.MONTH) - birthCalendar.get(Calendar.MONTH)
                : nowCalendar.get(Calendar.DAY_OF_MONTH) - birthCalendar.get(Calendar.DAY_OF_MONTH);

        if (differenceDays < 0) {
            differenceYears = differenceYears - 1;
        }

        if (differenceYears > 0) {
            age = String.valueOf(differenceYears);
        }

        return age;
    }

    /**
     * Returns null for any id other than the two buttons, and the gender listener stores that null
     * as is.
     */
    @Gender
    protected String getGenderForCheckId(@IdRes int id) {
        @Gender String gender = null;
        if (id == R.id.male_button) {
            gender = MALE;
        } else if (id == R.id.female_button) {
            gender = FEMALE;
        }
        return gender;
    }

    protected final ViewGroup getLastNameGroup() {

        return lastNameGroup;
    }

    protected final RadioGroup getMaleFemaleSelectionGroup() {
        return maleFemaleSelectionGroup;
    }

    /**
     * Reads the stored kilograms and centimetres; stored values of zero leave both fields blank.
     */
    protected void initHeightAndWeightTextView() {

        float weight = UserPreferences.getWeightKG();
        setWeightInTextView(weight);

        float height = UserPreferences.getHeightCentimeters();
        setHeightInTextView(height);
    }

    protected void initToolBar() {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.about_you_profile_title));
            }
        }
    }

    protected boolean isCheckedRadioBtnValid(@IdRes int id) {
        return id == R.id.male_button || id == R.id.female_button;
    }

    /**
     * Checks only that the fields have text, and they get text only from positive stored values.
     */
    protected boolean isSelectedHeightAndWeightValid() {
        return !(TextUtils.isEmpty(weightTextView.getText().toString())) && !(TextUtils.isEmpty(heightTextView.getText().toString()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the groups looked up here are already bound.
        setUpHintLabels();
    }

    /**
     * Only RESULT_OK is handled here; other results go to super. Both fields are redrawn because
     * either picker can switch the unit system, and that changes both displays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request codes are the enum ordinals passed in the click listener, so only 0 and 1
            // are expected here.
            PickerRequestCodes requestCodes = PickerRequestCodes.values()[requestCode];
            switch (requestCodes) {
                case WEIGHT_PICKER:
                case HEIGHT_PICKER:
                    isUnitInMetrics = data.getBooleanExtra(EXTRA_UNIT_TYPE_VALUE, false);
                    break;

            }

            setWeightInTextView(UserPreferences.getWeightKG());
            setHeightInTextView(UserPreferences.getHeightCentimeters());
            enableContinueButton();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (GenericParentActivity) context;
    }

    /**
     * Names are validated in order, first then last; birthday and gender were already saved when
     * they changed. Subclasses overriding this must call super.
     */
    @CallSuper
    protected void onContinueBtnClicked() {
        if (TextUtils.isEmpty(firstNameTextView.getText().toString())) {
            Toast.makeText(getContext(), "Please Enter First Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(lastNameTextView.getText().toString())) {
            Toast.makeText(getContext(), "Please Enter Last Name", Toast.LENGTH_SHORT).show();
        } else {
            UserPreferences.setUnitInMetrics(isUnitInMetrics);
            UserPreferences.setFirstName(firstNameTextView.getText().toString());
            UserPreferences.setLastName(lastNameTextView.getText().toString());

            // In onboarding it advances to the next screen; under profile settings it pops the
            // back stack instead.
            if (activity instanceof OnboardingActivity) {
                activity.showNextScreen();
            } else if (getParentFragment() instanceof ProfileSettingsFragment) {

                getFragmentManager().popBackStack();

            }

        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item the host added, so this screen shows no menu entries.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_onboard_about_you, container, false);
    }

    /**
     * Order matters here: views are bound before setAge writes the age field, the unit flag is
     * loaded before height and weight are drawn, and the gender listener is attached only after
     * the stored gender is checked.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        maleFemaleSelectionGroup = (RadioGroup) view.findViewById(R.id.male_female_group);

        firstNameGroup = (ViewGroup) view.findViewById(R.id.first_name_selection);

        lastNameGroup = (ViewGroup) view.findViewById(R.id.last_name_selection);

        ageViewGroup = (ViewGroup) view.findViewById(R.id.age_selection);
        weightViewGroup = (ViewGroup) view.findViewById(R.id.weight_selection);
        heightViewGroup = (ViewGroup) view.findViewById(R.id.height_selection);

        titleTextView = (TextView) view.findViewById(R.id.about_you_title_textView);
        descTextView = (TextView) view.findViewById(R.id.about_you_desc_textView);

        // Every row layout reuses the id main_text, so each lookup is scoped to its own group.
        firstNameTextView = (TextView) firstNameGroup.findViewById(R.id.main_text);
        lastNameTextView = (TextView) lastNameGroup.findViewById(R.id.main_text);
        ageTextView = (TextView) ageViewGroup.findViewById(R.id.main_text);
        weightTextView = (TextView) weightViewGroup.findViewById(R.id.main_text);
        heightTextView = (TextView) heightViewGroup.findViewById(R.id.main_text);

        continueButton = (Button) view.findViewById(R.id.continue_btn);
        ageViewGroup.setOnClickListener(onClickListener);
        weightViewGroup.setOnClickListener(onClickListener);
        heightViewGroup.setOnClickListener(onClickListener);

        continueButton.setOnClickListener(onClickListener);

        initToolBar();

        // In settings mode the button reads as save and the onboarding title and description are
        // hidden.
        if (getParentFragment() instanceof ProfileSettingsFragment) {
            continueButton.setText(getString(R.string.save_button_title));
            titleTextView.setVisibility(View.GONE);
            descTextView.setVisibility(View.GONE);
        }

        Date date = UserPreferences.getBirthday();
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // setAge also writes the birthday back and sets the upload flag, so simply opening the
            // screen with a stored birthday marks the prefs for upload.
            setAge(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        // Must come before initHeightAndWeightTextView, which formats using this flag.
        isUnitInMetrics = UserPreferences.UserWantsMetricUnits();


        String firstName = UserPreferences.getFirstName();
        setNameOnTextView(firstNameTextView, firstName);

        String lastName = UserPreferences.getLastName();
        setNameOnTextView(lastNameTextView, lastName);

        initHeightAndWeightTextView();

        checkRadioBoxForGender(UserPreferences.getGender());

        // Attached after checkRadioBoxForGender, so the initial check does not write the gender or
        // flag an upload.
        maleFemaleSelectionGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        // A birthday picker restored after recreation reports to this instance.
        DatePickerFragment datePicker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.class.getSimpleName());
        if (datePicker != null) datePicker.setOnDateSetListener(onDateSetListener);

        // Enables continue at once when every stored value is already present.
        enableContinueButton();

        setHasOptionsMenu(true);
    }

    protected void openDatePickerDialog() {
        DatePickerFragment fragment = DatePickerFragment.getInstance(onDateSetListener);

        // The class-name tag lets onViewCreated find this picker again after recreation.
        fragment.show(activity.getSupportFragmentManager(), DatePickerFragment.class.getSimpleName());
    }

    /**
     * The age text is null for today or a future date, but the birthday is still stored and the
     * upload flag is still set.
     */
    public void setAge(int year, int month, int dayOfMonth) {

        ageTextView.setText(getFormattedTextForAge(year, month, dayOfMonth));

        // The GregorianCalendar constructor sets the time to midnight, so the stored birthday
        // carries no time of day.
        Calendar calender = new GregorianCalendar(year, month, dayOfMonth);

        Date birthdayDate = calender.getTime(); // this is the date object

        UserPreferences.setBirthday(birthdayDate);

        enableContinueButton();
        UserPreferences.setUserPrefsNeedUpload(true);
    }

    protected final void setIsUnitInMetrics(boolean isUnitInMetrics) {
        this.isUnitInMetrics = isUnitInMetrics;
    }

    /**
     * Used for both first and last name; an empty value leaves whatever text the view already
     * holds.
     */
    protected void setNameOnTextView(TextView firstNameTextView, String firstName) {
        if (!(TextUtils.isEmpty(firstName)))
            firstNameTextView.setText(firstName);
    }

    protected void setUpHintLabels() {
        // All rows share the hint_text id, so each lookup is scoped to its group.
        TextView firstName = firstNameGroup.findViewById(R.id.hint_text);
        firstName.setText(getResources().getString(R.string.first_name));

        TextView lastName = lastNameGroup.findViewById(R.id.hint_text);
        lastName.setText(getResources().getString(R.string.last_name));

        TextView age = ageViewGroup.findViewById(R.id.hint_text);
        age.setText(getResources().getString(R.string.age));

        TextView weight = weightViewGroup.findViewById(R.id.hint_text);
        weight.setText(getResources().getString(R.string.weight));

        TextView height = heightViewGroup.findViewById(R.id.hint_text);
        height.setText(getResources().getString(R.string.height));

    }

    /**
     * True means metric. It is loaded from UserPreferences, replaced by picker results and saved
     * only on continue.
     */
    private boolean isUnitInMetrics;
    private ViewGroup firstNameGroup;
    private ViewGroup lastNameGroup;
    private ViewGroup ageViewGroup;
    private ViewGroup weightViewGroup;
    private ViewGroup heightViewGroup;
    private RadioGroup maleFemaleSelectionGroup;
    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView ageTextView;
    private TextView weightTextView;
    private TextView heightTextView;
    private TextView titleTextView;
    private TextView descTextView;
    private Button continueButton;
    private boolean changedUserPrefs = false;

    private static final String TAG = "AboutYouFragment";

    @SuppressWarnings("FieldCanBeLocal")
    private final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            setAge(year, month, dayOfMonth);
        }
    };
    /**
     * Saves every gender change immediately and marks the prefs for upload, independently of the
     * continue button.
     */
    private final RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            enableContinueButton();
            String gender = getGenderForCheckId(checkedId);
            UserPreferences.setGender(gender);
            UserPreferences.setUserPrefsNeedUpload(true);
        }
    };

    /**
     * One listener serves all four clickable views and dispatches on the view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.continue_btn) {
                onContinueBtnClicked();

            } else if (id == R.id.age_selection) {
                openDatePickerDialog();
            } else if (id == R.id.weight_selection) {
                Intent intent = new Intent(activity, OnboardingWeightPickerActivity.class);
                startActivityForResult(intent, PickerRequestCodes.WEIGHT_PICKER.ordinal());
            } else if (id == R.id.height_selection) {
                Intent intent = new Intent(activity, OnboardingHeightPickerActivity.class);
                startActivityForResult(intent, PickerRequestCodes.HEIGHT_PICKER.ordinal());
            }
        }
    };

    /**
     * The ordinals double as request codes, WEIGHT_PICKER 0 and HEIGHT_PICKER 1, so reordering the
     * constants changes them.
     */
    private enum PickerRequestCodes {WEIGHT_PICKER, HEIGHT_PICKER}
}
