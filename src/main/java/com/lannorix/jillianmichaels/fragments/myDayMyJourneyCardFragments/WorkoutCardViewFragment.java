/*
 * Fills the My Day workout card from the WorkoutBean handed over through setCardInfo: init runs
 * after onCreateView has inflated the layout, looks up the views, and fills name, title,
 * thumbnail, duration, date and calories from the bean's WorkoutRecordBean. Tapping the card goes
 * to results, the audio workout or the preview, depending on the record's completion and
 * skip-preview flags. Tapping a scheduled date swaps in a ScheduleWorkoutFragment in the
 * grandparent fragment. The protected set* and scheduleWorkout methods act as hooks, so subclasses
 * can change the background, calorie text, date colour and date click handling without changing
 * init.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.WorkoutBean;
import com.lannorix.jillianmichaels.md_mj_bean.WorkoutRecordBean;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WorkoutCardViewFragment extends MultiCardBaseFragment {
    private static final String TAG = WorkoutCardViewFragment.class.getSimpleName();

    protected TextView workoutRoutineName;
    protected TextView workoutTemplateTitle;
    protected TextView workoutDuration;
    protected TextView scheduledTimeTextView;
    protected TextView caloriesTextView;
    private View checkImage;
    private ImageView tipCardCorner;

    protected WorkoutBean workoutBean;
    private String newlyFormattedDate;
    protected CardView workoutCardView;

    /**
     * Builds a fragment reflectively from clazz, so subclasses with their own layout can share
     * this factory; clazz needs a public no-arg constructor and must be this class or a subclass,
     * or the cast throws. When instantiation fails the error is only printed and null is returned,
     * so callers must handle null.
     */
    public static WorkoutCardViewFragment getInstance(final CardInfoBean cardInfoBean,
                                                      final Class clazz) {
        WorkoutCardViewFragment workoutCardViewFragment = null;
        try {
            workoutCardViewFragment = (WorkoutCardViewFragment) clazz.newInstance();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (java.lang.InstantiationException e2) {
            e2.printStackTrace();
        }
        if(workoutCardViewFragment != null) {
            workoutCardViewFragment.setCardInfo(cardInfoBean);
        }
        return workoutCardViewFragment;
    }

    @Override
    protected void init(@Nullable final Bundle savedInstanceState) {
        // getView() is non-null only once onCreateView has returned, so init must be called after
        // that point.
        final View view = getView();

        workoutCardView = view.findViewById(R.id.workout_card);
        ImageView workoutCardImage = view.findViewById(R.id.workout_card_image);

        workoutRoutineName = (TextView) view.findViewById(R.id.workout_routine_name);
        workoutTemplateTitle = view.findViewById(R.id.workout_template_title);
        workoutDuration = (TextView) view.findViewById(R.id.workout_duration);
        scheduledTimeTextView = view.findViewById(R.id.scheduled_time_text_view);

        caloriesTextView = view.findViewById(R.id.calorieLabel);
        checkImage = view.findViewById(R.id.check_iv);
        tipCardCorner = view.findViewById(R.id.tip_card_corner);
        // Cards whose info bean is not a WorkoutBean, or that have no record, keep the layout's
        // default contents and get no click listener.
        if (null != cardInfoBean && cardInfoBean instanceof WorkoutBean) {
            workoutBean = (WorkoutBean) cardInfoBean;
            final WorkoutRecordBean workoutRecordBean = workoutBean.getRecordBean();
            if (null != workoutRecordBean) {
                workoutRoutineName.setText(workoutRecordBean.getRoutineName());
                workoutTemplateTitle.setText(workoutRecordBean.getWorkoutTemplateTitle());
                // The listener is a field initialised at construction, so it already exists by the
                // time init runs.
                workoutCardView.setOnClickListener(workoutPreviewClickListener);

                String imageUrl = workoutRecordBean.getRoutineThumbnailImage();
                DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.jm_bgnd);
                // For these three routine ids no empty-URI or failure image is set, and the
                // rest-day hook is skipped even when the URL is empty.
                if(workoutRecordBean.getRoutineId() == 2340
                        || workoutRecordBean.getRoutineId() == 2341
                        || workoutRecordBean.getRoutineId() == 2342) {

                } else {
                    displayImageOptionsBuilder.showImageForEmptyUri(R.drawable.resting_canvas)
                            .showImageOnFail(R.drawable.resting_canvas);
                    if (TextUtils.isEmpty(imageUrl)) {
                        // Empty hook here; subclasses may override it to restyle a card that has
                        // no thumbnail URL.
                        setRestDayBackground();
                    }
                }

                if(workoutRecordBean.isDVD()) {
                    workoutCardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Memory and disk caching let the thumbnail be reused when the card is rebuilt
                // without downloading it again.
                DisplayImageOptions displayImageOptions = displayImageOptionsBuilder.cacheInMemory(true)
                        .cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(imageUrl, workoutCardImage, displayImageOptions);

                int duration = workoutRecordBean.getDuration();
                // A zero or negative duration leaves the duration view as the layout defined it.
                if (duration > 0) {
                    String durationInFormattedValue = getDurationInFormattedValue(duration);
                    if (!TextUtils.isEmpty(durationInFormattedValue)) {
                        workoutDuration.setText(durationInFormattedValue);
                    }
                }

                String workoutScheduledDate = workoutRecordBean.getScheduleDate();
                // A schedule date takes priority and makes the date tappable for rescheduling;
                // otherwise the workout date is shown greyed and not tappable. If the schedule
                // date fails to parse, the view is still made visible, but its text is not
                // changed.
                if (!TextUtils.isEmpty(workoutScheduledDate)) {
                    scheduledTimeTextView.setVisibility(View.VISIBLE);
                    setFormattedDate(workoutRecordBean.getScheduleDate());
                    setScheduleClickListener();
                } else if (!TextUtils.isEmpty(workoutRecordBean.getWorkoutDate())) {
                    setFormattedDate(workoutRecordBean.getWorkoutDate());
                    setScheduleDateTextViewColor();
                }


                // Only a count that is above zero after the int cast is shown, formatted with the
                // default locale, e.g. "250 Calories".
                int calories = (int) workoutRecordBean.getCalories();
                if (calories > 0) {
                    caloriesTextView.setVisibility(View.VISIBLE);
                    String calorieStr = String.format("%d Calories", calories);
                    setCalorieTextView(calorieStr);
                }
            }
        }
    }

    @Override
    protected boolean isCompleted() {
        // A card without a bean or record counts as not completed.
        if (null != workoutBean && null != workoutBean.getRecordBean()) {
            return workoutBean.getRecordBean().isCompleted();
        }
        return false;
    }

    @Override
    protected void markTick() {
        // The check view must exist in every layout used with this class, while the corner view is
        // optional and therefore null-checked.
        checkImage.setVisibility(View.VISIBLE);
        if(null != tipCardCorner)
            tipCardCorner.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_day_workout_card_view, container, false);
    }

    protected void scheduleWorkout() {
        // Assumes this card sits two fragment levels below the fragment that owns R.id.container;
        // the schedule screen replaces whatever is in that container.
        Fragment myDayFrag = getParentFragment().getParentFragment();
        myDayFrag.getChildFragmentManager().beginTransaction()
                .replace(R.id.container,
                        ScheduleWorkoutFragment.getInstance(cardInfoBean),
                        ScheduleWorkoutFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Formats a duration in seconds as e.g. "1h 5m 30s ", leaving out zero parts.
     * @param duration The duration in seconds.
     * @return The formatted duration, empty if the duration is not positive.
     */
    private String getDurationInFormattedValue(int duration) {

        // Splits the seconds by integer division, e.g. 3930 gives 1 hour, 330 left, then 5 minutes
        // and 30 seconds, so "1h 5m 30s "; 60 gives "1m ", and a non-positive value gives ""
        // because no part is above zero.
        int hours = duration / 3600;
        duration = duration - (hours * 3600);
        int mins = duration / 60;
        duration = duration - (mins * 60);
        int secs = duration;
        StringBuffer durationSB = new StringBuffer();
        if (hours > 0) {
            durationSB.append(String.format("%dh ", hours));
        }
        if (mins > 0) {
            durationSB.append(String.format("%dm ", mins));
        }
        if (secs > 0) {
            durationSB.append(String.format("%ds ", secs));
        }

        return durationSB.toString();
    }


    /**
     * A utility method to format the {@link String} date into a displayable format
     * we like. In this case, the following is the format of the output:
     * "Sun 09/09 12:21 PM"
     * @param dateString The input {@code String} date to convert.
     * @return A {@code String} date in the display format, or null if it can't be parsed
     */
    private String getFormattedDateString(String dateString) {
        String actualFormattedDate = null;
        if (!TextUtils.isEmpty(dateString)) {
            // The parse pattern expects millisecond precision plus a zone, and both formats use
            // the default locale, so day names and AM/PM follow the device language.
            String currentFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz";
            SimpleDateFormat fromDateFormat = new SimpleDateFormat(currentFormat);
            String neededFormat = "EEE MM/dd hh:mm a";
            SimpleDateFormat toDateFormat = new SimpleDateFormat(neededFormat);
            try {
                Date date = fromDateFormat.parse(dateString);
                actualFormattedDate = toDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return actualFormattedDate;
    }

    protected void setFormattedDate(String date) {
        // The result is kept in a field as well as shown; when it is null or empty the text view
        // is left untouched.
        newlyFormattedDate = getFormattedDateString(date);
        if (!TextUtils.isEmpty(newlyFormattedDate)) {
            scheduledTimeTextView.setText(newlyFormattedDate);
            scheduledTimeTextView.setVisibility(View.VISIBLE);
        }
    }

    protected void setRestDayBackground() {

    };

    protected void setCalorieTextView(final String calories) {
        caloriesTextView.setText(calories);
    }

    protected void setScheduleDateTextViewColor() {
        scheduledTimeTextView.setTextColor(getResources().getColor(R.color.colorUnselectedItem));
    }

    protected void setScheduleClickListener() {
        scheduledTimeTextView.setOnClickListener(view -> scheduleWorkout());
    }

    private View.OnClickListener workoutPreviewClickListener = view -> {
        if (null != sActivity && sActivity instanceof MainActivity) {
            if (null != workoutBean && null != workoutBean.getRecordBean()) {
                final WorkoutRecordBean workoutRecordBean = workoutBean.getRecordBean();
                incrementNoOfOpens();
                if (workoutRecordBean.isCompleted()) {
                    ((MainActivity) sActivity).showResultsFragment();
                } else {
                    if (workoutRecordBean.shouldSkipPreview()) {
                        ((MainActivity) sActivity).openAudioWorkoutView(workoutRecordBean.getRoutineId());
                    } else {
                        UserPreferences.setCurrentRoutineById(workoutRecordBean.getRoutineId());
                        ((MainActivity) sActivity).openWorkoutPreviewActivity(null);
                    }
                }
            }
        }
    };
}
