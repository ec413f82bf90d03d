/*
 * Hosts the equipment and fitness-level fragments in their own containers and chains their saves:
 * equipment first through a callback, then fitness level, then the upload check. On a fresh start
 * both fragments are added under their class simple names as tags. After recreation they are found
 * again by those same tags, so both branches of onCreate depend on the tag strings matching. The
 * screen finishes in one of two places, onChangesApplied or onServerResponseReceived.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.EquipmentSelectionProfileSettingFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.FitnessLevelProfileSettingFragment;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;

/**
 * Edits the home equipment and the fitness level, started for result 1021 from profile
 * settings. Save applies both fragments' changes and uploads the app preferences when anything
 * changed; the upload's reply closes the screen with RESULT_OK. Without changes, or without an
 * auth token, Save closes at once.
 */
public class FitnessSettingsActivity extends GenericParentActivity {

    private EquipmentSelectionProfileSettingFragment equipmentSelectionFragment;
    private FitnessLevelProfileSettingFragment fitnessLevelFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_settings);

        // A null bundle means first creation; otherwise the fragment manager has already restored
        // the fragments.
        if (savedInstanceState == null) {
            equipmentSelectionFragment = new EquipmentSelectionProfileSettingFragment();
            fitnessLevelFragment = new FitnessLevelProfileSettingFragment();
            // commitAllowingStateLoss does not throw if the state has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.equipment_settings_container, equipmentSelectionFragment, EquipmentSelectionProfileSettingFragment.class.getSimpleName())
                    .replace(R.id.fitness_level_settings_container, fitnessLevelFragment, FitnessLevelProfileSettingFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            // Can return null if a fragment was not restored; saveChanges and onChangesApplied
            // skip a missing fragment.
            equipmentSelectionFragment = (EquipmentSelectionProfileSettingFragment) getSupportFragmentManager().findFragmentByTag(EquipmentSelectionProfileSettingFragment.class.getSimpleName());
            fitnessLevelFragment = (FitnessLevelProfileSettingFragment) getSupportFragmentManager().findFragmentByTag(FitnessLevelProfileSettingFragment.class.getSimpleName());
        }

        findViewById(R.id.fitness_settings_save_btn).setOnClickListener(v -> saveChanges());
    }

    private void saveChanges() {
        if (equipmentSelectionFragment != null) {
            // onChangesApplied is passed as the callback, so the fitness level and the upload
            // check run only after the equipment fragment reports back.
            equipmentSelectionFragment.applyChangesIfDirty(this::onChangesApplied, true, true);
        } else {
            // Without the equipment fragment, the chain goes straight to the next step.
            onChangesApplied();
        }
    }

    private void onChangesApplied() {
        if (fitnessLevelFragment != null) {
            fitnessLevelFragment.applyChangesIfDirty();
        }

        // Uploads only when a preference is marked as changed and there is a token to send it
        // with.
        if (UserPreferences.userPrefsNeedUpload() && !TextUtils.isEmpty(UserPreferences.getAuthToken())) {
            // The screen stays open until this upload's reply reaches onServerResponseReceived.
            uploadAppPrefs(true, true);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initActionBar runs on each resume, so the title is set again after every return to this
        // screen.
        ActionBar actionBar = initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.fitness_settings_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, so no result is set and the caller gets the default
            // RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onServerResponseReceived(int webServiceType, WebApiResponse webApiResponse) {
        // Any reply to the preference upload closes the screen with RESULT_OK, whatever
        // webApiResponse holds; replies to other service types are ignored.
        if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS.ordinal()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void showNextScreen() {
    }

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return null;
    }
}
