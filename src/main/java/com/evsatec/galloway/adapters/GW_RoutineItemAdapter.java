/*
 * Adapter for the inner list of one row: each item shows a routine group's name and its thumbnail,
 * and a tap reports the group to a RoutineDescriptionListener. The LAYOUT_TYPE passed to the
 * constructor decides the one layout inflated for every item, so the look varies per adapter, not
 * per item. Thumbnails are loaded through the shared ImageLoader instance.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.interfaces.RoutineDescriptionListener;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GW_RoutineItemAdapter extends RecyclerView.Adapter<GW_RoutineItemAdapter.GW_RoutineItemViewHolder> {
    private final List<RoutineGroup> routineGroups;
    private final RoutineDescriptionListener routineDescriptionListener;
    private final LAYOUT_TYPE type;

    public GW_RoutineItemAdapter(LAYOUT_TYPE type, List<RoutineGroup> routineGroups, RoutineDescriptionListener routineDescriptionListener){
        this.routineGroups = routineGroups;
        this.routineDescriptionListener = routineDescriptionListener;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // Unlike the outer adapter, this has no null check, so the list passed in must not be
        // null.
        return routineGroups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default view type, so every item shares one view type and one layout.
        return super.getItemViewType(position);
    }

    @LayoutRes
    protected int getLayoutToInflate() {
        @LayoutRes int toReturn;
        switch (type) {
            case FIVE_K_LAYOUT: toReturn = R.layout.fivek_item;
                    break;
            case TEN_K_LAYOUT: toReturn = R.layout.tenk_plan_item;
                    break;
            case HALF_MARATHON_LAYOUT: toReturn = R.layout.half_marathon_item;
                    break;
            case COMBINED_10K_AND_HALF_MARATHON_LAYOUT: toReturn = R.layout.combined_tenk_half_marathon_item;
                    break;
            case COMBINED_HALF_AND_FULL_MARATHON_LAYOUT: toReturn = R.layout.combined_half_and_full_marathon_item;
                    break;
            case ROUTINE_GRID_TILE: toReturn = R.layout.adapter_routine_grid_tile;
                    break;
            case OTHER: toReturn = R.layout.half_marathon_item;
                break;
            default: toReturn = 0;
        }
        return toReturn;
    }

    @Override
    public void onBindViewHolder(@NonNull GW_RoutineItemViewHolder holder, int position) {
        holder.bindData(routineGroups.get(position), routineDescriptionListener);

    }

    @NonNull
    @Override
    public GW_RoutineItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GW_RoutineItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(getLayoutToInflate(), parent, false));

    }

    /**
     * The outer adapter matches its integer group types against these ordinals, so reordering or
     * inserting constants changes which layout each group gets.
     */
    public enum LAYOUT_TYPE {
        FIVE_K_LAYOUT, TEN_K_LAYOUT, HALF_MARATHON_LAYOUT, COMBINED_10K_AND_HALF_MARATHON_LAYOUT, COMBINED_HALF_AND_FULL_MARATHON_LAYOUT, ROUTINE_GRID_TILE, OTHER;
    }

    public static class GW_RoutineItemViewHolder extends RecyclerView.ViewHolder{
        private final ImageView routineListImage;
        private final TextView routineListText;
        /**
         * Protected so subclasses can fill it; bindData here leaves it untouched.
         */
        protected final TextView routineListDescription;

        public GW_RoutineItemViewHolder(@NonNull View itemView) {
            super(itemView);
            routineListImage = itemView.findViewById(R.id.routine_data_item_image);
            routineListText = itemView.findViewById(R.id.routine_data_text);
            routineListDescription = itemView.findViewById(R.id.routine_data_subtitle);
        }

        public ImageView getRoutineListImage() {
            return routineListImage;
        }

        public void setRoutineText(String text) {
            routineListText.setText(text);
        }

        public void bindData(RoutineGroup routineGroup, RoutineDescriptionListener routineDescriptionListener){
            setRoutineText(routineGroup.getName());
            // The listener is set on each bind with the current group, so a recycled item reports
            // the group it now shows.
            itemView.setOnClickListener(v -> {
                routineDescriptionListener.onRoutineGroupClicked(routineGroup);
            });
            ImageLoader.getInstance().displayImage(routineGroup.getThumbnailImage(), getRoutineListImage());
        }
    }
}
