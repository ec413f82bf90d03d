/*
 * Lets the user replace the chosen exercise of a WorkoutActivity. Each onResume builds a flat list
 * of section headers and exercise rows from the activity's exercise pool orderings, gives it to
 * SwapExerciseAdapter on the PinnedSectionListView found in onActivityCreated, and hides the
 * action bar's workout info views, which onDetach shows again. Tapping an exercise row slides it
 * out, moves it to index 1 under the first header, makes it the chosen exercise and refreshes
 * MainActivity and the list. The WorkoutActivity passed to newInstance is saved by id and read
 * back from the database in onViewStateRestored when the fragment is recreated.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.model.DBObject;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.ExercisePoolOrdering;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SwapExerciseListFragment extends ExerciseDescriptionFragment {

    private static final String TAG = "SwapExerciseListFragment";
    /**
     * Bundle key under which onSaveInstanceState stores the workout activity id and
     * onViewStateRestored reads it.
     */
    private static final String ACTIVITY_ID_EXTRA = "WorkoutActivityID";
    private PinnedSectionListView listView;
    private WorkoutActivity workoutActivity;
    /**
     * The same list object is held by the adapter, so the click handler's in-place remove and
     * insert show up after notifyDataSetChanged.
     */
    private List<SwapExerciseListItem> itemList;

    /**
     * The current exercise goes first in the available list, which puts it at index 1 right after
     * the header; pool exercises with its id are skipped and the rest are split by
     * isUsableExercise. Example: current A, one pool [A, B usable, C not usable] gives [Available
     * header, A, B, Missing header, C]. A section with no exercises gets no header, and an empty
     * result leaves an empty list.
     */
    private List<SwapExerciseListItem> getSwapExerciseList() {
        final DBObject currentExercise = workoutActivity.chosenExercise();

        List<SwapExerciseListItem> items = new ArrayList<>();

        List<ExercisePoolOrdering> poolOrderings = workoutActivity.getExercisePoolOrderings();
        List<Exercise> availableExerciseList = new ArrayList<>();
        List<Exercise> missingLocationEquipmentList = new ArrayList<>();
        if (currentExercise != null) {
            // Assumes the chosen object is an Exercise; any other DBObject throws
            // ClassCastException here.
            availableExerciseList.add((Exercise) currentExercise);
        }

        for (ExercisePoolOrdering poolOrdering : poolOrderings) {
            for (Exercise mExercise : poolOrdering.exercise_pool.exercises()) {
                // Not adding the current exercise to the list
                if (currentExercise == null || mExercise.id != currentExercise.id) {
                    if (mExercise.isUsableExercise()) {
                        availableExerciseList.add(mExercise);
                    } else {
                        missingLocationEquipmentList.add(mExercise);
                    }
                }
            }
        }
        if (availableExerciseList.size() > 0) {
            items.add(new SwapExerciseListItem(SwapExerciseListItem.SECTION, "Available Exercises"));
            for (Exercise mExercise : availableExerciseList) {
                items.add(new SwapExerciseListItem(SwapExerciseListItem.EXERCISE, mExercise));
            }
        }
        if (missingLocationEquipmentList.size() > 0) {
            items.add(new SwapExerciseListItem(SwapExerciseListItem.SECTION, "Missing Equipment"));
            for (Exercise mExercise : missingLocationEquipmentList) {
                items.add(new SwapExerciseListItem(SwapExerciseListItem.EXERCISE, mExercise));
            }
        }
        return items;
    }

    // Adapter
    class SwapExerciseAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<SwapExerciseListItem> swapExerciseListItemList;

        public SwapExerciseAdapter(Context mContext, List<SwapExerciseListItem> mSwapExerciseListItemList) {
            inflater = LayoutInflater.from(mContext);
            context = mContext;
            swapExerciseListItemList = mSwapExerciseListItemList;
        }

        @Override
        public int getViewTypeCount() {
            // SECTION and EXERCISE
            return 2;
        }

        /**
         * Only SECTION rows (type 0) stick to the top while scrolling.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Pinning the Header for SECTION
            return viewType == 0;
        }

        @Override
        public int getCount() {
            return swapExerciseListItemList != null ? swapExerciseListItemList.size() : 0;
        }

        @Override
        public SwapExerciseListItem getItem(int postion) {
            return swapExerciseListItemList != null ? swapExerciseListItemList.get(postion) : null;
        }

        @Override
        public long getItemId(int postion) {
            // The position serves as the id, so ids follow rows as they move.
            return postion;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        /**
         * Rows of both types use one layout and share the ViewHolder kept in the view tag, so each
         * branch sets image and play icon visibility and title colour itself; a recycled exercise
         * row shown as a header would otherwise keep its image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.adapter_workout_list, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view);
                viewHolder.disclosureBtn = (ImageView) view.findViewById(R.id.disclosure_btn);
                viewHolder.playIconImage = (ImageView) view.findViewById(R.id.play_image);
                viewHolder.currentSelectedExerciseIndicator = (ImageView) view.findViewById(R.id.current_selected_exercise_indicator);
                viewHolder.exerciseTitleTextView = (TextView) view.findViewById(R.id.exercise_title);
                viewHolder.executionSummaryStringTextView = (TextView) view.findViewById(R.id.execution_summary_string);
                // Set once at inflate time: the image is clipped to its outline, and the summary
                // text and disclosure button stay hidden because no row here uses them.
                viewHolder.imageView.setClipToOutline(true);
                viewHolder.executionSummaryStringTextView.setVisibility(View.GONE);
                viewHolder.disclosureBtn.setVisibility(View.GONE);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            SwapExerciseListItem item = getItem(position);
            if (item.type == SwapExerciseListItem.SECTION) {
                if (item.rowContent instanceof String) {
                    viewHolder.exerciseTitleTextView.setText((String) item.rowContent);
                    viewHolder.exerciseTitleTextView.setTextColor(context.getResources().getColor(R.color.nav_drawer_text_bg_color));
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.playIconImage.setVisibility(View.GONE);
                }
            } else if (item.type == SwapExerciseListItem.EXERCISE) {
                if (item.rowContent instanceof Exercise) {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    viewHolder.playIconImage.setVisibility(View.VISIBLE);
                    Exercise mExercise = (Exercise) item.rowContent;
                    viewHolder.exerciseTitleTextView.setText(mExercise.getName());
                    viewHolder.exerciseTitleTextView.setTextColor(Color.BLACK);

                    // Set Image for the exercises. Set default background if not found
                    boolean thumbnailSet = false;
                    // Thumbnail order: a downloaded media file is decoded from its stream;
                    // otherwise a non-empty download URL is loaded through ImageLoader with
                    // default_bg as placeholder; otherwise, or if the local decode fails,
                    // default_bg is used.
                    Media thumbnailMedia = mExercise.getThumbnailMedia();
                    if ((thumbnailMedia != null) && (thumbnailMedia.downloaded == 1)) {
                        // Stops any pending ImageLoader load bound to this recycled ImageView so
                        // it cannot overwrite the local bitmap set below.
                        ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
                        InputStream is = thumbnailMedia.getInputStream();
                        if (is != null) {
                            try {
                                Bitmap decoded = BitmapFactory.decodeStream(is);
                                if (decoded != null) {
                                    viewHolder.imageView.setImageBitmap(decoded);
                                    thumbnailSet = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // The stream is closed whether decoding succeeded or threw.
                                    is.close();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    } else {
                        if ((thumbnailMedia != null) && (!TextUtils.isEmpty(thumbnailMedia.getMediaDownloadURL().toString()))) {
                            // Counted as set before loading because ImageLoader itself shows
                            // default_bg while loading, for an empty URI and on failure.
                            thumbnailSet = true;
                            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.default_bg)
                                    .showImageForEmptyUri(R.drawable.default_bg)
                                    .showImageOnFail(R.drawable.default_bg)
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .build();
                            ImageLoader.getInstance().displayImage(thumbnailMedia.getMediaDownloadURL().toString(), viewHolder.imageView, defaultOptions);
                        }
                    }
                    if (!thumbnailSet) {
                        try {
                            BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
                            // inSampleSize 4 decodes at a quarter of the width and height, one
                            // sixteenth of the pixels, which is enough for a placeholder.
                            bitmapOption.inSampleSize = 4;
                            Bitmap myImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_bg,
                                    bitmapOption);
                            viewHolder.imageView.setImageBitmap(myImg);
                        } catch (Resources.NotFoundException e) {
                            Log.e(TAG, "No default background");
                        }
                    }
                    // Replaced on every bind so a recycled row opens the description of the
                    // exercise it now shows.
                    viewHolder.playIconImage.setOnClickListener(v -> {
                        openExerciseDescriptionDialog(mExercise);
                    });
                }
            }
            // Index 1 holds the chosen exercise: getSwapExerciseList places it right after the
            // first header, and a swap inserts the new choice there.
            if (position == 1 && workoutActivity.chosenExercise() != null) {
                viewHolder.currentSelectedExerciseIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.currentSelectedExerciseIndicator.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * One list row: type is SECTION with a String title or EXERCISE with an Exercise in
     * rowContent.
     */
    private static class SwapExerciseListItem {

        public static final int SECTION = 0;
        public static final int EXERCISE = 1;

        public final int type;
        public final Object rowContent;
        public int listPosition;
        public int sectionPosition;

        public SwapExerciseListItem(int type, Object mRowContent) {
            this.type = type;
            this.rowContent = mRowContent;
        }
    }
    //========================= ViewHolder =========================//

    private static class ViewHolder {
        private ImageView imageView;
        private ImageView disclosureBtn;
        private ImageView playIconImage;
        private ImageView currentSelectedExerciseIndicator;
        private TextView exerciseTitleTextView;
        private TextView executionSummaryStringTextView;
    }

    /**
     * The activity is set on the field, not in the arguments bundle, which is why
     * onSaveInstanceState stores its id for recreation.
     */
    public static SwapExerciseListFragment newInstance(@NonNull WorkoutActivity workoutActivity) {
        SwapExerciseListFragment swapExerciseListFragment = new SwapExerciseListFragment();
        swapExerciseListFragment.workoutActivity = workoutActivity;
        return swapExerciseListFragment;
    }

    /**
     * Shows or hides the layout and separator views inside the action bar's custom view; any
     * missing bar, custom view or child is skipped.
     */
    private void setWorkoutInfoLayoutVisibility(MainActivity activity, int visibility) {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            View customActionBarView = bar.getCustomView();
            if (customActionBarView != null) {
                View layoutView = customActionBarView.findViewById(R.id.layout);
                View separatorView = customActionBarView.findViewById(R.id.separator);
                if (layoutView != null) {
                    layoutView.setVisibility(visibility);
                }
                if (separatorView != null) {
                    separatorView.setVisibility(visibility);
                }
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found here, after the view exists; onResume depends on it being set first.
        listView = (PinnedSectionListView) getView().findViewById(android.R.id.list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_swape_exercise_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            setWorkoutInfoLayoutVisibility(mainActivity, View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mActivity = (MainActivity) activity;
            mActivity.setToolBarTitle("Swap Exercise");
            itemList = getSwapExerciseList();
            listView.setAdapter(new SwapExerciseAdapter(getActivity(), itemList));
            listView.setOnItemClickListener(onItemClickListener);
            setWorkoutInfoLayoutVisibility(mActivity, View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // workoutActivity must be non-null here or this throws.
        outState.putInt(ACTIVITY_ID_EXTRA, workoutActivity.id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Puts back the toolbar title that onResume replaced.
        super.onStop();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            MainActivity mActivity = (MainActivity) activity;
            mActivity.setToolBarTitle(getString(R.string.nav_today_workout_title));
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (workoutActivity == null) {
            workoutActivity = DBSearchUtils.GetObjectWithID(WorkoutActivity.class, savedInstanceState.getInt(ACTIVITY_ID_EXTRA));
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Section rows are ignored; an exercise row first plays the slide-out animation and only swaps
     * once it ends.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            SwapExerciseListItem item = (SwapExerciseListItem) parent.getItemAtPosition(position);
            if (item.type == SwapExerciseListItem.EXERCISE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.swap_exercise_left_out);
                itemView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // remove matches by reference and is false if the list was rebuilt
                        // meanwhile, in which case nothing changes. Example: [H, A, B, H2, C] with
                        // B tapped becomes [H, A, H2, C], then [H, B, A, H2, C]; a Missing
                        // Equipment exercise moves up the same way.
                        if (itemList.remove(item)) {
                            ((ListView) parent).smoothScrollToPosition(0);
                            itemList.add(1, item); // Add it right below the first section header
                            // Setting new chosen exercise
                            workoutActivity.setChosenExercise((Exercise) item.rowContent);
                            ((MainActivity) getActivity()).notifyDataSetChanged();
                            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                            // Converts adapter position 1 to a child index among visible rows;
                            // getChildAt returns null when that row is not on screen, so the
                            // slide-in is then skipped.
                            View swappedRow = parent.getChildAt(1 - parent.getFirstVisiblePosition());
                            if (swappedRow != null) {
                                swappedRow.startAnimation(
                                        AnimationUtils.loadAnimation(getContext(), R.anim.swap_exercise_left_in)
                                );
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    };
}
