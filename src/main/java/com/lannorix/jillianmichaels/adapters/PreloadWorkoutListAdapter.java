/*
 * Drives a RecyclerView that shows a phone storage usage card at position 0, followed by one row
 * per preloaded workout held by the PreDownloadManager singleton, so each workout row maps to list
 * index adapter position minus one. Rows are bound from PreloadInfo objects and show a title, day
 * and exercise text, download progress and a status button whose icon and tint follow the download
 * status. A selection mode switched by setShouldShowCheckBox shows checkboxes whose choices are
 * kept in a map keyed by list index, and deleteSelectedPreloads removes those items from the
 * manager. Progress refreshes go through notifyItemChanged with the PreloadInfo as payload, and
 * rows are rebound from that object.
 */
package com.lannorix.jillianmichaels.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.ultralitefoot.WorkoutPreviewActivity;
import com.lannorix.jillianmichaels.ultralitefoot.WorkoutPreviewableBaseActivity;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no copy of the list: every count and item is read from PreDownloadManager when needed, so
 * the manager's list may only change together with matching notify calls here.
 */
public class PreloadWorkoutListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: position 0 gets the storage card, and every other position gets a workout row
     * (see getItemViewType).
     */
    private static final int PHONE_STORAGE_INFO_LAYOUT = 0;
    private static final int PRELOADED_WORKOUT_LAYOUT = 1;

    /* **************************************** JM_PreloadWorkoutViewHolder ***************************************** */
    public class JM_PreloadWorkoutViewHolder extends RecyclerView.ViewHolder {

        private final TextView preloadTitle;
        private final TextView dayAndExerciseCount;
        private final ImageView statusBtn;
        private final ProgressBar progressBar;
        private final CheckBox checkBox;
        private final ImageView thumbnailImg;
        private final TextView progressIndicatorTV;


        /**
         * Listeners are wired once per holder and read getAdapterPosition() when the event fires,
         * so they act on whatever item the holder is bound to at that moment, minus one for the
         * storage card.
         */
        public JM_PreloadWorkoutViewHolder(final View itemView) {
            super(itemView);

            CardView container = itemView.findViewById(R.id.list_item_container);
            preloadTitle = itemView.findViewById(R.id.preloaded_workout_title);
            dayAndExerciseCount = itemView.findViewById(R.id.preloaded_workout_desc);
            statusBtn = itemView.findViewById(R.id.btn);
            progressBar = itemView.findViewById(R.id.progressBar);
            // Mutating the progress drawable gives each row its own drawable state, so tint or
            // level changes on one row don't spread to others that share the resource.
            progressBar.getProgressDrawable().mutate();
            checkBox = itemView.findViewById(R.id.check_box);
            thumbnailImg = itemView.findViewById(R.id.preloaded_workout_logo);
            progressIndicatorTV = itemView.findViewById(R.id.preload_workout_download_indicator);
            // Clips the thumbnail to its view outline, so the image follows the shape of the
            // view's background.
            thumbnailImg.setClipToOutline(true);

            /* *******************************Init listeners*************** */
            final PreDownloadManager manager = PreDownloadManager.getInstance(context.getApplicationContext());
            // Keeps selectedPreloadsMap in step with the box: checking adds the item under its
            // list index unless the same object is already selected, and unchecking removes that
            // index. The map is created lazily because unmarking all sets it to null. The outer
            // listener fires after every change, including setChecked calls made during binding
            // that change the state.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                PreDownloadManager.PreloadInfo downloadedObj = manager.getItemForPreloadList(getAdapterPosition()-1);
                if(selectedPreloadsMap == null) {
                    selectedPreloadsMap = new HashMap<>();
                }

                if(isChecked && !selectedPreloadsMap.containsValue(downloadedObj)) {
                    selectedPreloadsMap.put(getAdapterPosition()-1, downloadedObj);
                } else if(!isChecked) {
                    selectedPreloadsMap.remove(getAdapterPosition()-1);
                }

                if(onItemClickListener != null) {
                    onItemClickListener.onItemClicked();
                }
            });

            // Tapping the card always opens the preview for the item's routine and day. The status
            // button opens it only when the download succeeded, restarts the download after an
            // error, and does nothing while queued or downloading.
            View.OnClickListener onClickListener = v -> {
                int id = v.getId();
                PreDownloadManager.PreloadInfo downloadedObj = manager.getItemForPreloadList(getAdapterPosition()-1);
                if(id == R.id.list_item_container) {
                    openTodayWorkoutPreview(downloadedObj.routineId, downloadedObj.dayNum);
                } else if(id == R.id.btn) {
                    if(downloadedObj.getDownloadStatus() == PreDownloadManager.DOWNLOAD_STATUS.SUCCESS) {
                        openTodayWorkoutPreview(downloadedObj.routineId, downloadedObj.dayNum);
                    } else if(downloadedObj.getDownloadStatus() == PreDownloadManager.DOWNLOAD_STATUS.ERROR) {
                        // Retry path: when the host is a WorkoutPreviewableBaseActivity its
                        // downloader state is cleared first, then the item leaves the error list
                        // and is submitted again.
                        if(context instanceof WorkoutPreviewableBaseActivity) {
                            ((WorkoutPreviewableBaseActivity)context).clearDownloaderAndMediaCalculation(context);
                        }
                        manager.removeObjFromErrorList(downloadedObj);
                        // Replaces the error text right away with the completed and missing media
                        // counts.
                        progressIndicatorTV.setText(context.getString(R.string.preload_progress_text, downloadedObj.completedMediaList.size(),
                                downloadedObj.missingMediaList.size()));
                        manager.submitWorkoutToPreload(downloadedObj);
                        // Submitting again can change the item's place in the manager's list, so
                        // the new index is read back and the row is moved to that index plus one.
                        // For example, an item at adapter position 5 that the manager now lists at
                        // index 2 is moved to position 3.
                        int position = manager.getPositionForItem(downloadedObj);
                        PreDownloadManager.PreloadInfo preObj = manager.getItemForPreloadList(position);
                        notifyItemMoved(getAdapterPosition(), position+1);
                        // The button state comes from the object now stored at the new index.
                        updateBtnState(this, preObj.getDownloadStatus());
                    }
                }
            };

            container.setOnClickListener(onClickListener);
            statusBtn.setOnClickListener(onClickListener);
        }
    }


    /* **************************************** PhoneStorageInfoViewHolder ***************************************** */
    public static class PhoneStorageInfoViewHolder extends RecyclerView.ViewHolder {

        private final ProgressBar progressBar;
        private final TextView usedStoragePercentTV;
        private final TextView storageInfoTV;

        public PhoneStorageInfoViewHolder(@NonNull View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.indeterminate_progressbar);
            progressBar.getProgressDrawable().mutate();

            usedStoragePercentTV = itemView.findViewById(R.id.percent_used_text);
            storageInfoTV = itemView.findViewById(R.id.storage);
        }
    }


    /* **************************************** Fields ********************************** */
    private HashMap<Integer, PreDownloadManager.PreloadInfo> selectedPreloadsMap;
    /**
     * Used for resources, strings and starting the preview activity; its application context is
     * what the manager singleton is fetched with.
     */
    private final Context context;
    /**
     * Selection mode flag: when true, rows show checkboxes and hide their progress bars.
     */
    private boolean shouldShowCheckBox;
    /**
     * May be null; it is null-checked before each call.
     */
    private final OnItemClickListener onItemClickListener;

    /* *************************** Constructor ********************************************* */
    public PreloadWorkoutListAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }


    /* ********************************** Private methods ****************************************** */

    private int getCheckBoxVisibility() {
        return shouldShowCheckBox ? View.VISIBLE : View.GONE;
    }

    /**
     * Picks the status button icon; any status other than the four listed returns 0.
     */
    private int getDrawableForStatusBtn(PreDownloadManager.DOWNLOAD_STATUS status) {
        if(status == PreDownloadManager.DOWNLOAD_STATUS.SUCCESS) {
            return R.drawable.play_btn_with_accent_bg;
        } else if(status == PreDownloadManager.DOWNLOAD_STATUS.DOWNLOADING) {
            return R.drawable.ic_download;
        } else if(status == PreDownloadManager.DOWNLOAD_STATUS.QUEUED) {
            return R.drawable.ic_preload_download_queued;
        } else if(status == PreDownloadManager.DOWNLOAD_STATUS.ERROR) {
            return R.drawable.ic_retry_with_accent_bg;
        }
        return 0;
    }

    /**
     * Returns selected preloaded objects
     */
    private HashMap<Integer, PreDownloadManager.PreloadInfo> getSelectedPreloadMap() {
        return selectedPreloadsMap;
    }

    /**
     * Binds every field of a workout row from preloadInfo. It is used by both full binds and
     * payload binds, so it overwrites whatever a recycled holder last showed.
     */
    private void initPreloadViewHolder(final JM_PreloadWorkoutViewHolder viewHolder, PreDownloadManager.PreloadInfo preloadInfo) {
        viewHolder.preloadTitle.setText(preloadInfo.routineName);

        // we will cache the img with the help of universal img lib
        setThumbnailImg(preloadInfo.thumbnailURL, viewHolder.thumbnailImg);

        String dayAndExerciseTxt;
        // Streaming items use a string resource for the type and exercise count, while other items
        // build the text by hand.
        if(preloadInfo.isStreaming) {
            dayAndExerciseTxt = context.getString(R.string.day_and_exercise, preloadInfo.workoutType, preloadInfo.workoutAndExercisesIdMapping.size());
        } else {
            // For example, day 3 with type Cardio and 8 exercises gives "Day 3 - Cardio" and
            // "Exercises - 8" on two lines; with a null type the first line is only "Day 3".
            dayAndExerciseTxt = preloadInfo.workoutType!= null ? "Day "+preloadInfo.dayNum +" - "+preloadInfo.workoutType + "\n"
                    + "Exercises - "+preloadInfo.workoutAndExercisesIdMapping.size() : "Day "+preloadInfo.dayNum + "\n" + "Exercises - "+preloadInfo.workoutAndExercisesIdMapping.size();
        }
        viewHolder.dayAndExerciseCount.setText(dayAndExerciseTxt);

        // set the progress indicator text
        viewHolder.progressIndicatorTV.setText(getProgressIndicatorText(preloadInfo, context));
        viewHolder.progressIndicatorTV.setTextColor(getProgressIndicatorTextColor(preloadInfo.getDownloadStatus(), context));


        // set the progress property of the progress bar
        viewHolder.progressBar.setMax(preloadInfo.getMaxProgress());
        viewHolder.progressBar.setProgress(preloadInfo.progress);


        // In selection mode the status button is left as it was and only the checkbox and progress
        // bar change. Otherwise the checkbox is hidden and the button follows the download status.
        if(shouldShowCheckBox) {
            updateViewHolderForCheckBoxes(viewHolder, preloadInfo);
        } else {
            viewHolder.checkBox.setVisibility(getCheckBoxVisibility());
            updateBtnState(viewHolder, preloadInfo.getDownloadStatus());
        }
    }

    private void initStorageInfoViewHolder(final PhoneStorageInfoViewHolder viewHolder) {
        // init phone storage info positions
        File filePath = Environment.getDataDirectory();
        // Both sizes come in MB and are divided by 1024.0 to get GB as doubles.
        double freeSpaceInGB = UtillFunctions.getAvailableSpaceInMB(filePath)/1024.0;
        double totalSizeInGB = UtillFunctions.getTotalSpaceInMB(filePath)/1024.0;

        // Used GB is truncated to a whole number, so it prints with ".00". For example, 64 GB
        // total and 10.5 GB free give diff 53, and percentUsed is (int)(5300 / 64.0), which is 82.
        int diff = (int)(totalSizeInGB-freeSpaceInGB);
        int percentUsed = (int)(diff*100/totalSizeInGB);

        // set the text for the phone storage TV
        String storageInfoTxt = context.getString(R.string.used_storage_text, getFormattedString("%.2f", diff), getFormattedString("%.2f",totalSizeInGB));
        viewHolder.storageInfoTV.setText(storageInfoTxt);

        // update the used storage percentage progress
        viewHolder.usedStoragePercentTV.setText(context.getString(R.string.used_storage_percent_text, percentUsed));
        viewHolder.progressBar.setProgress(percentUsed);
    }


    /**
     * handles the click on the row layout container and play button
     */
    private void openTodayWorkoutPreview(int routineId, int dayNum) {
        // The activity class comes from getWorkoutPreviewActivityClass, so a subclass can send
        // these extras to a different preview screen.
        Intent previewIntent = new Intent(context, getWorkoutPreviewActivityClass());
        previewIntent.putExtra("extra_routine_id", routineId);
        previewIntent.putExtra("extra_day_num", dayNum);
        context.startActivity(previewIntent);
    }

    private void setThumbnailImg(String url, ImageView thumbnailImg) {
        // The same default background is shown while loading, for an empty URL and on failure, so
        // a recycled row never keeps the previous row's thumbnail while the new one loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_bg)
                .showImageForEmptyUri(R.drawable.default_bg)
                .showImageOnFail(R.drawable.default_bg).build();
        ImageLoader.getInstance().displayImage(url, thumbnailImg, options);
    }

    private void updateViewHolderForCheckBoxes(final JM_PreloadWorkoutViewHolder viewHolder, PreDownloadManager.PreloadInfo preloadInfo) {
        viewHolder.checkBox.setVisibility(getCheckBoxVisibility());
        // A row counts as checked when its PreloadInfo is among the selected values. The match
        // uses containsValue on the object, not the position; a null map means nothing is
        // selected.
        boolean isChecked = selectedPreloadsMap != null && selectedPreloadsMap.containsValue(preloadInfo);
        viewHolder.checkBox.setChecked(isChecked);
        viewHolder.progressBar.setVisibility(getProgressBarVisibility(preloadInfo.getDownloadStatus()));
    }


    /* ******************************************** Public methods ****************************************** */

    public void deleteSelectedPreloads() {
        // Does nothing when no selection map exists.
        if(getSelectedPreloadMap() != null) {
            PreDownloadManager manager = PreDownloadManager.getInstance(context.getApplicationContext());
            manager.removePreloadObj(new ArrayList<>(getSelectedPreloadMap().values()));

            // update the ui for recycler view
            List<Integer> positions = new ArrayList<>(selectedPreloadsMap.keySet());
            // Removal notices run from the highest position down, so each notifyItemRemoved still
            // names the position the item had before the earlier removals. For example, selected
            // indices 1 and 4 notify positions 5 and then 2.
            Collections.sort(positions, Collections.reverseOrder());
            for(int position : positions) {
                notifyItemRemoved(position+1);
            }
        }
    }

    @Override
    public int getItemCount() {
        // phones storage info and all preloaded workout items
        return PreDownloadManager.getInstance(context.getApplicationContext()).getTotalSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? PHONE_STORAGE_INFO_LAYOUT : PRELOADED_WORKOUT_LAYOUT;
    }

    private String getFormattedString(String format, double val) {
        // Uses the device locale, so the decimal separator follows the user's settings.
        return String.format(Locale.getDefault(), format, val);
    }

    public int getSelectedWorkoutCount() {
        // A null map, meaning nothing selected, reports 0.
        return selectedPreloadsMap != null ? selectedPreloadsMap.size() : 0;
    }

    /**
     * Returns text to show in progress indicator text view while the downloading is in progress
     */
    private String getProgressIndicatorText(PreDownloadManager.PreloadInfo preObj, Context context) {
        String progressTxt;

        // The error status takes priority over any progress figures.
        if(preObj.getDownloadStatus() == PreDownloadManager.DOWNLOAD_STATUS.ERROR) {
            progressTxt = context.getString(R.string.error_downloading);
        } else {

            // streaming downloads with a known total size show progress in MB
            if(preObj.isStreaming && preObj.totalSizeInMB > 0) {
                // For example, progress 30 with a total of 120 shows "30 MB/120 MB".
                progressTxt = preObj.progress+" MB/"+preObj.totalSizeInMB+" MB";
            } else {
                // Null media lists count as zero.
                int completedSize = preObj.completedMediaList != null ? preObj.completedMediaList.size() : 0;
                int missingSize = preObj.missingMediaList != null ? preObj.missingMediaList.size() : 0;
                progressTxt = context.getString(R.string.preload_progress_text, completedSize, missingSize);
            }
        }
        return progressTxt;
    }

    /**
     * Returns text color for progress indicator text view
     */
    private int getProgressIndicatorTextColor(PreDownloadManager.DOWNLOAD_STATUS status, Context context) {
        Resources resources = context.getResources();
        // Accent color for errors; the unselected-item color for every other status.
        return status == PreDownloadManager.DOWNLOAD_STATUS.ERROR ? resources.getColor(com.fueled.snippety.R.color.colorAccent) : resources.getColor(R.color.colorUnselectedItem);
    }


    /**
     * If checkbox is visible, progressbar should not be visible.
     * If checkbox is not visible, progressbar state will be based on download status for preloaded obj
     */
    private int getProgressBarVisibility(PreDownloadManager.DOWNLOAD_STATUS status) {
        // Selection mode always hides the bar. INVISIBLE, unlike GONE, keeps the bar's space, so
        // the row layout doesn't shift between states.
        if(getCheckBoxVisibility() == View.VISIBLE) {
            return View.GONE;
        } else if(status == PreDownloadManager.DOWNLOAD_STATUS.SUCCESS || status == PreDownloadManager.DOWNLOAD_STATUS.ERROR
                || status == PreDownloadManager.DOWNLOAD_STATUS.QUEUED) {
            return View.INVISIBLE;
        } else {
            return View.VISIBLE;
        }
    }

    /**
     * Hook that subclasses can override to open a different preview activity.
     */
    protected Class<? extends WorkoutPreviewActivity> getWorkoutPreviewActivityClass() {
        return WorkoutPreviewActivity.class;
    }

    /**
     * Marking adds every list index and skips objects already selected, so an earlier partial
     * selection is extended. Unmarking drops the whole map. Either way, every workout row is
     * rebound afterward.
     */
    public void markAllCheckboxes(boolean shouldMark) {
        PreDownloadManager manager = PreDownloadManager.getInstance(context.getApplicationContext());
        int totalItem = manager.getTotalSize();
        if(shouldMark) {
            // mark all the checkboxes
            for(int i =0; i<totalItem; i++) {
                PreDownloadManager.PreloadInfo obj = manager.getItemForPreloadList(i);
                if(selectedPreloadsMap == null) {
                    selectedPreloadsMap = new HashMap<>();
                }
                if(!selectedPreloadsMap.containsValue(obj)) {
                    selectedPreloadsMap.put(i, obj);
                }
            }
        } else {
            // unmark all checkboxes
            selectedPreloadsMap = null;
        }
        notifyAllItemsChanged();
    }

    public void notifyAllItemsChanged() {
        PreDownloadManager manager  = PreDownloadManager.getInstance(context.getApplicationContext());
        int size = manager.getTotalSize();
        // Each workout row is notified with its own PreloadInfo as payload, which routes to the
        // payload onBindViewHolder. The storage card at position 0 is not refreshed here.
        for(int index = 0; index < size; index++) {
            PreDownloadManager.PreloadInfo preObj = manager.getItemForPreloadList(index);
            notifyItemChanged(index+1, preObj);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Full bind: the storage card recomputes disk usage, and workout rows fetch their item at
        // position minus one.
        if(getItemViewType(position) == PHONE_STORAGE_INFO_LAYOUT) {
            initStorageInfoViewHolder((PhoneStorageInfoViewHolder)holder);
        } else {
            PreDownloadManager.PreloadInfo downlodedObj = PreDownloadManager.getInstance(context.getApplicationContext()).getItemForPreloadList(position-1);
            initPreloadViewHolder((JM_PreloadWorkoutViewHolder)holder, downlodedObj);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // we are updating the progress
        if(payloads.size() > 0 && getItemViewType(position) == PRELOADED_WORKOUT_LAYOUT) {
            initPreloadViewHolder((JM_PreloadWorkoutViewHolder)holder, (PreDownloadManager.PreloadInfo) payloads.get(0));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder, matching getItemViewType.
        if (viewType == PHONE_STORAGE_INFO_LAYOUT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_storage_usage_info_cardview, parent, false);
            return new PhoneStorageInfoViewHolder(view);
        } else {
            View workoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_preload_workout_list_row, parent, false);
            return new JM_PreloadWorkoutViewHolder(workoutView);
        }
    }

    public void resetAdapterState() {
        // The flag is cleared before markAllCheckboxes rebinds the rows, so they hide their
        // checkboxes and restore their status buttons during that rebind.
        setShouldShowCheckBox(false);
        // clear the map reference
        selectedPreloadsMap = null;
        // clear the check marks of checkBox associated with preloaded workouts
        markAllCheckboxes(false);
    }

    public void setShouldShowCheckBox(boolean shouldShowCheckBox) {
        this.shouldShowCheckBox = shouldShowCheckBox;
    }

    /**
     * Sets the state of the status btn
     */
    public void updateBtnState(JM_PreloadWorkoutViewHolder viewHolder, PreDownloadManager.DOWNLOAD_STATUS status) {

        // Padding is reset to the small value first, because holders are recycled and a
        // downloading row leaves larger padding behind.
        int progressPadding = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._13sdp);
        int smallPadding = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp);
        viewHolder.statusBtn.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        switch (status) {
            // DOWNLOADING has no break: after the larger padding and accent tint it falls through
            // to the shared branch. The other three statuses clear any tint left from downloading.
            // Statuses outside these four only get the padding reset.
            case DOWNLOADING:
                viewHolder.statusBtn.setPadding(progressPadding, progressPadding, progressPadding, progressPadding);
                viewHolder.statusBtn.setColorFilter(ContextCompat.getColor(context, com.fueled.snippety.R.color.colorAccent), PorterDuff.Mode.SRC_IN);

            case SUCCESS:
            case QUEUED:
            case ERROR:
                if(status != PreDownloadManager.DOWNLOAD_STATUS.DOWNLOADING) {
                    viewHolder.statusBtn.clearColorFilter();
                }
                viewHolder.statusBtn.setImageResource(getDrawableForStatusBtn(status));
                viewHolder.progressBar.setVisibility(getProgressBarVisibility(status));
                break;
        }
    }



    // ************************************************************************* Interfaces **************************************************************************

    public interface OnItemClickListener {
        /**
         * Called with no arguments after every checkbox change, so the host must query state such
         * as getSelectedWorkoutCount itself.
         */
        void onItemClicked();
    }
}
