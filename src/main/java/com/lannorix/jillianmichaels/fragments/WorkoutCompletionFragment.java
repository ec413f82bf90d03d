/*
 * Runs the end-of-workout screen inside WorkoutViewActivity and sends the user onward from it.
 * onAttach keeps the host activity, and onCreateView looks up the views and wires the Finish and
 * Share buttons. onViewCreated then calls init, which shows either time and calorie figures for a
 * streamed workout or the rating group for any other workout, shows the foam roller button and
 * resets the application's foam roller routine to -1. Finish and the foam roller button both go
 * through onFinishBtnClicked, which ends the workout and returns to the main activity; the foam
 * roller button adds a bundle flag. Share opens the social share screen, then ends the workout and
 * finishes the activity.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.PostWorkoutSocialShareActivity;
import com.lannorix.jillianmichaels.ultralitefoot.UltraliteFootApplication;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;

import java.util.List;

import org.acra.R;

/**
 * Subclasses need a public no-argument constructor, because instance() creates them by reflection.
 */
public class WorkoutCompletionFragment extends Fragment
{
	private TextView compTitleTextView;
	private TextView compDescTextView;
	/**
	 * Not assigned in this class, so init writes the calorie line only after a subclass has set
	 * it.
	 */
	protected TextView calorieCounterTextView;
	protected TextView completedTimerTextView;
	private TextView textView;

	private RadioGroup workoutRatingRadioGroup;
	
	private Button finishedButton;
	private Button shareButton;
	private Button foamRollerStretchesButton;

	/**
	 * Set in onAttach only when the host is a WorkoutViewActivity, and otherwise stays null.
	 */
	protected WorkoutViewActivity workoutViewActivity;
	private View caloriesAndTimeTextContainer;


	View.OnClickListener finishClicker = new View.OnClickListener() {
		public void onClick(View v) {
			// Passing null means returnToMainActivity gets no extra flags, unlike the foam roller
			// path.
			onFinishBtnClicked(null);
		}
	};
	
	View.OnClickListener shareClicker = new View.OnClickListener() {
		public void onClick(View v) {
			// A missing template, routine or completed workout leaves the defaults, so the share
			// screen can receive a null program name and id -1.
			WorkoutTemplate model = workoutViewActivity.getCurrentWorkoutTemplate();
			String routineName = null;
			int completedWorkoutId = -1;
			if (model != null)
			{
				Routine r = model.getRoutine();
				if (r != null)
					routineName = r.name;
				CompletedWorkout completedWorkout = model.getCompletedWorkout();
				if (completedWorkout != null)
					completedWorkoutId = completedWorkout.id;
			}
			
			Intent shareIntent = new Intent(workoutViewActivity, PostWorkoutSocialShareActivity.class);
			shareIntent.putExtra("extra_program_name", routineName);
			shareIntent.putExtra("extra_completed_workout_id", completedWorkoutId);
			// The share screen is started from this activity while it is still alive, and only
			// then does the workout end and the activity close.
			startActivity(shareIntent);
			
			workoutViewActivity.endWorkout();
			workoutViewActivity.finish();
		}
	};
	
