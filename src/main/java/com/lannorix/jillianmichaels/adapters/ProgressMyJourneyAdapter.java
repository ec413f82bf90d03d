/*
 * Feeds a RecyclerView with progress-photo cards, each showing an image loaded by URL through
 * Universal Image Loader plus a weight text and a date text. The caller's list of ProgressPicInfo
 * rows is read directly for the item count and for binding, so changes to it show only after the
 * usual RecyclerView notify calls. One click listener is shared by all rows, and each row view
 * carries its holder as its tag so the listener can reach the holder from the clicked view.
 */
package com.lannorix.jillianmichaels.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProgressMyJourneyAdapter extends RecyclerView.Adapter<ProgressMyJourneyAdapter.ProgressPicViewHolder> {

    /**
     * Read only when a holder is built, so it must be set before the first holders are created;
     * holders made earlier keep whatever listener was current then, possibly null.
     */
    private View.OnClickListener onItemClickListener;
    private List<ProgressPicInfo> progressPicInfoList;

    public ProgressMyJourneyAdapter(List<ProgressPicInfo> progressPicInfoList) {
        this.progressPicInfoList = progressPicInfoList;
    }

    @Override
    public int getItemCount() {
        return progressPicInfoList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProgressPicViewHolder holder, int position) {
        ProgressPicInfo progressPicInfo = progressPicInfoList.get(position);
        // Each field is set when it is non-empty; an empty URL, weight or date clears the field
        // so a recycled holder shows nothing from its previous row.
        if (!TextUtils.isEmpty(progressPicInfo.getProgressPicImageURL())) {
            ImageLoader.getInstance().displayImage(progressPicInfo.getProgressPicImageURL(), holder.progressImageView);
        } else {
            // Cancelling the pending load stops an earlier URL request for this recycled view from
            // filling it after it has been cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.progressImageView);
            holder.progressImageView.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(progressPicInfo.getWeightString())) {
            holder.weightTextView.setText(progressPicInfo.getWeightString());
        } else {
            holder.weightTextView.setText("");
        }
        if (!TextUtils.isEmpty(progressPicInfo.getDateString())) {
            holder.dateTextView.setText(progressPicInfo.getDateString());
        } else {
            holder.dateTextView.setText("");
        }
    }

    @NonNull
    @Override
    public ProgressPicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed, so the view is not attached here and the root's XML layout
        // attributes are not turned into layout params; RecyclerView gives the view default params
        // from its layout manager when it adds it.
        View itemView = View.inflate(parent.getContext(), R.layout.progress_image_card_view_layout_for_my_journey, null);
        return new ProgressMyJourneyAdapter.ProgressPicViewHolder(itemView);
    }

    public void setItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ProgressPicViewHolder extends RecyclerView.ViewHolder {

        private ImageView progressImageView;
        private TextView weightTextView;
        private TextView dateTextView;

        public ProgressPicViewHolder(View itemView) {
            super(itemView);
            progressImageView = itemView.findViewById(R.id.progress_images);
            weightTextView = itemView.findViewById(R.id.txt_weight);
            dateTextView = itemView.findViewById(R.id.txt_date);
            // The tag lets the shared click listener get this holder back from the clicked view.
            itemView.setTag(this);
            itemView.setOnClickListener(onItemClickListener);
        }
    }

    /**
     * Row data with no setters; weight and date arrive already formatted as display strings.
     */
    public static class ProgressPicInfo {
        private long id;
        private String progressPicImageURL;
        private String weightString;
        private String dateString;

        public ProgressPicInfo(long id, String progressPicImageURL, String weightString, String dateString) {
            this.id = id;
            this.progressPicImageURL = progressPicImageURL;
            this.weightString = weightString;
            this.dateString = dateString;
        }

        /**
         * Equality looks only at id, so two rows with the same id but a different URL, weight or
         * date compare equal, which affects list lookups such as indexOf or remove(Object).
         */
        @Override
        public boolean equals(Object obj) {
            long anotherId = 0;
            if (obj instanceof ProgressPicInfo) {
                ProgressPicInfo info = (ProgressPicInfo) obj;
                anotherId = info.id;
            }
            return id == anotherId;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XOR of its high and low halves, matching equals,
            // which also uses only id; for an id whose high half is 1 and low half is 2 the hash
            // is 3.
            return (int) (id ^ (id >>> 32));
        }

        public long getId() {
            return id;
        }

        public String getProgressPicImageURL() {
            return progressPicImageURL;
        }

        public String getWeightString() {
            return weightString;
        }

        public String getDateString() {
            return dateString;
        }
    }
}
