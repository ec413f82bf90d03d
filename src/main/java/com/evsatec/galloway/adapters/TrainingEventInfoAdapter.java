/*
 * Shows three rows, each inflated from adapter_training_event_info, with the title, subtitle and
 * date views looked up once per holder. onBindViewHolder does nothing, so each row keeps whatever
 * text the layout itself defines. The holder's bind method writes fixed strings into the three
 * views and is the only shown code that sets their text.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;

public class TrainingEventInfoAdapter extends RecyclerView.Adapter<TrainingEventInfoAdapter.TrainingItemViewHolder> {

    @Override
    public int getItemCount() {
        // Fixed count, independent of any data.
        return 3;
    }

    @Override
    public void onBindViewHolder(@NonNull TrainingItemViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public TrainingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrainingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_training_event_info, parent, false));
    }

    protected static class TrainingItemViewHolder extends RecyclerView.ViewHolder{

        private final TextView title, subtitle, date;

        public TrainingItemViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            date = itemView.findViewById(R.id.date_text);
        }

        public void bind(){
            title.setText("Abcd");
            subtitle.setText("Abcd");
            date.setText("Feb 22, 2020");
        }
    }
}
