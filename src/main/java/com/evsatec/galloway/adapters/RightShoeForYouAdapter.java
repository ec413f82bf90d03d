/*
 * Shows a fixed list of title and description pairs read from two string-array resources when the
 * adapter is created. Item count comes from the titles array, and each position indexes both
 * arrays, so the description array must be at least as long as the titles.
 */
package com.evsatec.galloway.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;

public class RightShoeForYouAdapter extends RecyclerView.Adapter<RightShoeForYouAdapter.RightShoeForYouVH> {
    private final String[] titles;
    private final String[] desc;

    public RightShoeForYouAdapter(Context context) {
        titles = context.getResources().getStringArray(R.array.right_shoe_for_you_title);
        desc = context.getResources().getStringArray(R.array.right_shoe_for_you_desc);
    }

    @Override
    public int getItemCount() {
        // Only the titles length is used; a shorter description array makes onBindViewHolder throw
        // ArrayIndexOutOfBoundsException at the first missing index.
        return titles.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RightShoeForYouVH holder, int position) {
        // Pairs are matched by index, so both resource arrays must list their entries in the same
        // order.
        holder.bindData(titles[position], desc[position]);
    }

    @NonNull
    @Override
    public RightShoeForYouVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RightShoeForYouVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_right_shoe_for_you_item, parent, false));
    }

    public static class RightShoeForYouVH extends RecyclerView.ViewHolder {
        private final TextView titleTV;
        private final TextView descTV;

        public RightShoeForYouVH(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.title);
            descTV = itemView.findViewById(R.id.desc);
        }

        public void bindData(String title, String desc) {
            titleTV.setText(title);
            descTV.setText(desc);
        }
    }
}
