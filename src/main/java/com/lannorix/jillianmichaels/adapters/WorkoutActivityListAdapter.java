/*
 * Feeds a list view with one row per WorkoutActivity and recycles row views through a ViewHolder
 * kept as each row's tag. getView fills in the title and execution summary, then takes one of two
 * paths. Cardio rows hide the image and both buttons and use a white background with resource text
 * colours. Other rows show the image, show the play and more buttons unless the activity is
 * streamable, and send button taps to the listener. setWorkoutImage picks the thumbnail source in
 * order: a downloaded local stream, then a remote URL loaded by ImageLoader, then a downsampled
 * default drawable.
 */
package com.lannorix.jillianmichaels.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.List;

public class WorkoutActivityListAdapter extends BaseAdapter {
    private static final String TAG = WorkoutActivityListAdapter.class.getSimpleName();

    /**
     * Callbacks for row button taps; the adapter accepts a null listener and checks for it before
     * every call.
     */
    public interface OnAdapterInteractionListener {
        void onResetViewVisibility();

        void onPlayBtnClicked(WorkoutActivity workoutActivity);

        void onMoreButtonClicked(WorkoutActivity workoutActivity);
    }

    /**
     * Holds the child views looked up once when a row is inflated, so recycled rows skip the
     * findViewById calls.
     */
    private static class ViewHolder {
        private ImageView imageView;
        private ImageView playBtn;
        private ImageView moreBtn;
        private View background;
        private TextView exerciseTitleTextView;
        private TextView executionSummaryStringTextView;
    }

    private Context context;
    private List<WorkoutActivity> workoutActivityArrayList;

    private OnAdapterInteractionListener listener;

    public WorkoutActivityListAdapter(List<WorkoutActivity> workoutActivityArrayList, Context context, OnAdapterInteractionListener listener) {
        this.workoutActivityArrayList = workoutActivityArrayList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing rather than failing.
        return (this.workoutActivityArrayList != null) ? this.workoutActivityArrayList.size() : 0;
    }

    @Override
    public WorkoutActivity getItem(int position) {
        return (this.workoutActivityArrayList != null) ? this.workoutActivityArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the activity's id field, or -1 when there is no list.
        return (this.workoutActivityArrayList != null) ? this.workoutActivityArrayList.get(position).id : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list calls getView only for positions below getCount, so with a null list this line
        // is never reached.
        final WorkoutActivity workoutActivity = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with a null parent means the layout params on the row layout's root are
            // not applied.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_workout_list, null);

            holder = new ViewHolder();
            holder.background = convertView.findViewById(R.id.background);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.playBtn = (ImageView) convertView.findViewById(R.id.play_image);
            holder.moreBtn = (ImageView) convertView.findViewById(R.id.disclosure_btn);
            holder.exerciseTitleTextView = (TextView) convertView.findViewById(R.id.exercise_title);
            holder.executionSummaryStringTextView = (TextView) convertView.findViewById(R.id.execution_summary_string);

            // Clips the image's drawing to the view's outline, so a shaped background also shapes
            // the thumbnail.
            holder.imageView.setClipToOutline(true);

            convertView.setTag(holder);
        }

        // Fetches the holder from the tag for both newly inflated and recycled rows.
        holder = (ViewHolder) convertView.getTag();

        holder.exerciseTitleTextView.setText(workoutActivity.exerciseTitle());

        // The summary is cleared when there is no execution, because a recycled row would
        // otherwise keep the previous row's text.
        if (workoutActivity.getExecution() != null) {
            holder.executionSummaryStringTextView.setText(workoutActivity.getExecution().summaryString());
        } else {
            holder.executionSummaryStringTextView.setText("");
        }

        // Rows are recycled across both kinds of activity, so each branch sets the visibility and
        // colours of every view that the other branch changes.
        if (workoutActivity.isCardio()) {
            holder.imageView.setVisibility(View.GONE);
            holder.playBtn.setVisibility(View.GONE);
            holder.moreBtn.setVisibility(View.GONE);
            holder.background.setBackgroundColor(Color.WHITE);
            holder.exerciseTitleTextView.setTextColor(context.getResources().getColor(R.color.work_prev_template_info_header_text_color));
            holder.executionSummaryStringTextView.setTextColor(context.getResources().getColor(com.fueled.snippety.R.color.colorAccent));

        } else {
            // Streamable activities get neither the play nor the more button.
            if (workoutActivity.isStreamable()) {
                holder.playBtn.setVisibility(View.GONE);
                holder.moreBtn.setVisibility(View.GONE);
            } else {
                holder.playBtn.setVisibility(View.VISIBLE);
                holder.moreBtn.setVisibility(View.VISIBLE);
            }
            holder.imageView.setVisibility(View.VISIBLE);
            // A recycled cardio row gets back the text colours the row layout gives; its white
            // background is the layout's own.
            holder.exerciseTitleTextView.setTextColor(Color.parseColor("#212121"));
            holder.executionSummaryStringTextView.setTextColor(Color.parseColor("#616161"));

            setWorkoutImage(holder.imageView, workoutActivity.chosenExercise());

            // Listeners are set again on every bind so that each one captures this row's activity
            // and not the activity the recycled view last showed.
            holder.moreBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMoreButtonClicked(workoutActivity);
                }
            });

            holder.playBtn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPlayBtnClicked(workoutActivity);
                }
            });
        }

        return convertView;
    }

    /**
     * Any pending ImageLoader task for this view is cancelled first, so a slow load started for an
     * earlier row cannot overwrite this row's image. shouldSetDefault stays true unless a bitmap
     * was set or a remote load was started.
     */
    protected void setWorkoutImage(ImageView imageView, Exercise exercise) {
        boolean shouldSetDefault = true;
        ImageLoader.getInstance().cancelDisplayTask(imageView);

        if (exercise == null) {
            shouldSetDefault = true;
        } else {
            Media thumbnailMedia = exercise.getThumbnailMedia();
            // A thumbnail whose downloaded field is 1 is decoded straight from its local input
            // stream.
            if (thumbnailMedia != null && (thumbnailMedia.downloaded == 1)) {
                InputStream stream = null;
                try {
                    stream = thumbnailMedia.getInputStream();
                    if (stream != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        imageView.setImageBitmap(bitmap);
                        shouldSetDefault = false;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Missing thumbnail");
                } finally {
                    // The stream is closed whether or not decoding succeeded, and a failure to
                    // close is only printed.
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else if (thumbnailMedia != null && !TextUtils.isEmpty(thumbnailMedia.getMediaDownloadURL().toString())) {
                // ImageLoader shows default_bg while loading, for an empty URI and on failure, so
                // this path needs no default of its own. It caches in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_bg)
                        .showImageForEmptyUri(R.drawable.default_bg)
                        .showImageOnFail(R.drawable.default_bg)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(thumbnailMedia.getMediaDownloadURL().toString(), imageView, options);
                shouldSetDefault = false;
            }
        }

        if (shouldSetDefault) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes at a quarter of the width and height, so a 1200x800
                // drawable becomes a 300x200 bitmap.
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_bg, options);
                imageView.setImageBitmap(bitmap);
            } catch (Resources.NotFoundException rnfe) {
                Log.e(TAG, "No default background");
            }
        }
    }
}
