/*
 * Shows a grid of routine groups and routes taps on them. The list comes from `newInstance`, or
 * from the arguments in `onCreate` after the system recreates the fragment. `onAttach` stores the
 * host as a MainActivity. On each `onResume`, `initView` binds the adapter from `getAdapter` and a
 * click listener, and `onPause` drops the view reference. A tapped group with children opens a
 * nested grid in GW_MainActivity; any other tap shows the routine description.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.adapters.RoutineListAdapter;
import com.lannorix.jillianmichaels.interfaces.RoutineDescriptionListener;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;

import java.io.Serializable;
import java.util.List;

public class RoutineListFragment extends BaseFragment implements RoutineDescriptionListener {
    private static final String TAG = "RoutineListFragment";

    protected MainActivity activity;
    protected List<RoutineGroup> routineGroupList;
    private AdapterView routineGridView;

    protected static final String EXTRA_ROUTINE_GROUP_LIST = "extra_routine_group_list";

    /**
     * The list is kept in the arguments Bundle too, so a fragment recreated by the system has it.
     */
    public static RoutineListFragment newInstance(List<RoutineGroup> routineGroupList) {
        RoutineListFragment fragment = new RoutineListFragment();
        fragment.routineGroupList = routineGroupList;
        Bundle args = new Bundle();
        // The list passed in must be Serializable, for example an ArrayList; any other
        // implementation makes this cast throw ClassCastException.
        args.putSerializable(EXTRA_ROUTINE_GROUP_LIST, (Serializable) routineGroupList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subclasses can override this to supply their own adapter. `initView` calls it on every
     * resume, so a fresh adapter is built each time.
     */
    protected RoutineListAdapter getAdapter(Context context, List<RoutineGroup> routineGroupList) {
        return new RoutineListAdapter(context, routineGroupList);
    }

    protected void initView() {
        // The grid may be any AdapterView in the layout. If the id is absent, nothing is bound and
        // taps are not handled.
        routineGridView = (AdapterView) getView().findViewById(R.id.routine_grid_view);
        if (routineGridView != null) {
            routineGridView.setAdapter(getAdapter(getActivity(), routineGroupList));
            routineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes `routineGroupList` directly, so the adapter must
                    // present the list in the same order.
                    onRoutineGroupClicked(routineGroupList.get(position));
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A list set by `newInstance` takes priority. The arguments are read only when the field
        // is null, as after the system recreates the fragment.
        if (routineGroupList == null && getArguments() != null) {
            routineGroupList = (List<RoutineGroup>) getArguments().getSerializable(EXTRA_ROUTINE_GROUP_LIST);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_routine_list, container, false);
    }

    @Override
    public void onPause() {
        // The reference is cleared on pause and rebound in `onResume` through `initView`.
        routineGridView = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public void onRoutineGroupClicked(RoutineGroup routineGroup) {
        // The nested grid opens only under GW_MainActivity. A group with children in any other
        // MainActivity falls through to the description.
        if(routineGroup.hasChildRoutineGroups() && activity instanceof GW_MainActivity) {
            ((GW_MainActivity)activity).showRoutineGrid(routineGroup.getName(), routineGroup.getChildRoutineGroups());
        } else {
            activity.showRoutineDescription(routineGroup);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
