/*
 * Lists predicted paces in a RecyclerView, one row per PaceInfoBean from
 * PaceInfoBean.getInitializedPaceList, below the current magic mile text. onAttach casts the host
 * to GW_MainActivity, which supplies the toolbar title in onResume and the fragment manager for
 * the picker. A pick saves the seconds to GallowayPreferences, updates the header and marks every
 * row changed. Each row then rebinds and calls its bean's getPace again.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;
import com.evsatec.galloway.beans.PaceInfoBean;
import com.evsatec.galloway.bottomsheets.MagicMilePicker;

import java.util.List;

/**
 * Shows the current magic mile and the paces predicted from it; tapping the magic mile lets the user change it.
 */
public class MagicMileCalculator extends Fragment {

    /**
     * Set in onAttach; the cast throws ClassCastException when the host is not GW_MainActivity.
     */
    private GW_MainActivity activity;
    private MagicMileCalculatorAdapter adapter;
    private TextView currentMagicMileText;

    private String getDisplayText(int displaySeconds) {
        return UtilityMethods.timeDisplayForSeconds(displaySeconds, false, true);
    }

    private void openChangeMagicMileBottomSheet() {
        MagicMilePicker.newInstance(this::setCurrentMagicMileText).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Saves the magic mile picked in the bottom sheet and refreshes the predicted paces.
     */
    private void setCurrentMagicMileText(int seconds) {
        GallowayPreferences.saveCurrentMagicMileInMilesPerSec(seconds);
        String magicMileText = getDisplayText(seconds);
        currentMagicMileText.setText(magicMileText);

        // Rows are rebound after the save so that each one formats its bean's pace anew.
        adapter.notifyAllItemsChanged();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (GW_MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_magic_mile_calculator, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.setToolBarTitle(getString(R.string.magic_mile_calculator));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<PaceInfoBean> predictedPaceList = PaceInfoBean.getInitializedPaceList();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new MagicMileCalculatorAdapter(predictedPaceList);
        recyclerView.setAdapter(adapter);

        currentMagicMileText = view.findViewById(R.id.current_magic_mile_text);
        currentMagicMileText.setText(getDisplayText(GallowayPreferences.getCurrentMagicMile()));

        currentMagicMileText.setOnClickListener(v -> openChangeMagicMileBottomSheet());
    }

    private static class MagicMileCalculatorAdapter extends RecyclerView.Adapter<MagicMileCalculatorAdapter.MagicMileViewHolder> {

        private final List<PaceInfoBean> predictedPaceList;

        public MagicMileCalculatorAdapter(List<PaceInfoBean> predictedPaceList) {
            this.predictedPaceList = predictedPaceList;
        }

        /**
         * Notifies each position separately; a list of 5 beans notifies positions 0 to 4.
         */
        private void notifyAllItemsChanged() {
            for (int i = 0; i < predictedPaceList.size(); i++) {
                notifyItemChanged(i);
            }
        }

        @Override
        public int getItemCount() {
            return predictedPaceList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MagicMileViewHolder holder, int position) {
            holder.bindData(predictedPaceList.get(position));
            // The item count lets the holder hide the separator under the last row.
            holder.toggleSeparatorVisibility(getItemCount());
        }

        @NonNull
        @Override
        public MagicMileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MagicMileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_magic_mile_info, parent, false));
        }

        public static class MagicMileViewHolder extends RecyclerView.ViewHolder {

            private final TextView title, info;
            private final View separator;

            public MagicMileViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                info = itemView.findViewById(R.id.info);
                separator = itemView.findViewById(R.id.separator);
            }

            private String getDisplayText(int displaySeconds) {
                return UtilityMethods.timeDisplayForSeconds(displaySeconds, false, true);
            }

            public void bindData(PaceInfoBean bean) {
                // Titles get a "Pace" suffix except "10 Mile Pace". For example, "Marathon" shows
                // "Marathon Pace", while "10 Mile Pace" shows "10 Mile Pace " with a trailing
                // space from the format.
                String desc = bean.getTitle().equalsIgnoreCase("10 Mile Pace") ? "" : "Pace";
                title.setText(String.format("%s %s", bean.getTitle(), desc));
                info.setText(String.format("%s %s", getDisplayText(bean.getPace()), UtilityMethods.getUnitForMagicMile()));
            }

            public void toggleSeparatorVisibility(int size) {
                // With 4 rows, positions 0 to 2 keep the separator and position 3 hides it.
                separator.setVisibility(getAdapterPosition() >= size - 1 ? View.GONE : View.VISIBLE);
            }
        }
    }
}
