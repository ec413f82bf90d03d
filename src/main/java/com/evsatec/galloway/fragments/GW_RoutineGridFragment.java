/*
 * Shows routine groups in a grid through GW_RoutineGridAdapter and puts the header in the toolbar
 * each time the fragment resumes.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.fragments.RoutineListFragment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.GW_RoutineGridAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Grid of routine groups under a toolbar header. newInstance sets the fields and keeps them in the
 * arguments, from which a fragment recreated by the system takes them.
 */
public class GW_RoutineGridFragment extends RoutineListFragment {

    /**
     * Toolbar title, set by newInstance or read back from the arguments in onCreate when the field
     * is null after recreation.
     */
    private String routine_header;

    public static GW_RoutineGridFragment newInstance(String header, List<RoutineGroup> routineGroupList) {
        GW_RoutineGridFragment galloway_routineGridFragment = new GW_RoutineGridFragment();

        galloway_routineGridFragment.routineGroupList = routineGroupList;
        galloway_routineGridFragment.routine_header = header;
        Bundle args = new Bundle();
        // Stored under the base class key; the cast requires the passed list to be Serializable,
        // or a ClassCastException is thrown here.
        args.putSerializable(EXTRA_ROUTINE_GROUP_LIST, (Serializable) routineGroupList);
        args.putString("routine_header", header);
        galloway_routineGridFragment.setArguments(args);

        return galloway_routineGridFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (routine_header == null && getArguments() != null) {
            routine_header = getArguments().getString("routine_header");
        }
    }

    @Override
    protected void initView() {
        RecyclerView routineGridView = getView().findViewById(R.id.routine_grid_view);
        // Uses the routineGroupList field, which newInstance set directly, and hands this fragment
        // to the adapter as well.
        routineGridView.setAdapter(new GW_RoutineGridAdapter(routineGroupList, this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume rather than once, so the title comes back whenever this fragment
        // returns to the front.
        activity.setToolBarTitle(routine_header);
        customToolBarVisibility(true);
    }
}
