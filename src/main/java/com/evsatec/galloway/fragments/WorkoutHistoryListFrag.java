package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutHistoryActivity;
import com.evsatec.galloway.adapters.FreeRunItemAdapter;
import com.evsatec.galloway.adapters.WorkoutHistoryListAdapter;
import com.evsatec.galloway.beans.WorkoutHistoryListBean;
import com.evsatec.galloway.parsers.WorkoutHistoryListParser;

/**
 * This Fragment shows list of past Programs/Runs completed by user as per the `WorkoutHistoryListType`
 */

public class WorkoutHistoryListFrag extends Fragment {


    private static final String EXTRA_RAW_JSON ="extra_raw_json";
    /**
     * The list type is saved as its enum ordinal under this key.
     */
    private static final String EXTRA_FRAG_TYPE ="extra_frag_type";

    private WorkoutHistoryListBean workoutHistoryListBean;
    /**
     * This is set only through setWorkoutHistoryListType. It must be set before the state is
     * saved, because onSaveInstanceState calls ordinal() on it.
     */
    private WorkoutHistoryListType workoutHistoryListType;


    private GW_WorkoutHistoryActivity activity;




    //region events
    //**************************
    //MARK:- events
    //**************************



    public WorkoutHistoryListFrag(WorkoutHistoryListBean workoutHistoryListBean)
    {
        this.workoutHistoryListBean = workoutHistoryListBean;
    }

    public WorkoutHistoryListFrag()
    {}


    /**
     * The tapped position indexes the list that matches the current type, so it must be in range
     * for that list. Taps do nothing while no GW_WorkoutHistoryActivity is attached.
     */
    private final OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int positionOfTappedCell) {


            if(null!=activity)
            {
                if(workoutHistoryListType== WorkoutHistoryListType.PROGRAMS)
                {
                    WorkoutHistoryListBean.ProgramItem proItem = workoutHistoryListBean.getProgramItemsList().get(positionOfTappedCell);


                    activity.openWorkoutPreviewActivity(proItem.getRoutineId(),null,true,proItem.getStartDate());

                }
                else if(workoutHistoryListType== WorkoutHistoryListType.FREE_RUNS)
                {

                    WorkoutHistoryListBean.FreeRunItem runItem = workoutHistoryListBean.getFreeRunItemsList().get(positionOfTappedCell);

                    int completedWorkoutID = runItem.getCompletedWorkoutID();

                    // Free runs are opened by fetching the completed workout by its ID, not by
                    // opening the preview directly.
                    activity.hitCompletedWorkoutInfoAPI(completedWorkoutID);
                    
                }
            }

        }
    };


    //endregion

    //region Miscellaneous methods
    //**************************
    //MARK:- Miscellaneous methods
    //**************************



    /**
     * This method returns adapter specific to workoutHistoryListType
     * @return : RecyclerView.Adapter
     */
    private WorkoutHistoryListAdapter getAdapter()
    {

        // Every type other than PROGRAMS, including null, gets a FreeRunItemAdapter. The bean must
        // be non-null.
        return (workoutHistoryListType== WorkoutHistoryListType.PROGRAMS)? new WorkoutHistoryListAdapter(workoutHistoryListBean.getProgramItemsList(),onItemSelectedListener) : new FreeRunItemAdapter(workoutHistoryListBean.getFreeRunItemsList(), onItemSelectedListener);
    }


    //endregion

    //region Public methods
    //**************************
    //MARK:- Public methods
    //**************************




    /**
     * This method sets the list type of WorkoutHistoryListFrag
     * @param workoutHistoryListType: type of our workout (Pro or FreeRun)
     * @return this WorkoutHistoryListFrag, for chaining
     */
    public WorkoutHistoryListFrag setWorkoutHistoryListType(WorkoutHistoryListType workoutHistoryListType)
    {
        // This returns the same instance so the type can be set in the same expression that
        // creates the fragment.
        this.workoutHistoryListType = workoutHistoryListType;

        return this;
    }






    //endregion


    //region Overridden  methods
    //**************************
    //MARK:- Overridden  methods
    //**************************

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // Any other host leaves activity null, and taps are then ignored.
        if(context instanceof GW_WorkoutHistoryActivity)
            activity = (GW_WorkoutHistoryActivity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(null!=savedInstanceState)
            restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_history_list, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle instanceState)
    {

        //bundling workoutHistoryListBean in savedInstanceState
        if(null!=workoutHistoryListBean)
            instanceState.putString(EXTRA_RAW_JSON, workoutHistoryListBean.getRawJSON());


        // The type is restored by its index in values(), so reordering or removing enum constants
        // changes which type a saved state maps to.
        instanceState.putInt(EXTRA_FRAG_TYPE, workoutHistoryListType.ordinal());


        super.onSaveInstanceState(instanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        // Saved state overrides the type on every restore. The bean is replaced only when saved
        // JSON is present.
        if(null!=savedInstanceState)
            restoreState(savedInstanceState);

        recyclerView.setAdapter(getAdapter());
    }




    //endregion


    //region Restoration methods
    //**************************
    //MARK:- Restoration methods
    //**************************


   /**
     * This method restores WorkoutHistoryListBean object as well as `workoutHistoryListType` from savedInstanceBundle if possible
     * @param instanceState: savedInstance bundle which may contain WorkoutHistoryListBean object and `workoutHistoryListType` saved earlier
     */
    private void restoreState(Bundle instanceState)
    {

        //restoring WorkoutHistoryListBean object from rawJSON if possible
        String workoutHistoryListBeanRawJSON = instanceState.getString(EXTRA_RAW_JSON);

        if(!TextUtils.isEmpty(workoutHistoryListBeanRawJSON))
            workoutHistoryListBean = new WorkoutHistoryListParser().parseJSON(workoutHistoryListBeanRawJSON);


        //restoring type of our ListFragment
        int workoutHistoryListTypeOrdinal = instanceState.getInt(EXTRA_FRAG_TYPE);

        // getInt returns 0 when the key is absent, which maps to PROGRAMS.
        this.workoutHistoryListType = WorkoutHistoryListType.values()[workoutHistoryListTypeOrdinal];
    }




    //endregion



    //**********************************
    //MARK:- Types, Enums and Interfaces
    //**********************************


    public enum WorkoutHistoryListType
    {
        /**
         * The order of the constants is part of the saved state, because they are stored by
         * ordinal.
         */
        PROGRAMS,
        FREE_RUNS
    }


}
