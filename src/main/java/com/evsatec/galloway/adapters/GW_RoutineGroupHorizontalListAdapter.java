/*
 * Shows routine groups as rows, each with a title, an inner RecyclerView of routine items, a "view
 * all" button and a divider. onBindViewHolder hands each RoutineGroupTypes to the holder, and the
 * holder then picks an inner adapter and a layout manager. It makes both choices by comparing the
 * group's integer type with GW_RoutineItemAdapter.LAYOUT_TYPE ordinals. After binding, the divider
 * is hidden on the last row. Tapping "view all" passes the group's title and routines to
 * GW_MainActivity.showRoutineGrid, but only when the hosting activity is that subclass.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.interfaces.RoutineDescriptionListener;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.customviews.ZoomInLayoutManager;
import com.evsatec.galloway.fragments.GW_RoutineGridFragment;

import java.util.List;

/**
 * Adapter whose rows each hold a titled list of routine groups.
 */

public class GW_RoutineGroupHorizontalListAdapter extends RecyclerView.Adapter<GW_RoutineGroupHorizontalListAdapter.GW_RoutineGroupHorizontalListViewHolder> {
    /**
     * May be null; getItemCount then reports zero rows, so no row is bound against a null list.
     */
    private final List<RoutineGroupTypes> displayRoutineList;
    private final RoutineDescriptionListener listener;
    private final MainActivity activity;

    public GW_RoutineGroupHorizontalListAdapter(MainActivity activity, List<RoutineGroupTypes> displayRoutineList, RoutineDescriptionListener listener){
        this.displayRoutineList = displayRoutineList;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return displayRoutineList != null ? displayRoutineList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull GW_RoutineGroupHorizontalListViewHolder holder, int position) {
        holder.bindData(displayRoutineList.get(position), listener, activity);
        // Runs after bindData and uses the holder's current adapter position, so the divider state
        // follows wherever the row is placed.
        holder.toggleSeparatorVisibility(getItemCount());
    }

