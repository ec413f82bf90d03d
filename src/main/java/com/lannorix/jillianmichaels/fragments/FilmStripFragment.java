/*
 * Shows the workout's activities as a vertical film strip of thumbnails, each with a summary of
 * its execution, and keeps it scrolled to the activity that is playing. onActivityCreated builds
 * the list, with two blank header rows and two blank footer rows, and sizes every row from the
 * screen height. initWorkout fills workoutActivities and the parallel thumbImages list that the
 * adapter reads by the same index. workoutPlaying subscribes to the workout's current-activity
 * stream and scrolls the list on the main thread. A tap asks the hosting WorkoutViewActivity to
 * show the option dialog for that activity.
 */
package com.lannorix.jillianmichaels.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.Meme;
import com.lannorix.jillianmichaels.model.MemeType;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.WorkoutTemplateDisplayActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutViewActivity;
import com.lannorix.jillianmichaels.utills.ImageProcessor;
import com.evsatec.galloway.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FilmStripFragment extends Fragment implements WorkoutTransportCallbacks {
    private static final String TAG = "FilmStripFragment";

    /**
     * Host activity, set on attach and again in onActivityCreated; the click handler casts it to
     * WorkoutViewActivity.
     */
    private Activity sActivity;
    private ListView listView;
    private ImageView listItemSelectorIndicator;
    private WorkoutTemplateDisplayActivity workoutActivity;
    private LayoutInflater inflater;
    /**
     * Set only when a scroll starts from a touch, so flings and programmatic scrolls that never
     * pass through touch scrolling do not trigger the snap.
     */
    private boolean isScrollActionByUser;
    private List<WorkoutActivity> workoutActivities;
    /**
     * Parallel to workoutActivities: entry i is the thumbnail for activity i, or null when it has
     * none.
     */
    private List<Media> thumbImages;
    private View headerView1;
    private View footerView1;
    private View headerView2;
    private View footerView2;
    private int filmStripHeight;
    private Disposable activitySubscription;
    private boolean isSubscribed;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count the two header rows first, so position 2 is activity 0; header
            // and footer taps fail this range check and are ignored.
            if (position > 1 && position < workoutActivities.size() + 2) {
                // Scrolling to list position p-2 leaves the tapped row two rows below the top of
                // the list.
                listView.smoothScrollToPosition(position - 2);
                listView.setSelection(position - 2);
                WorkoutViewActivity workoutViewActivity = (WorkoutViewActivity) sActivity;
                workoutViewActivity.showSelectActivityOptionDialog(workoutActivities.get(position - 2));
            }
        }
    };


    public FilmStripFragment() {

    }

    public static FilmStripFragment instance() {
        FilmStripFragment fragment = new FilmStripFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        // Both onAttach overloads cast the host to WorkoutTemplateDisplayActivity, and the caught
        // ClassCastException is thrown again with a message naming the host.
        try {
            sActivity = (Activity) activity;
            workoutActivity = (WorkoutTemplateDisplayActivity) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "Must implement WorkoutTemplateDisplayActivity");
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            sActivity = activity;
            workoutActivity = (WorkoutTemplateDisplayActivity) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "Must implement WorkoutTemplateDisplayActivity");
        }
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_film_strip, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the activity's inflater for header, footer and cell views, and refreshes sActivity
        // from getActivity().
        this.inflater = LayoutInflater.from(sActivity = getActivity());
        // Get the listview

        View rootView = getView();
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listItemSelectorIndicator = (ImageView) rootView.findViewById(R.id.list_item_selector);

        headerView1 = inflater.inflate(R.layout.film_strip_header_footer, null);
        headerView2 = inflater.inflate(R.layout.film_strip_header_footer, null);
        footerView1 = inflater.inflate(R.layout.film_strip_header_footer, null);
        footerView2 = inflater.inflate(R.layout.film_strip_header_footer, null);

        // The shared header and footer background is default_bg decoded at 1/32 size and then
        // blurred; the four views reuse the same drawable.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 32;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_bg, bitmapOptions);
        Bitmap blurredBitmap = ImageProcessor.getInstance().blur(getActivity().getApplicationContext(), bitmap, 1.0f, 25.0f);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurredBitmap);

        headerView1.setBackground(bitmapDrawable);
        headerView2.setBackground(bitmapDrawable);
        footerView1.setBackground(bitmapDrawable);
        footerView2.setBackground(bitmapDrawable);

        // Headers end up in the order headerView1, headerView2 and footers in the order
        // footerView1, footerView2, giving two blank cell-sized rows at each end of the strip.
        listView.addHeaderView(headerView1);
        listView.addFooterView(footerView1);
        listView.addHeaderView(headerView2);
        listView.addFooterView(footerView2);

        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        // Every row is one fifth of the screen height tall and 1.78 times that wide; the division
        // is integer, so a 1920-pixel height gives 384 and a width of (int) 683.52 = 683.
        filmStripHeight = getResources().getDisplayMetrics().heightPixels;

        ViewGroup.LayoutParams listViewLayoutParams = listView.getLayoutParams();
        listViewLayoutParams.width = (int) ((filmStripHeight / 5) * 1.78f);
        listView.setLayoutParams(listViewLayoutParams);

        RelativeLayout.LayoutParams listItemSelectorIndicatorLayoutParams = (RelativeLayout.LayoutParams) listItemSelectorIndicator.getLayoutParams();
        listItemSelectorIndicatorLayoutParams.height = filmStripHeight / 5;
        listItemSelectorIndicatorLayoutParams.width = (int) ((filmStripHeight / 5) * 1.78f);
        listItemSelectorIndicator.setLayoutParams(listItemSelectorIndicatorLayoutParams);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int) ((filmStripHeight / 5) * 1.78f), filmStripHeight / 5);
        headerView1.setLayoutParams(layoutParams);
        headerView2.setLayoutParams(layoutParams);
        footerView1.setLayoutParams(layoutParams);
        footerView2.setLayoutParams(layoutParams);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Snapping happens only when the list goes idle after a scroll that began from a
                // touch.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    isScrollActionByUser = true;
                }

                if (scrollState == SCROLL_STATE_IDLE && isScrollActionByUser) {
                    isScrollActionByUser = false;

                    // The below code will make the listview view to snap to the nearest cell
                    if (view.getId() == listView.getId()) {
                        // Finds the child for the first visible position; a partly hidden row has
                        // a negative top, so adding the row height turns it into the visible part
                        // of that row.
                        final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                        final int currentFirstVisisbleItemChildIndex = currentFirstVisibleItem % listView.getChildCount();
                        final View child = listView.getChildAt(currentFirstVisisbleItemChildIndex);
                        if (child != null) {
                            int height = child.getHeight();
                            int scrolledValue = child.getTop();
                            if (scrolledValue < 0) {
                                scrolledValue += height;
                            }

                            // Example with height 384: a top of -300 gives 84, under half of 384,
                            // so the list scrolls by 84 pixels in 250 ms; a top of -100 gives 284,
                            // so it scrolls back to the first visible position instead.
                            final int finalScrolledValue = scrolledValue % height;
                            final int finalHeight = height;
                            // Runs 100 ms after the idle state, and any exception thrown by the
                            // scroll is swallowed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (finalScrolledValue < finalHeight / 2)
                                            listView.smoothScrollBy(finalScrolledValue, 250);
                                        else
                                            listView.smoothScrollToPosition(currentFirstVisibleItem);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 100);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The adapter reports zero rows until initWorkout has set workoutActivities.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initWorkout(WorkoutTemplate workout) {
        if (workout != null) {
            this.workoutActivities = workout.workoutActivities();
            // Adds exactly one thumbImages entry per activity, in the same order, so
            // thumbImages.get(position) in getView matches getItem(position).
            this.thumbImages = new ArrayList<>(workoutActivities.size());

            for (WorkoutActivity wa : workout.workoutActivities()) {
                // Uses the first Exercise_Execution meme of the chosen exercise; without one, the
                // activity gets a null thumbnail.
                Meme exeMeme = wa.chosenExercise().getFirstAssignedMemeOfType(MemeType.MemeTypeKind.Exercise_Execution);
                if (exeMeme != null) {
                    List<Media> exeImagesList = exeMeme.getThumbnailMedia();
                    if (exeImagesList == null || exeImagesList.size() <= 0) {
                        thumbImages.add(null);
                    } else {
                        Media mediaProperty = null; // pick the image with the smallest height

                        // Keeps the media with the smallest height; the strict comparison keeps
                        // the earlier item on a tie, so heights 200, 120 and 120 pick the second.
                        for (int i = 0; i < exeImagesList.size(); i++) {
                            Media displayImageMedia = exeImagesList.get(i);
                            if (mediaProperty == null) {
                                mediaProperty = displayImageMedia;
                            } else if (mediaProperty.height > displayImageMedia.height) {
                                mediaProperty = displayImageMedia;
                            }
                        }
                        thumbImages.add(mediaProperty);
                    }
                } else {
                    thumbImages.add(null);
                }
            }

            // Redraws the list with the new activities and thumbnails.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void workoutCompleted(WorkoutTemplate workout) {

    }

    @Override
    public void workoutPlaying(WorkoutTemplate workout) {
        // Disposes any earlier subscription so that only one stream moves the list.
        if (activitySubscription != null && !activitySubscription.isDisposed())
            activitySubscription.dispose();
        // observeOn the activity's main looper so that the list is scrolled on the UI thread.
        activitySubscription = workout.getCurrentActivitySubject().observeOn(AndroidSchedulers.from(sActivity.getMainLooper()))
                .subscribe(x -> {
                    // indexOf compares with equals; adapter index i is list position i+2, so
                    // setSelection(i) puts the current activity two rows below the top.
                    int wAIndex = workoutActivities.indexOf(x);
                    String.format("Current activity: %d", wAIndex);
                    listView.smoothScrollToPosition(wAIndex);
                    listView.setSelection(wAIndex);
                });
        // Only this method writes the flag, so it stays true once workoutPlaying has run.
        isSubscribed = true;
    }

    @Override
    public boolean isSubscribed() {
        return isSubscribed;
    }

    @Override
    public void onDestroy() {
        // Stops the current-activity stream so that it no longer scrolls the list after the
        // fragment is destroyed.
        if (activitySubscription != null && !activitySubscription.isDisposed())
            activitySubscription.dispose();
        super.onDestroy();
    }

    /**
     * Indexes workoutActivities and thumbImages by the same position; the header and footer rows
     * do not reach this adapter.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (workoutActivities != null)
                return workoutActivities.size();
            else
                return 0;
        }

        @Override
        public WorkoutActivity getItem(int position) {
            return workoutActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the activity's id field.
            return workoutActivities.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh cell is inflated when there is no view to reuse or the view carries no
            // FilmStripCell tag; its holder is stored as the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.flimstrip_cell, null);
                FilmStripCell filmStripCell = new FilmStripCell();
                filmStripCell.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.film_strip_row);
                filmStripCell.exerciseThumbnailView = (ImageView) convertView.findViewById(R.id.image_view);
                filmStripCell.exerciseMagnitudeTextView = (TextView) convertView.findViewById(R.id.exercise_magnitude_text_view);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((filmStripHeight / 5) * 1.78f), filmStripHeight / 5);
                filmStripCell.exerciseThumbnailView.setLayoutParams(layoutParams);
                convertView.setTag(filmStripCell);
            }

            // A reused cell may still hold a subscription from the row it showed before, so it is
            // disposed before rebinding.
            FilmStripCell filmStripCell = (FilmStripCell) convertView.getTag();
            if (filmStripCell.eventSubscription != null && !filmStripCell.eventSubscription.isDisposed())
                filmStripCell.eventSubscription.dispose();

            WorkoutActivity workoutActivity = getItem(position);

            filmStripCell.exerciseMagnitudeTextView.setText(workoutActivity.getExecution().summaryString());

                filmStripCell.exerciseMagnitudeTextView.setText(workoutActivity.getExecution().summaryString());
                Media imageMedia = thumbImages.get(position);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((filmStripHeight / 5) * 1.78f), filmStripHeight / 5);
                filmStripCell.exerciseThumbnailView.setLayoutParams(layoutParams);
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // Default images decode at 1/4 size, while resident media and the cardio image
                // decode at 1/2.
                bitmapOptions.inSampleSize = 4;

                // The thumbnail is read from the media stream only when the media is resident;
                // otherwise the cell falls back to the cardio image for cardio activities or to
                // default_bg.
                if (imageMedia != null && imageMedia.isResident()) {
                    InputStream localMediaPath = null;
                    try {
                        localMediaPath = imageMedia.getInputStream();
                        bitmapOptions.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeStream(localMediaPath, null, bitmapOptions);
                        filmStripCell.exerciseThumbnailView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        {
                            try {
                                // The stream is closed in finally whether decoding succeeds or
                                // fails.
                                if (localMediaPath != null) {
                                    localMediaPath.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    if (workoutActivity.isCardio()) {
                        try {
                            bitmapOptions.inSampleSize = 2;
                            filmStripCell.exerciseThumbnailView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cardio_slug, bitmapOptions));
                        } catch (Resources.NotFoundException e) {
                            Log.e(TAG, "No default background");
                        }
                    } else {
                        try {
                            filmStripCell.exerciseThumbnailView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_bg, bitmapOptions));
                        } catch (Resources.NotFoundException e) {
                            Log.e(TAG, "No default background");
                        }
                    }
                }
            return convertView;
        }
    };

    /**
     * Holds a cell's child views, stored as the cell's tag so that getView finds them without
     * calling findViewById again.
     */
    private static class FilmStripCell {
        private RelativeLayout relativeLayout;
        private ImageView exerciseThumbnailView;
        private TextView exerciseTitleTextView;
        private TextView exerciseMagnitudeTextView;
        private Disposable eventSubscription;
    }
}
