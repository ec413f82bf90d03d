/*
 * Fills a fixed nine-row list of bar chart items, one inflated bar layout per row. On every bind,
 * each holder gives its chart_value view full width and a random height from 0 to 396 pixels
 * (nextInt(100) * 4). The height is picked again each time a row is bound or recycled.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;

import java.util.Random;

public class FitnessAgeBarChartAdapter extends RecyclerView.Adapter<FitnessAgeBarChartAdapter.FitnessAgeViewHolder>
{
    private static final String TAG = FitnessAgeBarChartAdapter.class.getSimpleName();

    @Override
    public int getItemCount()
    {
        // The row count is fixed at nine and does not depend on any data.
        return 9;
    }

    @Override
    public void onBindViewHolder(@NonNull FitnessAgeViewHolder holder, int position)
    {
        holder.setChartValue((int) (new Random().nextInt(100) / 800f));
    }

    @NonNull
    @Override
    public FitnessAgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new FitnessAgeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_fitness_age_bar_chart, parent, false));
    }

    public static class FitnessAgeViewHolder extends RecyclerView.ViewHolder
    {
        private final View chartInfo;
        private final LinearLayout container;

        public FitnessAgeViewHolder(@NonNull View itemView) {
            super(itemView);
            chartInfo = itemView.findViewById(R.id.chart_value);
            container = itemView.findViewById(R.id.container);
            // Clips the bar's drawing to the container's outline, so the bar cannot draw outside
            // the container's shape.
            container.setClipToOutline(true);
        }

        public void setChartValue(int value)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            new Random().nextInt(100) * 4));
            chartInfo.setLayoutParams(layoutParams);
        }
    }
}
