/*
 * Backs a grid of routine tiles, each showing the group's thumbnail in a square image half the
 * screen wide, its name, and a corner icon. Views are recycled through a holder stored as the view
 * tag, so every bind resets the image, text and icon state. The icon is a timer for free routines
 * and a lock for paid ones when SubscriptionManagerService reports no valid subscription.
 */
package com.lannorix.jillianmichaels.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RoutineListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<RoutineGroup> routineGroupList;

    private Context context;

    private int imageWidth;

    public RoutineListAdapter(Context context, List<RoutineGroup> routineGroupList) {
        this.context = context;
        this.routineGroupList = routineGroupList;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Half the screen width in pixels, truncated; on a 1080-pixel-wide screen each tile image
        // is 540 by 540.
        imageWidth = (int) ((float) displayMetrics.widthPixels / 2);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return routineGroupList != null ? routineGroupList.size() : 0;
    }

    @Override
    public RoutineGroup getItem(int position) {
        return routineGroupList != null ? routineGroupList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RoutineGroup routineGroup = getItem(position);
        RoutineGridViewHolder holder;

        if (convertView == null) {

            // No parent is given, so the view is not attached here; the grid adds the returned
            // view itself.
            convertView = inflater.inflate(R.layout.adapter_routine_tiles, null);

            holder = new RoutineGridViewHolder();

            holder.routineNameTextView = (TextView) convertView.findViewById(R.id.routine_name_text_view);
            holder.routineTileImageView = (ImageView) convertView.findViewById(R.id.routine_tile_image_view);
            holder.lockOrTimerIcon = (ImageView) convertView.findViewById(R.id.icon_lock_or_timer);

            // The size is applied only at inflation, since a recycled view keeps its layout
            // params.
            setImageLayout(holder.routineTileImageView);

            convertView.setTag(holder);

        } else {

            holder = (RoutineGridViewHolder) convertView.getTag();

        }

        // Clearing first stops a recycled tile from showing the previous row's image until the new
        // one loads.
        holder.routineTileImageView.setImageDrawable(null);

        ImageLoader.getInstance().displayImage(routineGroup.getThumbnailImage(), holder.routineTileImageView);

        holder.routineNameTextView.setText(routineGroup.getName());

        // Every branch sets the icon's visibility explicitly because a recycled tile may still
        // carry another routine's state.
        if (routineGroup.isPaidOnly()) {
            if (!SubscriptionManagerService.hasValidSubscription()) {
                holder.lockOrTimerIcon.setVisibility(View.VISIBLE);
                holder.lockOrTimerIcon.setImageResource(R.drawable.ic_lock);
            } else {
                holder.lockOrTimerIcon.setVisibility(View.GONE);
            }
        } else {
            holder.lockOrTimerIcon.setVisibility(View.VISIBLE);
            holder.lockOrTimerIcon.setImageResource(R.drawable.ic_timer_white);
        }

        return convertView;
    }

    /**
     * Uses RelativeLayout params, so the image view's parent in the tile layout must be a
     * RelativeLayout; width and height are both imageWidth, which makes the tile square.
     */
    protected void setImageLayout(ImageView imageView) {
        RelativeLayout.LayoutParams imgLayout = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        imageView.setLayoutParams(imgLayout);
    }

    private static class RoutineGridViewHolder {
        private TextView routineNameTextView;
        private ImageView routineTileImageView;
        private ImageView lockOrTimerIcon;
    }
}