    @NonNull
    @Override
    public GW_RoutineGroupHorizontalListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GW_RoutineGroupHorizontalListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_gw_item_horizontal_row_routine_group, parent, false));
    }

    public static class GW_RoutineGroupHorizontalListViewHolder extends RecyclerView.ViewHolder {
        private final TextView routineTitle;
        private final RecyclerView routineList;
        private final TextView viewAllBtn;
        private final View divider;

        public GW_RoutineGroupHorizontalListViewHolder(@NonNull View routineGroupView) {
            super(routineGroupView);
            routineTitle = routineGroupView.findViewById(R.id.routine_header);
            routineList = routineGroupView.findViewById(R.id.routine_group_list);
            viewAllBtn = routineGroupView.findViewById(R.id.view_all_btn);
            divider = routineGroupView.findViewById(R.id.divider);
        }

        public void toggleSeparatorVisibility(int totalItemCount) {
            // With 3 rows, positions 0 and 1 show the divider and position 2 (2 >= 3 - 1) hides
            // it. INVISIBLE keeps the divider's space, so the row height stays the same.
            divider.setVisibility(getAdapterPosition() >= totalItemCount - 1 ? View.INVISIBLE: View.VISIBLE);
        }

        @NonNull
        private GW_RoutineItemAdapter getAdapter(int type, List<RoutineGroup> routineGroupList, RoutineDescriptionListener listener) {
            GW_RoutineItemAdapter adapter;
            // Any type that matches none of the checks below falls through to OTHER.
            GW_RoutineItemAdapter.LAYOUT_TYPE layoutType = GW_RoutineItemAdapter.LAYOUT_TYPE.OTHER;
            // The integer type is matched against enum ordinals, so the data's type values depend
            // on the declaration order of LAYOUT_TYPE. For example, type 1 matches TEN_K_LAYOUT
            // and returns a TenKPlanAdapter straight away, skipping the generic construction
            // below.
            if (type == GW_RoutineItemAdapter.LAYOUT_TYPE.FIVE_K_LAYOUT.ordinal())
                layoutType = GW_RoutineItemAdapter.LAYOUT_TYPE.FIVE_K_LAYOUT;
            else if (type ==  GW_RoutineItemAdapter.LAYOUT_TYPE.TEN_K_LAYOUT.ordinal())
                return new TenKPlanAdapter(routineGroupList, listener);
            else if (type == GW_RoutineItemAdapter.LAYOUT_TYPE.HALF_MARATHON_LAYOUT.ordinal())
                layoutType = GW_RoutineItemAdapter.LAYOUT_TYPE.HALF_MARATHON_LAYOUT;
            else if (type == GW_RoutineItemAdapter.LAYOUT_TYPE.COMBINED_10K_AND_HALF_MARATHON_LAYOUT.ordinal())
                layoutType = GW_RoutineItemAdapter.LAYOUT_TYPE.COMBINED_10K_AND_HALF_MARATHON_LAYOUT;
            else if (type == GW_RoutineItemAdapter.LAYOUT_TYPE.COMBINED_HALF_AND_FULL_MARATHON_LAYOUT.ordinal())
                    layoutType = GW_RoutineItemAdapter.LAYOUT_TYPE.COMBINED_HALF_AND_FULL_MARATHON_LAYOUT;
            else if (type == GW_RoutineItemAdapter.LAYOUT_TYPE.ROUTINE_GRID_TILE.ordinal())
                layoutType = GW_RoutineItemAdapter.LAYOUT_TYPE.ROUTINE_GRID_TILE;

            adapter = new GW_RoutineItemAdapter(layoutType, routineGroupList, listener);
            return adapter;
        }

        /**
         * Uses the same ordinal matching as getAdapter: FIVE_K_LAYOUT gets a horizontal
         * ZoomInLayoutManager, TEN_K_LAYOUT scrolls vertically, and every other type scrolls
         * horizontally.
         */
        private void switchLayoutManager(int type, MainActivity activity) {
            LinearLayoutManager manager;
            if (type == GW_RoutineItemAdapter.LAYOUT_TYPE.FIVE_K_LAYOUT.ordinal()) {
                manager = new ZoomInLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            } else {
                manager = new LinearLayoutManager(activity, type == GW_RoutineItemAdapter.LAYOUT_TYPE.TEN_K_LAYOUT.ordinal() ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
            }
            // A new manager is set on every bind, so a recycled row does not keep the orientation
            // of the group it showed before.
            routineList.setLayoutManager(manager);
        }

        /**
         * Null data returns at once and leaves the views as they are. An empty title clears the
         * title, and an empty routine list clears the inner adapter.
         */
        public void bindData(RoutineGroupTypes data, RoutineDescriptionListener listener, MainActivity activity){
            if (data == null) return;
            String title = data.getName();
            List<RoutineGroup> routineGroupList = data.getRoutineGroupList();

            if (!title.isEmpty()) {
                setTitle(title);
            } else {
                setTitle("");
            }
            if (!routineGroupList.isEmpty()){
                // Adapter and layout manager are both derived from data.getType(), so the item
                // layout and the scroll direction always agree for a row.
                setRoutineList(data.getType(), routineGroupList, listener);
                switchLayoutManager(data.getType(), activity);
            } else {
                // Clearing the adapter stops a recycled row from showing the previous group's
                // items when the new group has none.
                routineList.setAdapter(null);
            }

            // The listener is replaced on each bind and captures this binding's title and list, so
            // a recycled row opens the grid for the group it now shows. If the activity is not a
            // GW_MainActivity, the tap does nothing.
            viewAllBtn.setOnClickListener(v -> {
                if (activity instanceof GW_MainActivity){
                    ((GW_MainActivity) activity).showRoutineGrid(title, routineGroupList);
                }
            });
        }

        public void setRoutineList(int type, List<RoutineGroup> routineGroups, RoutineDescriptionListener listener){
            routineList.setAdapter(getAdapter(type, routineGroups, listener));
        }

        public void setTitle(String title) {
            routineTitle.setText(title);
        }

        public void showRoutineGrid(String title, List<RoutineGroup> routineGroups, MainActivity activity){
            // Returns without a fragment transaction when the title is null or the list is null or
            // empty.
            if (title == null || routineGroups == null || routineGroups.size() <= 0) return;
            GW_RoutineGridFragment routineGroupFrag = GW_RoutineGridFragment.newInstance(title, routineGroups);
            // Replaces the content of tab_content_container and adds the change to the back stack
            // under the fragment's simple class name, so Back returns to the previous content.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_content_container, routineGroupFrag)
                    .addToBackStack(GW_RoutineGridFragment.class.getSimpleName())
                    .commit();
        }
    }
}
