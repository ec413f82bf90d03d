/*
 * Builds a vertical list of routine grids from a list of routine groups. The constructor splits
 * the groups into those with child groups and those without. The groups without children appear
 * together as one untitled grid in row 0. Each group with children gets its own titled row, whose
 * two-column grid lists its children. When the untitled row exists, later positions shift by one,
 * and getItemCount and onBindViewHolder must agree on this layout.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.interfaces.RoutineDescriptionListener;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

public class GW_RoutineGridAdapter extends RecyclerView.Adapter<GW_RoutineGridAdapter.GW_RoutineGridViewHolder>
{

    /**
     * Position of the single row that shows all groups without children, when any such groups
     * exist.
     */
    private static final int INDEX_OF_HOLDER_WITH_NESTED_ROUTINE_GROUPS = 0;

    /**
     * Each list stays null, not empty, when no input group falls into it; the null checks in
     * getItemCount and onBindViewHolder rely on that.
     */
    private List<RoutineGroup> groupsWithNestedRoutineGroups;
    private List<RoutineGroup> groupsWithNoNestedRoutineGroups;

    private final RoutineDescriptionListener listener;

    private boolean plottedNoNestedList = false;

    public GW_RoutineGridAdapter(List<RoutineGroup> routineList, RoutineDescriptionListener listener)
    {
        initNestedGroupsList(routineList);
        initNonNestedGroupsList(routineList);
        this.listener = listener;
    }

    /**
     * Keeps the input order; a null or empty input leaves the list null.
     */
    private void initNestedGroupsList(List<RoutineGroup> routineGroups)
    {
        if(routineGroups != null)
        {
            for(RoutineGroup group : routineGroups)
            {
                if(group.hasChildRoutineGroups())
                {
                    if(groupsWithNestedRoutineGroups == null)
                    {
                        groupsWithNestedRoutineGroups = new ArrayList<>();
                    }
                    groupsWithNestedRoutineGroups.add(group);
                }
            }
        }
    }

    /**
     * Uses the opposite test from initNestedGroupsList, so each input group lands in exactly one
     * of the two lists.
     */
    private void initNonNestedGroupsList(List<RoutineGroup> routineGroups)
    {
        if(routineGroups != null)
        {
            for(RoutineGroup group : routineGroups)
            {
                if(!group.hasChildRoutineGroups())
                {
                    if(groupsWithNoNestedRoutineGroups == null)
                    {
                        groupsWithNoNestedRoutineGroups = new ArrayList<>();
                    }
                    groupsWithNoNestedRoutineGroups.add(group);
                }
            }
        }
    }

    /**
     * One row holds all groups without children, plus one row for each group with children. For
     * example, 5 groups of which 2 have children give 1 + 2 = 3 rows; if none have children there
     * is 1 row, and a null or empty input gives 0.
     */
    @Override
    public int getItemCount()
    {
        if(groupsWithNestedRoutineGroups != null && groupsWithNoNestedRoutineGroups != null)
        {
            return 1 + groupsWithNestedRoutineGroups.size();
        }
        else if(groupsWithNoNestedRoutineGroups != null)
        {
            return 1;
        }
        else if(groupsWithNestedRoutineGroups != null)
        {
            return groupsWithNestedRoutineGroups.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull GW_RoutineGridViewHolder holder, int position)
    {
        // Row 0 passes a null name, so the combined grid shows without a header.
        if(position == INDEX_OF_HOLDER_WITH_NESTED_ROUTINE_GROUPS && groupsWithNoNestedRoutineGroups != null)
        {
            plottedNoNestedList = true;
            holder.bindData(null, groupsWithNoNestedRoutineGroups, listener);
        }
        else if(groupsWithNestedRoutineGroups != null)
        {
            // When the flat row exists, positions shift by one, so row 1 maps to nested
            // group 0.
            RoutineGroup group = groupsWithNestedRoutineGroups.get(groupsWithNoNestedRoutineGroups != null ? position - 1 : position);
            holder.bindData(group.getName(), group.getChildRoutineGroups(), listener);
        }
    }

    @Override
    public @NonNull GW_RoutineGridViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType)
    {
        return new GW_RoutineGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_routine_grid_with_title, parent, false));
    }

    public static class GW_RoutineGridViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView title;
        private final RecyclerView recyclerView;

        public GW_RoutineGridViewHolder(@NonNull final View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.routine_header);
            recyclerView = itemView.findViewById(R.id.routine_group_list);
        }

        /**
         * A null name hides the header. Each bind creates a new tile item adapter and a two-column
         * GridLayoutManager, so a recycled holder shows only the list passed in this call.
         */
        public void bindData(String name, final List<RoutineGroup> routineList, RoutineDescriptionListener listener)
        {
            title.setText(name);
            title.setVisibility(name == null ? View.GONE : View.VISIBLE);
            recyclerView.setAdapter(new GW_RoutineItemAdapter(GW_RoutineItemAdapter.LAYOUT_TYPE.ROUTINE_GRID_TILE, routineList, listener));
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        }
    }
}
