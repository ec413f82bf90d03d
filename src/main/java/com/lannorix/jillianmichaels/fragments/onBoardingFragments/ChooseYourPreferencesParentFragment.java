/*
 * Shared base for a preference-picking screen: subclasses supply the JSON source, the titles and
 * how the chosen chip IDs are stored, while this class builds the list and wires the save button.
 * After the view is created, it shows a non-empty list it already holds at once. Otherwise it
 * shows the progress bar, asks fetchData for JSON, parses it with PreferencesParser and then
 * builds the adapter. On save, the adapter's selected chip IDs go to saveSelectedChipIds, then the
 * save listener is told and the host activity is moved to its next screen.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.ChooseYourPreferencesAdapter;
import com.lannorix.jillianmichaels.beans.PreferenceTypeParentBean;
import com.lannorix.jillianmichaels.fragments.ProfileSettingsFragment;
import com.lannorix.jillianmichaels.parsers.PreferencesParser;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.evsatec.galloway.R;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public abstract class ChooseYourPreferencesParentFragment extends Fragment {
	/**
	 * Host activity, set in onViewCreated only if getActivity is a GenericParentActivity; while it
	 * is null the title is not set, no fetch starts and save does not advance the screen.
	 */
	protected GenericParentActivity activity;

	protected ProgressBar progressBar;
	protected Button saveBtn;
	protected ChooseYourPreferencesAdapter adapter;
	protected RecyclerView chooseYourPreferenceList;
	/**
	 * Parsed preference groups; stays as it was when the fetched JSON is empty or fails to parse,
	 * so setAdapter may find it null or empty and build nothing.
	 */
	protected List<PreferenceTypeParentBean> preferenceTypeBeanList;
	protected OnSaveBtnClickListener onSaveBtnClickListener;

	/**
	 * Empty or null JSON keeps the previous list, and a JSONException is only printed, also
	 * leaving the list unchanged.
	 */
	private void initDataList(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				preferenceTypeBeanList = new PreferencesParser().parse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public interface GoalAndFitnessPreferenceFetchListener {
		void onDataFetched(String json);
	}

	/**
	 * Subclasses must call listener.onDataFetched with the JSON; that callback parses it, builds
	 * the adapter and hides the progress bar.
	 */
	public abstract void fetchData(GoalAndFitnessPreferenceFetchListener listener);

	public abstract String getOnboardingScreenTitleName();

	public abstract String getScreenTitleName();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choose_your_preferences, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity != null) {
			ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(getScreenTitleName());
			}
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView textViewHeading = view.findViewById(R.id.choose_goal_heading);

		// Inside the profile settings screen the onboarding heading is hidden instead of titled.
		if (getParentFragment() instanceof ProfileSettingsFragment) {
			textViewHeading.setVisibility(View.GONE);
		} else {
			textViewHeading.setText(getOnboardingScreenTitleName());
		}
		chooseYourPreferenceList = view.findViewById(R.id.your_preference_list);
		progressBar = view.findViewById(R.id.progress_bar);
		saveBtn = view.findViewById(R.id.save_goal_btn);

		if (activity == null && getActivity() instanceof GenericParentActivity) {
			activity = (GenericParentActivity) getActivity();
		}
		// The listener is not kept when the system recreates the fragment; a host that listens
		// itself is taken instead.
		Object host = getParentFragment() != null ? getParentFragment() : getActivity();
		if (onSaveBtnClickListener == null && host instanceof OnSaveBtnClickListener) {
			onSaveBtnClickListener = (OnSaveBtnClickListener) host;
		}

		// With no host activity the fetch is skipped, and setAdapter then does nothing if the list
		// is empty.
		if ((preferenceTypeBeanList != null && preferenceTypeBeanList.size() > 0) || activity == null) {
			setAdapter();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			fetchData(data -> {
				initDataList(data);
				setAdapter();
				progressBar.setVisibility(View.GONE);
			});
		}

		saveBtn.setOnClickListener(v -> {
			// Until an adapter exists (data not loaded or empty) the button does nothing.
			if (adapter != null) {
				saveSelectedChipIds(adapter.getSelectedChipIdArray());
				if (onSaveBtnClickListener != null) {
					onSaveBtnClickListener.onSaveBtnClicked();
				}
				if (activity != null) {
					activity.showNextScreen();
				}
			}
		});
	}

	/**
	 * Each call builds a fresh adapter over the current list, replacing any earlier one.
	 */
	private void setAdapter() {
		if (preferenceTypeBeanList != null && preferenceTypeBeanList.size() > 0) {
			adapter = new ChooseYourPreferencesAdapter((preferenceTypeBeanList));
			adapter.notifyDataSetChanged();
			chooseYourPreferenceList.setLayoutManager(new LinearLayoutManager(getContext()));
			chooseYourPreferenceList.setAdapter(adapter);
		}
	}

	public abstract void saveSelectedChipIds(HashSet<Integer> selectedChipIds);

	public interface OnSaveBtnClickListener {
		void onSaveBtnClicked();
	}
}
