package com.evsatec.galloway.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.fragments.RoutineListFragment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.GW_RoutineGridAdapter;

import java.util.List;

/**
 * Grid of routine groups under a toolbar header. newInstance sets the fields directly, so they
 * exist only on the instance it creates.
 */
public class GW_RoutineGridFragment extends RoutineListFragment {

    private String routine_header;

    public static GW_RoutineGridFragment newInstance(String header, List<RoutineGroup> routineGroupList) {
        GW_RoutineGridFragment galloway_routineGridFragment = new GW_RoutineGridFragment();

        galloway_routineGridFragment.routineGroupList = routineGroupList;
        galloway_routineGridFragment.routine_header = header;

        return galloway_routineGridFragment;
    }

    @Override
    protected void initView() {
        RecyclerView routineGridView = getView().findViewById(R.id.routine_grid_view);
        routineGridView.setAdapter(new GW_RoutineGridAdapter(routineGroupList, this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the header returns after coming back from another screen.
        activity.setToolBarTitle(routine_header);
        customToolBarVisibility(true);
    }
}
