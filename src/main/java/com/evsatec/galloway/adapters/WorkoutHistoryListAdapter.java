/*
 * Lists workout programs from a list of ProgramItem beans, showing each routine's name and its
 * start date reformatted for display. Taps are reported to an OnItemSelectedListener by adapter
 * position. The two getters read the item at a position and are protected, so a subclass can
 * override them to change a row's name or date while reusing the binding.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.WorkoutHistoryListBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkoutHistoryListAdapter extends RecyclerView.Adapter<WorkoutHistoryListAdapter.ProgramViewHolder> {

    private final List<WorkoutHistoryListBean.ProgramItem> programItemList;
    private final OnItemSelectedListener onItemSelectedListener;

    public WorkoutHistoryListAdapter(List<WorkoutHistoryListBean.ProgramItem> programItemList, OnItemSelectedListener onItemSelectedListener){
        this.onItemSelectedListener = onItemSelectedListener;
        this.programItemList = programItemList;
    }

    protected String getFormattedDate(int position){
        String dateStr = programItemList.get(position).getStartDate();
        try {
            // The input pattern expects a timestamp with milliseconds and a time zone. Both
            // parsing and output use the default locale, so month names follow the device
            // language.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzzz", Locale.getDefault()).parse(dateStr);
            return String.format("Started: %s", new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date));
        } catch (ParseException e) {
            // A string that does not match yields null, which the row shows as empty text.
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so binding never reaches getRoutineName or
        // getFormattedDate with a null list.
        return programItemList != null ? programItemList.size(): 0;
    }

    protected String getRoutineName(int position){
        return programItemList.get(position).getRoutineName();
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramViewHolder holder, int position) {
        holder.bindData(onItemSelectedListener, getRoutineName(position), getFormattedDate(position));
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProgramViewHolder (LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_history_list_item, parent, false));
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {

        private final TextView programNameTV, startingDateTV;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            programNameTV = itemView.findViewById(R.id.program_name);
            startingDateTV = itemView.findViewById(R.id.starting_date);
        }

        public void bindData(OnItemSelectedListener listener, String programName, String startingDate){
            programNameTV.setText(programName);
            startingDateTV.setText(startingDate);

            // getAdapterPosition is read at click time, so it reflects moves made since binding.
            // It returns RecyclerView.NO_POSITION (-1) while the item is being removed, and that
            // value is passed to the listener unchanged.
            itemView.setOnClickListener(v -> {
                if(listener != null)
                    listener.onItemSelected(getAdapterPosition());
            });
        }
    }
}
