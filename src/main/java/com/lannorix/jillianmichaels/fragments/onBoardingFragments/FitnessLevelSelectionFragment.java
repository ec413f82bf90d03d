/*
 * Base screen for choosing a fitness level with a three-button RadioGroup. When the layout is set
 * up, the group is checked to match the level stored in UserPreferences. Each new choice is looked
 * up in the database and compared with that stored level to keep a dirty flag. Subclasses call
 * applyChangesIfDirty to write the choice back, which also resets workout data.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.FitnessLevel;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.evsatec.galloway.R;

public abstract class FitnessLevelSelectionFragment extends Fragment
{
	private static final String TAG = "FitnessLevelSelectionFragment";

	protected GenericParentActivity activity;
	private RadioGroup levelSelectionGroup;
	/**
	 * Level read from UserPreferences during initLayout; the listener compares each new choice
	 * against it.
	 */
	private FitnessLevel currentFitnessLevelSelection;
	private FitnessLevel newFitnessLevelSelection;
	private boolean isDirty;

	/**
	 * Maps a stored level id to a button: 1 gives medium, 2 gives hard, and any other id or no
	 * stored level gives easy. This matches the listener, which writes easy as 3.
	 */
	private int getCurrentFitnessLevelCheckedID()
	{
		int checkId = R.id.easy_selection_button;
		currentFitnessLevelSelection = UserPreferences.getFitnessLevel();
		if (currentFitnessLevelSelection != null)
		{
			switch (currentFitnessLevelSelection.id)
			{
				case 1:
					checkId = R.id.medium_selection_button;
				break;

				case 2:
					checkId = R.id.hard_selection_button;
				break;

				default:
					checkId = R.id.easy_selection_button;
				break;

			}
		}
		return checkId;
	}

	private RadioGroup.OnCheckedChangeListener getFitnessOnCheckedChangeListener()
	{
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// easy -> 3, hard -> 2, anything else -> 1
				int id = checkedId == R.id.easy_selection_button ? 3
						: checkedId == R.id.hard_selection_button ? 2 : 1;
				// For example, checking hard_selection_button looks up the FitnessLevel row with
				// id 2.
				newFitnessLevelSelection = DBSearchUtils.GetObjectWithID(FitnessLevel.class, id);
				if (newFitnessLevelSelection != null)
				{
					// Picking the stored level again does not mark dirty. Switching away and back
					// clears isDirty, so it does not count as a change.
					if (currentFitnessLevelSelection == null || currentFitnessLevelSelection.id != newFitnessLevelSelection.id)
					{
						isDirty = true;
					}
					else
					{
						isDirty = false;
					}
				}
			}
		};
	}

	/**
	 * Only does work when the last choice differed from the stored level. Clearing isDirty at the
	 * end makes a second call do nothing until the selection changes again.
	 */
	public void applyChangesIfDirty()
	{
		if (isDirty)
		{
			if (activity != null) activity.clearAllDaos();

			// Workout data is cleared before the new level is saved, so nothing from the old level
			// remains. The routine key is the level id as text, for example "3" for easy.
			UserPreferences.clearWorkoutData();
			UserPreferences.setFitnessLevel(newFitnessLevelSelection);
			UserPreferences.setCurrentRoutineForFitnessLevelId(String.valueOf(newFitnessLevelSelection.id));
			UserPreferences.setUserPrefsNeedUpload(true);
			isDirty = false;
		}
	}

	protected abstract int getLayoutToInflate();

	protected void initLayout(View fragView)
	{
		if (fragView != null)
		{
			levelSelectionGroup = (RadioGroup) fragView.findViewById(R.id.fitness_level_group);
			// Falls back to treating the inflated root view itself as the RadioGroup when no child
			// has that id.
			if (levelSelectionGroup == null) levelSelectionGroup = (RadioGroup) fragView;
			// The initial check happens before the listener is attached, so restoring the stored
			// level does not mark the fragment dirty.
			levelSelectionGroup.check(getCurrentFitnessLevelCheckedID());
			levelSelectionGroup.setOnCheckedChangeListener(getFitnessOnCheckedChangeListener());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host activity is not a GenericParentActivity.
		activity = (GenericParentActivity)getActivity();
		initLayout(getView());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(getLayoutToInflate(), container, false);
	}

}
