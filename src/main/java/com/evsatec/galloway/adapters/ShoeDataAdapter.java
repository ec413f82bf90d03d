/*
 * Lists the user's shoes as cards, followed by one extra card for adding a shoe; all of them are
 * inflated from the same layout and told apart only by position. A full bind fills a shoe card
 * from its ShoeDataBean and stores the bean as the container's tag. A bind whose first payload is
 * a ShoeDataBean repaints the card from that bean instead. Worn distance is compared with the
 * shoe's maximum to colour the text, fill the progress bar and show a limit-crossed label. Long
 * presses go to the given OnShoeItemUpdatedListener, and the add icon hands that listener to the
 * add-shoe bottom sheet.
 */
package com.evsatec.galloway.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.interfaces.OnShoeItemUpdatedListener;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_ProfileSettingsActivity;
import com.evsatec.galloway.beans.ShoeDataBean;
import com.evsatec.galloway.bottomsheets.AddNewShoeBottomDialogFrag;

import java.util.List;
import java.util.Locale;

public class ShoeDataAdapter extends RecyclerView.Adapter<ShoeDataAdapter.ShoeDataViewHolder> {

    private static final int ADD_NEW_SHOE = 0;
    private static final int SHOE_DATA = 1;

    private final List<ShoeDataBean> shoeDataBeanList;
    private final GW_ProfileSettingsActivity sActivity;
    private final OnShoeItemUpdatedListener listener;

    public ShoeDataAdapter(List<ShoeDataBean> shoeDataBeanList, GW_ProfileSettingsActivity sActivity, OnShoeItemUpdatedListener listener){
        this.shoeDataBeanList = shoeDataBeanList;
        this.sActivity = sActivity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra one is the add card, so three shoes give a count of 4.
        return shoeDataBeanList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index just past the list is the add card: with three shoes, position 3 is
        // ADD_NEW_SHOE and positions 0 to 2 are SHOE_DATA.
        return position == shoeDataBeanList.size() ? ADD_NEW_SHOE : SHOE_DATA;
    }

    @Override
    public void onBindViewHolder(@NonNull ShoeDataViewHolder holder, int position) {
        if(getItemViewType(position) == ADD_NEW_SHOE)
            holder.setupUIForAddNewShoeCard(sActivity, listener);
        else {
            ShoeDataBean shoeDataBean = shoeDataBeanList.get(position);
            holder.setupUIForShoeDataCard(shoeDataBean, sActivity, listener);
            // Only full binds set the tag; the payload path below leaves the earlier tag in place.
            holder.container.setTag(shoeDataBean);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ShoeDataViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked. A partial update such as notifyItemChanged(position,
        // bean) repaints from the bean passed. An empty list or any other payload falls through to
        // super, which performs the full bind.
        if(!payloads.isEmpty() && payloads.get(0) instanceof ShoeDataBean){
            ShoeDataBean shoeDataBean = (ShoeDataBean) payloads.get(0);
            holder.setupUIForShoeDataCard(shoeDataBean, sActivity, listener);
        }
        else
            super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public ShoeDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: both card kinds share shoe_data_item, and the add card hides the
        // shoe widgets it does not use.
        return new ShoeDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shoe_data_item, parent, false));
    }

    public static class ShoeDataViewHolder extends RecyclerView.ViewHolder {

        private final TextView shoeName, distanceTV, unit, limitCrossedTV;
        private final ProgressBar progressBar;
        private final ImageView addIcon;
        private final ViewGroup container;

        public ShoeDataViewHolder(@NonNull View itemView) {
            super(itemView);

            shoeName = itemView.findViewById(R.id.text_view_name);
            limitCrossedTV = itemView.findViewById(R.id.limit_crossed_text);
            distanceTV = itemView.findViewById(R.id.distance_text);
            unit = itemView.findViewById(R.id.unit);
            progressBar = itemView.findViewById(R.id.progress_bar);
            addIcon = itemView.findViewById(R.id.img_view_add);
            container = itemView.findViewById(R.id.container);
        }

