/*
 * Shows a bottom-sheet weight picker with a kg/lbs unit picker, a whole-number picker and a tenths
 * picker, starting from the stored weight or from 70 kg when none is stored. Changing the unit
 * converts the current whole-plus-tenth value and resets the main picker's range, so weightPicker
 * holds kilograms or pounds depending on the unit picker. Saving converts the choice to kilograms
 * and returns it with RESULT_OK and a metric flag. The weight is also stored and flagged for
 * upload unless the caller set EXTRA_SHOULD_PERSIST_AND_UPLOAD to false. Cancel, or dragging the
 * sheet closed, finishes the activity.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class OnboardingWeightPickerActivity extends Activity {
    /**
     * Positions in the unit picker, matching the order of the units array built in
     * initWeightUnitPicker.
     */
    private static final int INDEX_OF_KG = 0;
    private static final int INDEX_OF_LBS = 1;
    /**
     * Result extra carrying the chosen weight in kilograms as a float.
     */
    public static final String EXTRA_WEIGHT_IN_METRICS_VALUE = "com.evsatec.galloway.extra_weight_in_metrics_value";
    /**
     * Boolean request extra; when false, the picker only returns the weight and leaves
     * UserPreferences untouched.
     */
    public static final String EXTRA_SHOULD_PERSIST_AND_UPLOAD = "com.evsatec.galloway.extra_should_persist_and_upload";
    private NumberPicker weightUnitSelector;
    private NumberPicker weightPicker;
    private NumberPicker secondPicker;
    /**
     * Read from the launching intent at the end of onCreate.
     */
    private boolean shouldPersistAndUpload;
    private Button saveButton;
    private View cancelButton;
    private boolean isUnitInMetrics;

    private final View.OnClickListener onClickListener = v -> {
        final int id = v.getId();
        if (id == R.id.save_button) {
            final Intent intent = OnboardingWeightPickerActivity.this.getIntent();
            final int unitIndex = weightUnitSelector.getValue();
            // getValue reads the pickers in the currently selected unit, so in lbs mode the value
            // is converted; for example, 154 and 3 give 154.3 lbs passed to kgForLbs.
            float weightInKG = getValue();
            if (unitIndex == INDEX_OF_LBS) {
                weightInKG = (float) UtilityMethods.kgForLbs(getValue());
                isUnitInMetrics = false;
            } else {
                isUnitInMetrics = true;
            }

            if (shouldPersistAndUpload) {
                UserPreferences.setWeightKG(weightInKG);
                UserPreferences.setUserPrefsNeedUpload(true);
            }
            // The weight and unit flag are returned whether or not they were persisted.
            intent.putExtra(EXTRA_WEIGHT_IN_METRICS_VALUE, weightInKG);
            intent.putExtra("com.evsatec.galloway.extra_unit_type_value", isUnitInMetrics);
            OnboardingWeightPickerActivity.this.setResult(RESULT_OK, intent);
            OnboardingWeightPickerActivity.this.finish();
        } else if (id == R.id.cancel_button) {
            OnboardingWeightPickerActivity.this.setResult(RESULT_CANCELED);
            OnboardingWeightPickerActivity.this.finish();
        }
    };

    /**
     * The kilogram range 35 to 181 is set before setValue, so the value is applied against these
     * bounds rather than the previous pound range.
     */
    private void displayWeightInKg(int weightKg) {
        // Set the minimum and maximum value for this picker
        int start = 35;
        int end = 181;
        weightPicker.setMinValue(start);
        weightPicker.setMaxValue(end);
        weightPicker.setValue(weightKg);
    }

    /**
     * Combines the whole-number picker with the tenths picker; for example, 70 and 5 give 70.5, in
     * whatever unit the main picker currently shows.
     */
    private float getValue() {
        return weightPicker.getValue() + (secondPicker.getValue() / 10.0f);
    }

    /**
     * Opens the sheet fully and skips the collapsed state, so dragging it down hides it. On
     * hiding, the activity finishes with no transition and without setting a result, which leaves
     * the default RESULT_CANCELED.
     */
    private void initBottomSheetBehavior() {
        final View bottomSheetContainer = findViewById(R.id.container);
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior
                .from(bottomSheetContainer);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void initWeightUnitPicker() {
        final String[] units = {"kg", "lbs"};
        weightUnitSelector.setDisplayedValues(units);
        // The formatter indexes units directly with the picker value, which is why the range is
        // fixed at 0 to 1.
        weightUnitSelector.setFormatter(value -> units[value]);
        weightUnitSelector.setMinValue(0);
        weightUnitSelector.setMaxValue(1);
        // When this runs, the pickers still show the old unit, so the value read by getValue is
        // converted from that unit into the new one.
        weightUnitSelector.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal == INDEX_OF_LBS) {
                showWeightInLbs(getValue());
            } else {
                showWeightInKg(getValue());
            }
        });
    }

    /**
     * Takes a pound value, converts it to kilograms and rounds to a whole number; for example, a
     * conversion result of 70.4 becomes 70.
     */
    private void showWeightInKg(float weightLbs) {
        displayWeightInKg((int) Math.round(UtilityMethods.kgForLbs(weightLbs)));
    }

    /**
     * The pound range is 77 to 399; the kilogram input is converted and rounded to the nearest
     * whole pound before being set.
     */
    private void showWeightInLbs(float weightKg) {
        // Set the minimum and maximum value for this picker
        int start = 77;
        int end = 399;
        weightPicker.setMinValue(start);
        weightPicker.setMaxValue(end);
        weightPicker.setValue((int) Math.round(UtilityMethods.lbsForKg(weightKg)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_onboard_weight_picker);
        initBottomSheetBehavior();
        weightUnitSelector = findViewById(R.id.weight_unit_selector);
        weightPicker = findViewById(R.id.weight_number_picker);
        secondPicker = findViewById(R.id.second_number_picker);
        saveButton = findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancel_button);

        // The tenths picker gets its 0 to 9 range before any getValue call reads it.
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(9);

        // Stored weights of zero or below fall back to 70 kg.
        float weightKg = UserPreferences.getWeightKG();
        if (weightKg <= 0) {
            weightKg = 70;
        }

        // The unit picker needs its 0 to 1 range before setValue below can select a unit index.
        initWeightUnitPicker();
        if (UserPreferences.UserWantsMetricUnits()) {
            weightUnitSelector.setValue(INDEX_OF_KG);
            // The metric starting value is truncated, so 70.8 kg shows as 70, while the pound path
            // rounds after converting.
            displayWeightInKg((int) weightKg);
        } else {
            weightUnitSelector.setValue(INDEX_OF_LBS);
            showWeightInLbs(weightKg);
        }

        saveButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so callers that do not pass the flag get the
            // weight stored and flagged for upload.
            shouldPersistAndUpload = intent.getBooleanExtra(EXTRA_SHOULD_PERSIST_AND_UPLOAD,
                    true);
        }
    }
}
