/*
 * Lets the user pick a height either in centimetres on one picker or in feet and inches on two
 * pickers, starting from the stored height or from 167 cm when none is stored. Switching the unit
 * radio button converts whatever the pickers show into the other unit and resets their ranges, so
 * picker1 holds centimetres or feet depending on the checked unit. Saving converts the choice to
 * centimetres, stores it in UserPreferences, flags the preferences for upload and returns
 * RESULT_OK with a boolean telling whether the metric unit was chosen. Cancel returns
 * RESULT_CANCELED.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;

public class OnboardingHeightPickerActivity extends Activity {
    private RadioGroup heightUnitSelector;
    private NumberPicker picker1;
    private NumberPicker picker2;
    private Button saveButton;
    private View cancelButton;
    /**
     * Height in centimetres: seeded in onCreate, overwritten by a feet/inch save, and tested
     * before the activity returns its result.
     */
    private float height;
    /**
     * True when the saved value came from the centimetre picker; sent back in the result intent.
     */
    private boolean isUnitInMetrics;

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // picker1 still holds centimetres here, because the unit has just changed from cm, so
            // its value is split into feet and inches.
            if (checkedId == R.id.ft_in_unit) {
                showHeightInFeet(picker1.getValue());
            } else if (checkedId == R.id.cm_unit) {
                // picker1 and picker2 still hold feet and inches, and their sum in centimetres is
                // truncated to a whole number before display.
                showHeightInCm(picker1.getValue(), picker2.getValue());
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.save_button) {
                final Intent intent = OnboardingHeightPickerActivity.this.getIntent();
                final int checkedRadioButtonId = heightUnitSelector.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.ft_in_unit) {
                    int feet = picker1.getValue();
                    int inches = picker2.getValue();

                    // A zero in both pickers leaves both the height field and the stored value
                    // unchanged.
                    if (feet > 0 || inches > 0) {
                        double mFtInToCm = UtilityMethods.feetToCentimeters(feet)
                                + UtilityMethods.inchesToCentimeters(inches);
                        height = (float) mFtInToCm;
                        UserPreferences.setHeightCentimeters(height);
                        isUnitInMetrics = false;
                    }
                } else if (checkedRadioButtonId == R.id.cm_unit) {
                    int cm = picker1.getValue();
                    if (cm > 0) {
                        UserPreferences.setHeightCentimeters(cm);
                        isUnitInMetrics = true;
                    }
                }
                // The upload flag is set on every save press, even when no new height was stored.
                UserPreferences.setUserPrefsNeedUpload(true);
                // height is the onCreate value unless the feet/inch branch replaced it; a
                // non-positive value keeps the activity open with a prompt instead of finishing.
                if (height > 0) {
                    intent.putExtra("com.evsatec.galloway.extra_unit_type_value", isUnitInMetrics);
                    OnboardingHeightPickerActivity.this.setResult(RESULT_OK, intent);
                    OnboardingHeightPickerActivity.this.finish();
                } else {
                    Toast.makeText(getApplicationContext(),"Please select the value!",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.cancel_button) {
                OnboardingHeightPickerActivity.this.setResult(RESULT_CANCELED);
                OnboardingHeightPickerActivity.this.finish();
            }
        }
    };

    /**
     * Switches picker1 to whole centimetres from 91 to 241 and hides the inch picker. The bounds
     * are set before setValue, so the value is applied against the centimetre range rather than
     * the previous feet range.
     */
    private void displayHeightInCm(int heightCm) {
        // Hide second picker.
        picker2.setVisibility(View.GONE);
        // Set the minimum and maximum value for this picker
        int start = 91;
        int end = 241;
        picker1.setMinValue(start);
        picker1.setMaxValue(end);
        picker1.setValue(heightCm);
    }

    private void showHeightInCm(int heightFt, int heightIn) {
        displayHeightInCm((int) (UtilityMethods.feetToCentimeters(heightFt)
                + UtilityMethods.inchesToCentimeters(heightIn)));
    }

    /**
     * Splits a centimetre height into whole feet, truncated, and the remaining inches, rounded. It
     * then gives picker1 the feet range 3 to 7 and picker2 the inch range 0 to 11.
     */
    private void showHeightInFeet(float heightCm) {
        int convertedFt = (int) UtilityMethods.centimetersToFeet(heightCm);
        int convertedIn = (int) Math.round((UtilityMethods.centimetersToInches(heightCm) -
                (convertedFt * 12)));
        // Rounding up to a full foot carries over into the feet picker
        if (convertedIn == 12) {
            // For example, 5 whole feet with an inch total of 71.6 give round(11.6) = 12, which
            // becomes 6 ft 0 in because 12 lies outside picker2's 0 to 11 range.
            convertedFt += 1;
            convertedIn = 0;
        }

        int start = 3;
        int end = 7;

        picker1.setMinValue(start);
        picker1.setMaxValue(end);
        picker2.setVisibility(View.VISIBLE);
        picker2.setMinValue(0);
        picker2.setMaxValue(11);
        // Values are set only after the ranges, so they fall within the new feet and inch bounds.
        picker1.setValue(convertedFt);
        picker2.setValue(convertedIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_onboard_height_picker);
        heightUnitSelector = (RadioGroup) findViewById(R.id.height_unit_selector);
        picker1 = (NumberPicker) findViewById(R.id.ft_number_picker);
        picker2 = (NumberPicker) findViewById(R.id.in_number_picker);
        saveButton = (Button) findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancel_button);

        // Stored heights of zero or below fall back to 167 cm.
        height = UserPreferences.getHeightCentimeters();
        if (height <= 0) {
            height = 167;
        }
        if (UserPreferences.UserWantsMetricUnits()) {
            heightUnitSelector.check(R.id.cm_unit);
            displayHeightInCm((int) height);
        } else {
            heightUnitSelector.check(R.id.ft_in_unit);
            showHeightInFeet(height);
        }

        // The listener is attached only after the initial check() above, so choosing the starting
        // unit does not also run a conversion of the picker values.
        heightUnitSelector.setOnCheckedChangeListener(onCheckedChangeListener);
        saveButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
    }
}
