/*
 * Shows the exercises of one workout template as a list, or a rest-day view, or a loading spinner
 * while no template is known. loadList stores the template, builds the adapter and item click
 * listener, then setViewVisibility picks which of the three views shows; it needs the list view,
 * which is bound in onActivityCreated. Adapter callbacks stop the parent preview fragment's
 * download before opening the swap screen or an exercise description. The template id is saved
 * with the instance state and reloaded from the database in onCreate.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lannorix.jillianmichaels.adapters.PreDownloadManager;
import com.lannorix.jillianmichaels.adapters.WorkoutActivityListAdapter;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutPreviewableBaseActivity;
import com.evsatec.galloway.R;

import java.util.List;

public class WorkoutActivityListFragment extends ExerciseDescriptionFragment {

    private static final String TAG = WorkoutActivityListFragment.class.getSimpleName();

    private static final String SAVE_WORKOUT_TEMPLATE_ID = "workout_template_id";

    /**
     * Assigned in onAttach and again in onActivityCreated; the adapter and the interaction
     * listener use it as context and host.
     */
    protected FragmentActivity sActivity;

    protected ListView listView;

    private List<WorkoutActivity> workoutActivityArrayList;
    private WorkoutActivityListAdapter adapter;
    private ProgressBar workoutListLoadView;
    private View restView;
    private boolean restDay;
    private WorkoutTemplate workoutTemplate;

    /**
     * Swapping is refused with a toast when the template has preload info; otherwise, when the
     * host is a WorkoutPreviewableBaseActivity, the parent preview's download is halted before the
     * swap screen opens.
     */
    WorkoutActivityListAdapter.OnAdapterInteractionListener onAdapterInteractionListener = new WorkoutActivityListAdapter.OnAdapterInteractionListener() {
        @Override
        public void onMoreButtonClicked(WorkoutActivity workoutActivity) {
            if (PreDownloadManager.getInstance(sActivity.getApplicationContext()).getExistingPreloadInfoObjForTemplateId(getWorkoutTemplate().id) != null) {
                Toast.makeText(getContext(), "Cannot swap an exercise for a preload workout", Toast.LENGTH_SHORT).show();
            } else {
                if (!(sActivity instanceof WorkoutPreviewableBaseActivity)) {
                    return;
                }
                Fragment fragment = getParentFragment();
                if (fragment instanceof WorkoutPreviewFragment) {
                    ((WorkoutPreviewFragment) fragment).haltDownloading();
                }
                ((MainActivity) sActivity).openSwapExercise(workoutActivity);
            }
        }

        @Override
        public void onPlayBtnClicked(WorkoutActivity workoutActivity) {
            if (!(sActivity instanceof WorkoutPreviewableBaseActivity)) {
                return;
            }
            Fragment fragment = getParentFragment();
            if (fragment instanceof WorkoutPreviewFragment) {
                ((WorkoutPreviewFragment) fragment).haltDownloading();
            }
            // The description dialog receives the activity's chosen exercise, after any parent
            // download has been halted.
            openExerciseDescriptionDialog(workoutActivity.chosenExercise());
        }

        @Override
        public void onResetViewVisibility() {
            setViewVisibility();
        }
    };

    /**
     * Tapping a row behaves like tapping its play button, but only while that button is visible; a
     * hidden play button makes the row tap do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View playView = view.findViewById(R.id.play_image);
            if (playView != null && playView.getVisibility() == View.VISIBLE) {
                playView.performClick();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_list, container, false);
    }

    /**
     * Passing null marks a rest day and keeps the old adapter; a template gets a new adapter over
     * its activities.
     */
    public void loadList(WorkoutTemplate workoutTemplate) {
        setWorkoutActivityArrayListWithThumbImages(workoutTemplate);
        notifyDataSetChanged();
    }

    /**
     * The adapter is refreshed only when both adapter and template exist, but the visible view is
     * recomputed every time.
     */
    public void notifyDataSetChanged() {
        if (adapter != null && workoutTemplate != null) {
            adapter.notifyDataSetChanged();
        }
        setViewVisibility();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        listView = (ListView) rootView.findViewById(R.id.workout_list_view);
        workoutListLoadView = (ProgressBar) rootView.findViewById(R.id.workout_list_load_view);
        restView = rootView.findViewById(R.id.rest_view);
        sActivity = getActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.sActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any views exist, so a restored template is only stored here and the list is
        // filled once loadList is called.
        restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the id is saved; with no template nothing is written, and restore then reads
        // getInt's default of 0 and looks up that id.
        if (workoutTemplate != null) {
            outState.putInt(SAVE_WORKOUT_TEMPLATE_ID, workoutTemplate.id);
        }
        super.onSaveInstanceState(outState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A template already set on this instance is kept rather than replaced by the saved id.
        if (this.workoutTemplate == null) {
            this.workoutTemplate = DBSearchUtils.GetObjectWithID(WorkoutTemplate.class, savedInstanceState.getInt(SAVE_WORKOUT_TEMPLATE_ID));
        }
    }

    /**
     * With both cleared, setViewVisibility shows the loading spinner rather than the rest view.
     */
    public void resetWorkoutDay() {
        restDay = false;
        workoutTemplate = null;
        setViewVisibility();
    }

    /**
     * Subclasses can override this to supply a different adapter for the same activities and
     * listener.
     */
    protected WorkoutActivityListAdapter getAdapter(List<WorkoutActivity> workoutActivities, Context context, WorkoutActivityListAdapter.OnAdapterInteractionListener onAdapterInteractionListener) {
        return new WorkoutActivityListAdapter(workoutActivities, context, onAdapterInteractionListener);
    }

    /**
     * Does nothing until onActivityCreated has bound all three views; otherwise rest day shows the
     * rest view, no template shows the spinner, and a template shows the list, hiding the others
     * as INVISIBLE so they keep their layout space.
     */
    private void setViewVisibility() {
        if (restView == null || listView == null || workoutListLoadView == null) {
            return;
        }
        if (workoutTemplate == null && restDay) {
            // rest day
            restView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            workoutListLoadView.setVisibility(View.INVISIBLE);
        } else if (workoutTemplate == null) {
            restView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            workoutListLoadView.setVisibility(View.VISIBLE);
        } else {
            restView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            workoutListLoadView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The template is stored even when null, and a null template sets restDay so the rest view
     * shows.
     */
    private void setWorkoutActivityArrayListWithThumbImages(WorkoutTemplate workoutTemplate) {
        this.workoutTemplate = workoutTemplate;
        if (workoutTemplate != null) {
            restDay = false;
            workoutActivityArrayList = workoutTemplate.workoutActivities();
            adapter = getAdapter(workoutActivityArrayList, sActivity, onAdapterInteractionListener);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);
        } else {
            restDay = true;
        }
    }

    protected WorkoutTemplate getWorkoutTemplate() {
        return workoutTemplate;
    }
}