	protected View.OnClickListener foamStretchesButtonClicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Takes the same exit as Finish, but the bundle carries a flag for the main activity
			// to read.
			bundle.putBoolean("show_generator_with_foam_roller", true);
			onFinishBtnClicked(bundle);
		}
	};
	
	
	/**
	 * Scans the saved equipment list for the foam roller id and stops at the first match. An empty
	 * list returns false.
	 */
	private boolean doesUserHasFoamRoller()
	{
        boolean doesUserHasFoamRoller = false;
        List<Equipment> availableEquipment = UserPreferences.getAvailableEquipment();
        
        if(availableEquipment.size() > 0)
        {
	        for (Equipment equipment : availableEquipment)
	        {
	            // 258093 is the foam roller equipment id
	            if(equipment.id == 258093)
	            {
	            	doesUserHasFoamRoller = true;
	                break;
	            }
	        }
        }
        
        return doesUserHasFoamRoller;
    }
	
	/**
	 * Creates the given class by reflection. It returns null if the class cannot be instantiated
	 * or is not a WorkoutCompletionFragment. For example, WorkoutCompletionFragment.class gives a
	 * new instance and String.class gives null.
	 */
	public static WorkoutCompletionFragment instance(Class fragmentClass) {
		try {
			Object frag = fragmentClass.newInstance();
			if (frag instanceof WorkoutCompletionFragment)
				return (WorkoutCompletionFragment) frag;
		} catch (java.lang.InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * True only when the host, its template and its routine all exist and the routine is
	 * supplemental. Any missing link gives false.
	 */
	private boolean isFoamRollerWorkout() {
		if(workoutViewActivity != null) {
			WorkoutTemplate currentWorkoutTemplate = workoutViewActivity.getCurrentWorkoutTemplate();
			if (currentWorkoutTemplate != null) {
				Routine currentRoutine = currentWorkoutTemplate.getRoutine();
				if (currentRoutine != null)
					return currentRoutine.isSupplemental();
			}
		}
		
		return false;
	}
	
	private boolean shouldShowFoamRollerButton()
	{
		// All three must hold: a valid subscription, a foam roller in the user's equipment, and a
		// current routine that is not supplemental.
		return (SubscriptionManagerService.hasValidSubscription()) && doesUserHasFoamRoller() && !isFoamRollerWorkout();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Both onAttach overloads capture the host, so the field is set whichever overload the
		// framework calls.
		if (activity instanceof WorkoutViewActivity)
			this.workoutViewActivity = (WorkoutViewActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onAttach(Context context) {
		if (context instanceof WorkoutViewActivity)
			this.workoutViewActivity = (WorkoutViewActivity) context;
		super.onAttach(context);
	}

	protected WorkoutTemplate getWorkoutTemplate()
	{
		// Null-safe accessor for subclasses. It returns null before attach or when the host is
		// another activity.
		return workoutViewActivity != null? workoutViewActivity.getCurrentWorkoutTemplate() : null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view field is set here, before onViewCreated runs init, which depends on them.
		View root = inflater.inflate(com.evsatec.galloway.R.layout.frag_workout_completion, container, false);
		compTitleTextView = (TextView) root.findViewById(com.evsatec.galloway.R.id.completion_title_text_view);
		compDescTextView = (TextView) root.findViewById(com.evsatec.galloway.R.id.completion_desc_text_view);
		workoutRatingRadioGroup = (RadioGroup) root.findViewById(com.evsatec.galloway.R.id.workout_rating_btn_group);
		completedTimerTextView = (TextView) root.findViewById(com.evsatec.galloway.R.id.comp_work_time_text_view);
		caloriesAndTimeTextContainer = root.findViewById(com.evsatec.galloway.R.id.calories_time_text_container);
		// Throws if the layout has no finished_button, because initFinishBtn does not check for
		// null.
		initFinishBtn(root);
		shareButton = (Button) root.findViewById(com.evsatec.galloway.R.id.share_button);
		foamRollerStretchesButton = (Button) root.findViewById(com.evsatec.galloway.R.id.foam_roller_stretches_button);

		shareButton.setOnClickListener(shareClicker);
		return root;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init runs only after onCreateView has filled the fields.
		init(view);
	}

	protected void init(@NonNull View rootView)
	{
		// This id comes from a library R class, so the lookup often finds nothing; the null check
		// covers that case.
		textView = (TextView)rootView.findViewById(R.id.text);
		if(textView != null)
		{
			textView.setText(WorkoutCompletionFragment.class.getSimpleName());
		}

        // With no host activity, neither branch runs, and the rating group and stats container
        // keep their layout visibility.
        if(workoutViewActivity != null)
        {
            WorkoutTemplate currentWorkoutTemplate = workoutViewActivity.getCurrentWorkoutTemplate();
            // Streamed workouts hide the rating and show stats. A null template or a
            // non-streamable template takes the else branch.
            if((currentWorkoutTemplate != null) && currentWorkoutTemplate.isStreamable())
            {
	            setWorkoutRatingRadioGroupVisibility(View.GONE);
	            caloriesAndTimeTextContainer.setVisibility(View.VISIBLE);
	            compTitleTextView.setText(com.evsatec.galloway.R.string.dvd_stream_completion_title);
	            compDescTextView.setText(com.evsatec.galloway.R.string.dvd_stream_completion_detail);

	            // The record is looked up by template id. If none is found, the stats view stays
	            // visible but nothing is written into it.
	            CompletedWorkout completedWorkout = CompletedWorkout.getCompletedWorkoutForTemplateId(currentWorkoutTemplate.id);
	            if(completedWorkout != null)
	            {
		            double exerciseTime = completedWorkout.getExerciseTime();
		            // Time is shown only when it is positive. Zero leaves the timer view as the
		            // layout set it.
		            if (exerciseTime>0)
		            {
			            completedTimerTextView.setVisibility(View.VISIBLE);
			            completedTimerTextView.setText(UtilityMethods.timeDisplayForSeconds(exerciseTime, true));
		            }
		            
		            double totalCalories = completedWorkout.totalCalories();
		            if (totalCalories > 0 && calorieCounterTextView != null)
		            {
			            calorieCounterTextView.setVisibility(View.VISIBLE);
			            // Appends the double directly. For example, 250.0 gives "250.0Calories",
			            // with no space and no rounding.
			            calorieCounterTextView.setText(totalCalories + "Calories");
		            }
	            }
            }
			else
			{
				setWorkoutRatingRadioGroupVisibility(View.VISIBLE);
                caloriesAndTimeTextContainer.setVisibility(View.GONE);
			}
        }

		// The button is shown here without any condition. Subclasses can change this by overriding
		// the setter.
		setFoamRollerStretchesButtonVisibility(View.VISIBLE);
		if(foamRollerStretchesButton != null)
		{
			foamRollerStretchesButton.setOnClickListener(foamStretchesButtonClicker);
		}
		
		// reset Foam Roller Routine to -1
		if(workoutViewActivity != null)
		((UltraliteFootApplication)workoutViewActivity.getApplication()).setFoamRollerRoutine(-1);
	}
	
	protected void initFinishBtn(View rootView)
	{
		// Subclasses can override this method to use a different button or click handling.
		finishedButton = (Button) rootView.findViewById(com.evsatec.galloway.R.id.finished_button);
		finishedButton.setOnClickListener(finishClicker);
	}
	
	protected void setWorkoutRatingRadioGroupVisibility(int visibility)
	{
		// No null check, so this must not be called before onCreateView has found the group.
		workoutRatingRadioGroup.setVisibility(visibility);
	}
	
	protected void setFoamRollerStretchesButtonVisibility(int visibility)
	{
		if(foamRollerStretchesButton != null)
		{
			foamRollerStretchesButton.setVisibility(visibility);
		}
	}
	
	protected void onFinishBtnClicked(Bundle bundle)
	{
		if(workoutViewActivity != null)
		{
			// The workout ends before returning to the main activity. Nothing happens when there
			// is no WorkoutViewActivity host.
			workoutViewActivity.endWorkout();
			workoutViewActivity.returnToMainActivity(bundle);
		}
	}
}
