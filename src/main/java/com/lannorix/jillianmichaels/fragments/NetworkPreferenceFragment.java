/*
 * Lets the user choose how media downloads use data. A radio group shows the stored DataSetting,
 * each change only updates the dataSetting field, and the continue button writes its ordinal to
 * UserPreferences. When shown inside ProfileSettingsFragment, continue also pops the back stack.
 * The fragment also empties the options menu and sets the action bar title on resume.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService.DataSetting;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.evsatec.galloway.R;

public class NetworkPreferenceFragment extends Fragment {
    private static final String TAG = NetworkPreferenceFragment.class.getSimpleName();
    private GenericParentActivity activity;
    /**
     * Current choice: loaded from preferences in onActivityCreated, replaced by the radio
     * listener, and saved only on continue.
     */
    private DataSetting dataSetting;
    private RadioGroup dataSettingsSelectionGroup;
    private Button continueButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (GenericParentActivity) getActivity();

        View view = getView();

        dataSettingsSelectionGroup = (RadioGroup) view.findViewById(R.id.data_settings_selection_group);
        continueButton = (Button) view.findViewById(R.id.continue_btn);

        continueButton.setOnClickListener(onClickListener);
        // Stored as an ordinal, so index 1 selects values()[1]; -1 means nothing is saved yet and
        // maps to the first DataSetting constant. Reordering the enum changes what saved values
        // mean.
        int dataSettingIndex = UserPreferences.getDataSettings();
        if(dataSettingIndex == -1){
            dataSettingIndex = 0;
        }

        dataSetting = DataSetting.values()[dataSettingIndex];
        int checkedButtonId = 0;
        switch(dataSetting){
            case ALLOW_ALL:
                checkedButtonId = R.id.allow_all_media_download_button;
                break;

            case RESTRICT_VIDEO:
                checkedButtonId = R.id.restrict_video_media_download_button;
                break;

            case RESTRICT_ALL:
                checkedButtonId = R.id.restrict_all_media_download_button;
                break;
        }

        // The listener is attached after the initial check, so loading the stored value doesn't
        // fire it; dataSetting already holds that value.
        dataSettingsSelectionGroup.check(checkedButtonId);
        dataSettingsSelectionGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Needed for onCreateOptionsMenu to be called, which is where the menu is emptied.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_network_preference, null);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        if(menu != null){
            // Removes every item, including ones added earlier by the activity or other fragments,
            // while this screen is shown.
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(activity != null){
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null){
                actionBar.setTitle(getString(R.string.network_settings_title));
            }
        }
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the ordinal even when nothing changed, so the default index 0 gets stored on a
            // first visit.
            UserPreferences.setDataSettings(dataSetting.ordinal());
            // Closes the screen only when nested in ProfileSettingsFragment, where
            // getFragmentManager is that parent's child manager; anywhere else the press only
            // saves.
            if(getParentFragment() instanceof ProfileSettingsFragment){
                getFragmentManager().popBackStack();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // An id not listed here leaves the previous choice in place.
            if (checkedId == R.id.allow_all_media_download_button) {
                dataSetting = DataSetting.ALLOW_ALL;
            } else if (checkedId == R.id.restrict_video_media_download_button) {
                dataSetting = DataSetting.RESTRICT_VIDEO;
            } else if (checkedId == R.id.restrict_all_media_download_button) {
                dataSetting = DataSetting.RESTRICT_ALL;
            }
        }
    };
}
