/*
 * Lists pace history chart entries in a RecyclerView, newest at the top. The adapter reverses the
 * position into the entries list and hands each Entry to its view holder. The holder reads the y
 * value as an average pace and the x value as a time in seconds. It converts the pace for users
 * who do not want metric units, formats it with the shared utility helpers, and leaves the year
 * out of the date when the date falls in the current year.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.engine.utils.UtilityMethods;
import com.github.mikephil.charting.data.Entry;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AvgPaceDetailAdapter extends RecyclerView.Adapter<AvgPaceDetailAdapter.AvgPaceDetailViewHolder>
{

    /**
     * Chart points supplied by the caller; the adapter only reads this list, so its size alone
     * fixes the item count.
     */
    private final List<Entry> entries;
    private final GW_MainActivity activity;

    public AvgPaceDetailAdapter(GW_MainActivity activity, List<Entry> entries) {
        this.entries = entries;
        this.activity = activity;
    }

    @Override
    public int getItemCount()
    {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AvgPaceDetailViewHolder holder, int position)
    {
         holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.red));
         // Entries are shown newest first
         holder.bind(activity, entries.get(getItemCount() - 1 - position));
         holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
    }

    @NonNull
    @Override
    public AvgPaceDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new AvgPaceDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_avg_pace_history_detail, parent, false));
    }

    /**
     * Only notifies the RecyclerView; the caller must already have taken the matching Entry out of
     * the constructor's list. Because rows are shown in reverse, display index i matches list
     * element size() - 1 - i before the removal.
     */
    public void removeItem(int index)
    {
        notifyItemRemoved(index);
    }

    public static class AvgPaceDetailViewHolder extends RecyclerView.ViewHolder
    {

        private final TextView avgPace;
        private final TextView time;

        public AvgPaceDetailViewHolder(@NonNull View itemView)
        {
            super(itemView);
            avgPace = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.date_text);
        }

        /**
         * Both years are read in the device's default time zone, because Calendar.getInstance()
         * uses it for the current time and for the given date.
         */
        private boolean isSameYearDate(Date date)
        {
            Calendar current = Calendar.getInstance();
            int thisYear = current.get(Calendar.YEAR);
            current.setTime(date);
            return current.get(Calendar.YEAR) == thisYear;
        }

        public void bind(final GW_MainActivity activity, final Entry entry)
        {
            float averageTime = entry.getY();
            // The x value is truncated to whole seconds before it is scaled to milliseconds for
            // Date.
            long timeInMillis = (long) entry.getX() * 1000;
            if(!UserPreferences.UserWantsMetricUnits())
            {
                // For example, a pace of 5.0 per kilometre becomes about 8.05 per mile.
                averageTime = (float) (averageTime/ 0.621371192); // Kilometers to miles
            }
            avgPace.setText(UtilityMethods.getSimpleTimeFormatForDecimalTime(averageTime) + " " + UtilityMethods.getUnitForMagicMile());
            Date date = new Date(timeInMillis);
            String pattern;
            if(isSameYearDate(date))
            {
                pattern = "dd MMM"; // 29 Aug
            }
            else
            {
                pattern = "dd MMM yyyy"; // 29 Aug 2020
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
            // The date is formatted in UTC, so the shown day does not depend on the device time
            // zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateStr = simpleDateFormat.format(date);
            time.setText(dateStr);
        }
    }
}
