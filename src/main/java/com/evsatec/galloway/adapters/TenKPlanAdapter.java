/*
 * Reuses the shared routine item adapter with the ten-K layout. After the base bind fills each
 * row, it overwrites that row's description with the same fixed string for every position.
 */
package com.evsatec.galloway.adapters;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.interfaces.RoutineDescriptionListener;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;

import java.util.List;

public class TenKPlanAdapter extends GW_RoutineItemAdapter {

    public TenKPlanAdapter(List<RoutineGroup> routineGroups, RoutineDescriptionListener listener) {
        super(LAYOUT_TYPE.TEN_K_LAYOUT, routineGroups, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull GW_RoutineItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        holder.routineListDescription.setText("lorem ipsum");
    }
}
