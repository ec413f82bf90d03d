/*
 * Binds a RecyclerView carousel from two parallel arrays: position i shows routineNames[i] as text
 * and the drawable resource imgList[i] as its image. The item count comes from routineNames alone,
 * so imgList must be at least as long.
 */
package com.lannorix.jillianmichaels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;

public class WorkoutGenCarouselAdapter extends RecyclerView.Adapter<WorkoutGenCarouselAdapter.WorkoutGenCarouselViewHolder> {

    private final String[] routineNames;
    private final int[] imgList;

    public WorkoutGenCarouselAdapter(String[] routineNames, int[] imgList) {
        this.routineNames = routineNames;
        this.imgList = imgList;
    }

    @Override
    public int getItemCount() {
        return routineNames.length;
    }

    @Override
    public void onBindViewHolder(@NonNull WorkoutGenCarouselViewHolder holder, int position) {
        holder.setText(routineNames[position]);
        holder.carouselImg.setImageResource(imgList[position]);
    }

    @NonNull
    @Override
    public WorkoutGenCarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated against the parent for its layout params, but it is not attached,
        // because RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_workout_gen_carousel, parent, false);
        return new WorkoutGenCarouselViewHolder(view);
    }

    /**
     * Keeps the text and image views found once for each item view, so that binding only sets
     * their content.
     */
    public class WorkoutGenCarouselViewHolder extends RecyclerView.ViewHolder {

        private final TextView adapterText;
        private final ImageView carouselImg;

        public WorkoutGenCarouselViewHolder(View itemView) {
            super(itemView);
            adapterText = itemView.findViewById(R.id.adapter_text_view);
            carouselImg = itemView.findViewById(R.id.carousel_img);
        }

        public void setText(String text) {
            adapterText.setText(text);
        }
    }
}
