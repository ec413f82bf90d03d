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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_WorkoutHistoryActivity;
import com.evsatec.galloway.adapters.WorkoutHistoryListContainerPagerAdapter;
import com.evsatec.galloway.beans.WorkoutHistoryListBean;
import com.evsatec.galloway.parsers.WorkoutHistoryListParser;

/**
 * This is a Fragment container fragment containing 2 other fragment each for Pro and FreeRun each
 */

public class WorkoutHistoryListContainerFrag extends Fragment {


    /**
     * This is null after recreation through the empty constructor until it is restored from saved
     * state.
     */
    private WorkoutHistoryListBean workoutHistoryListBean;
    /**
     * The bean is saved as its raw JSON string under this key and parsed again on restore.
     */
    private static final String EXTRA_RAW_JSON ="extra_raw_json";



    private WorkoutHistoryListContainerPagerAdapter adapter;
    private ViewPager2 workoutHistoryListContainerPager;
    private TabLayout tabLayout;
    /**
     * onAttach casts the context without checking it, so the host must be a
     * GW_WorkoutHistoryActivity or a ClassCastException is thrown.
     */
    private GW_WorkoutHistoryActivity activity;




    //region events
    //**************************
    //MARK:- events
    //**************************



    /**
     * this is the public constructor of WorkoutHistoryListContainerFrag class
     * @param workoutHistoryListBean: history data shown in the tabs
     */
    public WorkoutHistoryListContainerFrag(WorkoutHistoryListBean workoutHistoryListBean)
    {
        this.workoutHistoryListBean = workoutHistoryListBean;
    }


    /**
     * this is the empty constructor required during fragment restoration
     */
    public WorkoutHistoryListContainerFrag()
    {

    }



    private void initTabTitles()
    {
        // attach() ties the tabs to the pager so that tabs follow its pages. Position 0 is titled
        // "Programs" and every other position "Free Runs".
        new TabLayoutMediator(tabLayout, workoutHistoryListContainerPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                        String title = position==0? "Programs" : "Free Runs";
                        tab.setText(title);
                    }
                }).attach();
    }



    //endregion

    //region Public methods
    //**************************
    //MARK:- Public methods
    //**************************


    public void setUpdatedWorkoutHistoryBean(WorkoutHistoryListBean workoutHistoryListBean) {

        // The pager is only assigned in onViewCreated. A list restored behind another screen has
        // no view yet, so the bean is kept for onViewCreated to show.
        if (workoutHistoryListContainerPager == null) {
            this.workoutHistoryListBean = workoutHistoryListBean;
            return;
        }

        /*
        getting the current item of viewpager to ensure that we get set  to the same item after updating UI data
         */
        int currentItemOfViewPager = workoutHistoryListContainerPager.getCurrentItem();

        this.workoutHistoryListBean = workoutHistoryListBean;


        adapter = new WorkoutHistoryListContainerPagerAdapter(workoutHistoryListBean, getChildFragmentManager(), getLifecycle());
        workoutHistoryListContainerPager.setAdapter(adapter);

        // This goes back to the page read before the adapter was replaced, so an update keeps the
        // user on the tab they were viewing.
        workoutHistoryListContainerPager.setCurrentItem(currentItemOfViewPager);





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
        activity = (GW_WorkoutHistoryActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_workout_history_list_container, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, so it stays correct after another screen in the
        // activity has changed it.
        activity.setToolBarTitle("Workout History");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle instanceState)
    {
        //bundling workoutHistoryListBean in savedInstanceState
        if(null!=workoutHistoryListBean)
            instanceState.putString(EXTRA_RAW_JSON, workoutHistoryListBean.getRawJSON());

        super.onSaveInstanceState(instanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {



        tabLayout = view.findViewById(R.id.tab_layout);

        // A bean given through the constructor wins. Saved state is read only when no bean is
        // held.
        if(null== workoutHistoryListBean && null!=savedInstanceState)
        {
            restoreWorkoutHistoryListBean(savedInstanceState);
        }

        workoutHistoryListContainerPager = view.findViewById(R.id.pro_and_run_viewPager);

        // The bean can still be null here if neither the constructor nor the saved state supplied
        // one.
        adapter = new WorkoutHistoryListContainerPagerAdapter(workoutHistoryListBean, getChildFragmentManager(), getLifecycle());

        workoutHistoryListContainerPager.setAdapter(adapter);

        // This must run after setAdapter, because TabLayoutMediator.attach throws when the pager
        // has no adapter.
        initTabTitles();






    }





    //endregion




    //region Restoration methods
    //**************************
    //MARK:- Restoration methods
    //**************************





    /**
     * This method restores WorkoutHistoryListBean object from savedInstanceBundle if possible
     * @param instanceState: savedInstance bundle which may contain WorkoutHistoryListBean object saved earlier
     */
    private void restoreWorkoutHistoryListBean(Bundle instanceState)
    {
        String workoutHistoryListBeanRawJSON = instanceState.getString(EXTRA_RAW_JSON);


        // A missing or empty JSON string leaves the bean unchanged.
        if(!TextUtils.isEmpty(workoutHistoryListBeanRawJSON))
            workoutHistoryListBean = new WorkoutHistoryListParser().parseJSON(workoutHistoryListBeanRawJSON);

    }




    //endregion

}
