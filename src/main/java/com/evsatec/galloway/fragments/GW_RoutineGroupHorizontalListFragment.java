/*
 * Lists routine group types top to bottom through GW_RoutineGroupHorizontalListAdapter, taking the
 * list from the constructor or from the arguments after recreation.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.fragments.RoutineListFragment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.GW_RoutineGroupHorizontalListAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Vertical list of routine group types. The list is kept in the arguments too, so a fragment
 * recreated by the system through the no-argument constructor takes it from there.
 */
public class GW_RoutineGroupHorizontalListFragment extends RoutineListFragment {

    /**
     * Null after the no-argument constructor until onCreate reads it from the arguments.
     */
    protected List<RoutineGroupTypes> routineGroupTypes;

    public GW_RoutineGroupHorizontalListFragment() {
    }

    /**
     * The cast requires the given list to be Serializable, or a ClassCastException is thrown here.
     */
    public GW_RoutineGroupHorizontalListFragment(List<RoutineGroupTypes> routineGroups) {
        this.routineGroupTypes = routineGroups;
        Bundle args = new Bundle();
        args.putSerializable("routine_group_types", (Serializable) routineGroups);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (routineGroupTypes == null && getArguments() != null) {
            // Unchecked cast from the arguments bundle; it fills the field only when the
            // constructor did not.
            routineGroupTypes = (List<RoutineGroupTypes>) getArguments().getSerializable("routine_group_types");
        }
    }

    @Override
    protected void initView() {
        View view = getView();

        if (view != null) {
            RecyclerView recyclerView = view.findViewById(R.id.routine_grid_view);
            // Adds bottom padding of the _66sdp dimension below the last item; the adapter also
            // receives the activity and this fragment.
            recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen._66sdp));
            recyclerView.setAdapter(new GW_RoutineGroupHorizontalListAdapter(activity, routineGroupTypes, this));
            // Vertical and not reversed, so items run from top to bottom.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
    }
}
