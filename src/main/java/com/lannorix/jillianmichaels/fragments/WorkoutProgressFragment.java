/*
 * Shows elapsed time, a 0 to 100 progress bar and total time while a workout plays, and receives
 * transport callbacks. onCreateView sets placeholder values, and initWorkout fills in the total
 * time. workoutPlaying subscribes to three subjects of the template and delivers the updates on
 * the main looper of the attached context. All three subscriptions go into one
 * CompositeDisposable, which workoutCompleted clears.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.evsatec.galloway.R;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class WorkoutProgressFragment extends Fragment implements WorkoutTransportCallbacks
{

	private TextView elapsedTimeLabel;
	private TextView totalTimeLabel;
	private ProgressBar progressBar;

	/**
	 * Set in onAttach and used only for its main looper. workoutPlaying therefore needs the
	 * fragment to be attached.
	 */
	private Context mContext;
	/**
	 * Set to true by workoutPlaying and never set back to false, even by workoutCompleted.
	 */
	private boolean isSubscribed = false;
	/**
	 * clear() disposes the members but keeps the container usable, so a later workoutPlaying can
	 * add new subscriptions.
	 */
	private final CompositeDisposable subscriptions = new CompositeDisposable();


	public WorkoutProgressFragment() {
	}

	public static WorkoutProgressFragment newInstance()
	{
		WorkoutProgressFragment fragment = new WorkoutProgressFragment();
		return fragment;
	}

	@Override
	public void initWorkout(WorkoutTemplate workoutTemplate) {
		if (totalTimeLabel != null)
		{
			// workoutTemplate must be non-null. The label stays "-" if this runs before
			// onCreateView.
			totalTimeLabel.setText(UtilityMethods.timeDisplayForSeconds(workoutTemplate.totalTimeIncludingStylesheet(), false, true));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onAttach(Context context) {
		this.mContext = context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workout_progress, container, false);

		// The id comes from another library's R class, so progressBar may be null; the checks
		// below allow for that.
		progressBar = (ProgressBar) view.findViewById(com.facebook.share.R.id.progress_bar);
		elapsedTimeLabel = (TextView) view.findViewById(R.id.elapsed_time_label);

		totalTimeLabel = (TextView) view.findViewById(R.id.remaining_time);

		if(progressBar != null) {
			// The 0 to 100 range matches the scaling of the progress fraction in workoutPlaying.
			progressBar.setMax(100);
			progressBar.setProgress(0);
		}

		if(elapsedTimeLabel != null)  {
			// Starts the elapsed label at zero seconds, in the same format used for later updates.
			elapsedTimeLabel.setText(UtilityMethods.timeDisplayForSeconds(0.0, false, true));
		}

		if (totalTimeLabel != null)
		{
			totalTimeLabel.setText("-");	// Overridden when the workout is set
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void workoutCompleted(WorkoutTemplate scheduledWorkout) {
		// Stops all three updates, and the labels keep their last values.
		subscriptions.clear();
	}

	@Override
	public void workoutPlaying(WorkoutTemplate workoutTemplate) {

		// Updates are posted to the main looper, so the views are changed on the UI thread.
		Scheduler scheduler = AndroidSchedulers.from(mContext.getMainLooper());

		Disposable timeSubscription = workoutTemplate.getCurrentTimeSubject().observeOn(scheduler).subscribe(d -> {
			if (elapsedTimeLabel != null) {
                /* Update the currentTime label */
				elapsedTimeLabel.setText(UtilityMethods.timeDisplayForSeconds(d, false, true));
			}
		});

		Disposable progressSubscription = workoutTemplate.getCurrentProgressSubject().observeOn(scheduler).subscribe(p -> {
			if (progressBar != null)
			{
				// A fraction becomes a percentage. For example, p = 0.456 gives 45.6, which rounds
				// to 46.
				progressBar.setProgress((int) Math.round(p * 100));
			}
		});

		// Updates from this subject replace the total set in initWorkout.
		Disposable totalSubscription = workoutTemplate.getTotalMagnitudeSubject().observeOn(scheduler).subscribe(d -> {
			if (totalTimeLabel != null)
			{
                /* Update the total time label */
				totalTimeLabel.setText(UtilityMethods.timeDisplayForSeconds(d, false, true));
			}
		});

		// Each call adds a new set of three subscriptions. Calling it again before
		// workoutCompleted makes the views receive duplicate updates.
		subscriptions.addAll(timeSubscription, progressSubscription, totalSubscription);

		isSubscribed = true;
	}

	@Override
	public boolean isSubscribed() {
		return isSubscribed;
	}
}