        private void hideShoeUI(){
            distanceTV.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);
            limitCrossedTV.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        private void setupContainerBackground(Context context, boolean isSelected){
            int background_drawable = isSelected ? R.drawable.selected_shoe : R.drawable.corner_rounded_white_bg;
            container.setBackground(ContextCompat.getDrawable(context, background_drawable));
        }

        private void setupDistanceText(long startingDistance, long maxDistance){
            // Example: 350 worn out of a 300 maximum gives "350/300". Only the text before the
            // slash (indices 0 to 3) is handed to the styler, together with the chosen colour.
            String str = String.format(Locale.getDefault(),"%d/%d", startingDistance, maxDistance);
            // The test is strictly greater, so exactly reaching the maximum (300/300) still uses
            // the normal colour.
            int textColor = startingDistance > maxDistance ? R.color.red : R.color.colorPrimaryDark;
            SpannableString distance = new SpannableString(str);
            UtillFunctions.getStyledDescription(distance, 0, str.indexOf("/"), true, true, textColor);
            distanceTV.setText(distance);
        }

        private void setupNameText(Context context, String name, boolean isShoeSelected){
            shoeName.setText(name);

            int textColor = isShoeSelected ? R.color.colorPrimaryDark : R.color.light_grey_text;
            shoeName.setTextColor(context.getResources().getColor(textColor));
        }

        private void setupProgressBar(long startingDistance, long maxDistance){
            // Values are cast from long to int for the ProgressBar API. With 350 and 300, max is
            // 300, ProgressBar clamps progress 350 to 300, and secondary progress is set to the 50
            // over the limit.
            progressBar.setMax((int) maxDistance);
            progressBar.setProgress((int)startingDistance);

            if(startingDistance > maxDistance){
                progressBar.setSecondaryProgress((int) (startingDistance - maxDistance));
            }
            else
                progressBar.setSecondaryProgress(0);
        }

        private void toggleLimitCrossedTextVisibility(long startingDistance, long maxDistance){
            // Uses the same strict comparison as the text colour and the progress bar, so the
            // label, the red number and the secondary fill appear together.
            int visibility = startingDistance > maxDistance ? View.VISIBLE : View.GONE;
            limitCrossedTV.setVisibility(visibility);
        }

        public void setupUIForAddNewShoeCard(GW_ProfileSettingsActivity sActivity, OnShoeItemUpdatedListener listener){
            hideShoeUI();

            addIcon.setVisibility(View.VISIBLE);
            shoeName.setText(sActivity.getResources().getString(R.string.add_new_shoe));
            shoeName.setTextColor(sActivity.getResources().getColor(R.color.colorPrimaryDark));
            shoeName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            // Setup Add Icon listener
            addIcon.setOnClickListener(v -> AddNewShoeBottomDialogFrag.newInstance(listener).show(sActivity.getSupportFragmentManager(), null));
        }

        public void setupUIForShoeDataCard(ShoeDataBean shoeDataBean, Context context, OnShoeItemUpdatedListener listener){
            setupDistanceText(shoeDataBean.getStartingDistance(), shoeDataBean.getMaxDistance());
            setupNameText(context, shoeDataBean.getName(), shoeDataBean.isShoeSelected());
            setupContainerBackground(context, shoeDataBean.isShoeSelected());
            setupProgressBar(shoeDataBean.getStartingDistance(), shoeDataBean.getMaxDistance());
            toggleLimitCrossedTextVisibility(shoeDataBean.getStartingDistance(), shoeDataBean.getMaxDistance());

            // A long press, not a tap, reports the shoe. Returning true consumes the event, so no
            // click follows.
            container.setOnLongClickListener(v -> {
                if(listener != null)
                    listener.onShoeItemClicked(shoeDataBean);
                return true;
            });
        }
    }
}
