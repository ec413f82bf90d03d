/*
 * Shows the routine generator with Home and Gym tabs, a ViewPager2 and a GO button. onViewCreated
 * finds the views, calls the initViewPager hook, adds the two tabs, and reselects the tab saved in
 * onPause. A GO click may add the foam roller to the user's equipment. It then reads
 * getGeneratedRoutineId and stores the result either as the current routine or as the
 * application's foam roller routine, and asks MainActivity to open the preview. getInstance stores
 * the foam roller flag in the arguments, and shouldSelectFoamRollerWorkout reads it back.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.google.android.material.tabs.TabLayout;
import com.evsatec.galloway.R;

/**
 * A {@link Fragment} that lets the user pick a generated routine and then opens the
 * workout preview in {@link com.lannorix.jillianmichaels.ultralitefoot.MainActivity}.
 */
public class WorkoutGeneratorFragment extends Fragment {
	/**
	 * Argument key shared by getInstance and shouldSelectFoamRollerWorkout.
	 */
	public static final String EXTRA_FOAM_ROLLER_KEY = "extra_foam_roller_key";
	private static final String TAG = WorkoutGeneratorFragment.class.getSimpleName();
	protected ViewPager2 mViewPager;

	/**
	 * Starts at 0, the Home tab. It is held only in this instance and is not written to saved
	 * state.
	 */
	private int lastSelectedTabPos;
	private TabLayout tabLayout;

	/**
	 * Label of the chosen routine. GO checks it for the text "Stretch".
	 */
	protected String routineSelectedString;
	protected TextView generatedRoutineTV;

	public static WorkoutGeneratorFragment getInstance(
			boolean shouldSelectFoamRoller) {
		// Arguments are used instead of constructor parameters, so the flag survives the framework
		// recreating the fragment.
		WorkoutGeneratorFragment frag = new WorkoutGeneratorFragment();
		Bundle args = new Bundle();
		args.putBoolean(EXTRA_FOAM_ROLLER_KEY, shouldSelectFoamRoller);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Called when the "GO!" btn is pressed. Applies the generated routine and opens
	 * the workout preview.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The equipment is added only for the GO button, and only when the label is non-empty
			// and contains "Stretch", which is case-sensitive.
			if (v.getId() == R.id.go_btn && !TextUtils.isEmpty(routineSelectedString) &&
					routineSelectedString.contains("Stretch")) {
				// 258093 is the foam roller equipment id
				Equipment foamRollerEquipment = DBSearchUtils.GetObjectWithID
						(Equipment.class, 258093);

				// The database lookup may find nothing, and in that case the preferences are left
				// unchanged.
				if (foamRollerEquipment != null) {
					UserPreferences.addAvailableEquipment(foamRollerEquipment);
				}
			}

			// The base hook returns -1, so this class skips the routine step and only opens the
			// preview.
			int generatedRoutineId = getGeneratedRoutineId();
			// Only positive ids are stored. For example, 500 becomes the current routine and the
			// application gets -1, while 2110 leaves the current routine unchanged and the
			// application stores 2110.
			if (generatedRoutineId > 0) {
				Activity activity = getActivity();
				// ids 2108..2116 are the Foam Roller prerecorded stretches workouts; their id is
				// kept in the Application class, any other routine becomes the current routine
				if ((generatedRoutineId < 2108)
						|| (generatedRoutineId > 2116)) {
					// set the current routine the Generated Routine in the UserPreferences
					UserPreferences.setCurrentRoutineById(generatedRoutineId);
					// reset the FoamRoller workout id in application class to -1
					generatedRoutineId = -1;
				}

				if (activity != null) {
					((UltraliteFootApplication) activity.getApplication()).setFoamRollerRoutine(generatedRoutineId);
				}
			}

			// Opens the preview only when the host is MainActivity; any other host does nothing.
			Context context = getContext();
			if (context instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) context;
				mainActivity.openWorkoutPreviewActivity(null);
			}
		}
	};

	/**
	 * Hook for subclasses; a value of 0 or less means no routine was generated.
	 */
	protected int getGeneratedRoutineId() {
		return -1;
	}

	protected void initViewPager() {
	}

	/**
	 * The listener is added after the tabs, so it does not see the automatic selection of the
	 * first tab added.
	 */
	private void initTabLayout() {

		tabLayout.addTab(tabLayout.newTab().setText("Home"));
		tabLayout.addTab(tabLayout.newTab().setText("Gym"));
		tabLayout.addOnTabSelectedListener(getTabLayoutListener());
	}

	/**
	 * Default listener that does nothing; subclasses override this to react to Home or Gym.
	 */
	protected TabLayout.OnTabSelectedListener getTabLayoutListener() {
		return new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		};
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_workout_generator, container, false);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// GO is used only as a TextView, so any clickable view type in the layout works.
		TextView goBtn = (TextView) view.findViewById(R.id.go_btn);
		tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
		mViewPager = (ViewPager2) view.findViewById(R.id.tab_switch_viewpager);
		generatedRoutineTV = (TextView) view.findViewById(R.id.generated_routine_text);

		// The pager is set up before the tabs, so a subclass listener can use it when tabs are
		// selected.
		initViewPager();
		initTabLayout();

		goBtn.setOnClickListener(onClickListener);
		// With a saved position of 1, this reselects Gym and notifies the listener.
		tabLayout.selectTab(tabLayout.getTabAt(lastSelectedTabPos));
	}

	@Override
	public void onPause() {
		// Saved before the view goes away, so the tab can be restored when the view is created
		// again.
		lastSelectedTabPos = tabLayout.getSelectedTabPosition();
		super.onPause();
	}

	protected boolean shouldSelectFoamRollerWorkout() {
		boolean shouldSelectFoamRollerWorkout = false;
		// Returns false when there are no arguments or the key is missing.
		Bundle args = getArguments();
		if (args != null) {
			shouldSelectFoamRollerWorkout = args.getBoolean(EXTRA_FOAM_ROLLER_KEY, false);
		}
		return shouldSelectFoamRollerWorkout;
	}
}
