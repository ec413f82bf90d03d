/*
 * Shows one week's workout templates as cards, each with its weekday, detail text and a status. A
 * card counts as done when the template carries a completed workout or its id is a key of the
 * completion map. Done cards take the accent colour and open the mapped history entry. Pending
 * cards may be flagged as the suggested start day or the next workout, and they open the template
 * info unless the fragment disables them. The indicator value from the week list decides which
 * pending card is flagged, and race-day templates get a dark label and the weekday of the stored
 * event date.
 */
package com.evsatec.galloway.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.fragments.GW_WorkoutRoutinePreviewFrag;
import com.evsatec.galloway.parsers.EventDetailParser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class WorkoutTemplateWeekPreviewItemAdapter extends
        RecyclerView.Adapter<WorkoutTemplateWeekPreviewItemAdapter.WorkoutTemplateWeekPreviewItemViewHolder> {

    private final List<WorkoutTemplate> workoutTemplateList;
    private final GW_WorkoutRoutinePreviewFrag fragment;
    /**
     * Keys are template ids and values are history ids; may be null.
     */
    private final HashMap<Integer, Integer> completedWorkoutMap;
    /**
     * 0 flags the first card while nothing is completed, -1 flags nothing, and other values are
     * the suggested day of the next workout.
     */
    private final int indicatorIndex;


    public WorkoutTemplateWeekPreviewItemAdapter(GW_WorkoutRoutinePreviewFrag fragment,
                                                 List<WorkoutTemplate> subList,
                                                 HashMap<Integer, Integer> completedWorkoutMap,
                                                 int indicatorIndex) {
        this.completedWorkoutMap = completedWorkoutMap;
        this.fragment = fragment;
        this.workoutTemplateList = subList;
        this.indicatorIndex = indicatorIndex;
    }

    @NonNull
    @Override
    public WorkoutTemplateWeekPreviewItemViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        return new WorkoutTemplateWeekPreviewItemViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_workout_template_week_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WorkoutTemplateWeekPreviewItemViewHolder holder,
                                 int position) {


        WorkoutTemplate model = workoutTemplateList.get(position);
        // The tag lets the click listener read the bound template from the view.
        holder.itemView.setTag(model);

        // Either source counts, so a template can show as done without a map entry; in that case
        // the card gets no click action.
        boolean needToShowHistory = model.getCompletedWorkout() != null ||
                (completedWorkoutMap != null && completedWorkoutMap.containsKey(model.id));

        if(!needToShowHistory) {
            // Only the first matching branch applies. With indicatorIndex 9, a pending card whose
            // suggested_day is 9 gets the border and next-workout label, and other pending cards
            // take the grey style.
            if(shouldMarkSuggestedDay(position)) {
                holder.indicatorText.setText(fragment.getString(R.string.suggested_start_day));
            } else if(indicatorIndex == model.suggested_day) {
                holder.cardView.setBackground(fragment.getResources()
                        .getDrawable(R.drawable.schedule_view_border));
                holder.indicatorText.setText(fragment.getString(R.string.next_workout));
            } else {
                holder.updateItemColorToNormal(fragment);
            }
            // When the fragment disables uncompleted workouts, no listener is set here.
            if (!fragment.disableUncompletedWorkouts()) {
                holder.itemView.setOnClickListener(view -> {
                    WorkoutTemplate dayModel = (WorkoutTemplate) view.getTag();
                    fragment.openWorkoutTemplateInfo(dayModel);
                });
            }
        } else {
            holder.updateItemColorToBlue(fragment);
            // The map check is needed because a card can reach this branch through
            // getCompletedWorkout alone.
            Integer historyId = completedWorkoutMap != null ? completedWorkoutMap.get(model.id) : null;
            if (historyId != null) {
                holder.itemView.setOnClickListener(v -> {
                    fragment.openWorkoutHistory(historyId);
                });
            } else {
                // Clearing the listener keeps a recycled view from opening the target of the card
                // it showed before.
                holder.itemView.setOnClickListener(null);
            }
        }

        Calendar instance = Calendar.getInstance();
        // Calendar numbers Sunday as 1 through Saturday as 7. So day % 7 + 1 maps day 1 to 2
        // (Monday), day 6 to 7 (Saturday) and day 7 to 1 (Sunday), matching the Monday-to-Sunday
        // week rows.
        instance.set(Calendar.DAY_OF_WEEK, model.getSuggestedDay() % 7 + 1);
        // Locale.US keeps the weekday names in English whatever the device language.
        String day = instance.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                Locale.US);
        holder.day.setText(day);
        holder.subtitle.setText(model.detail_desc);


        String description = model.desc;
        // Runs after the status branches, so a race day's label replaces any start or next-workout
        // text. The weekday becomes the event date's, or an empty string when no event matches.
        if(!TextUtils.isEmpty(description) && description.startsWith("RACE DAY!")) {
            holder.indicatorText.setBackground(fragment.getResources()
                    .getDrawable(R.drawable.rounded_corners_dark_bg));
            holder.raceDayImg.setVisibility(View.VISIBLE);
            holder.indicatorText.setTextColor(fragment.getResources().getColor(R.color.white));
            holder.indicatorText.setText(fragment.getResources().getString(R.string.race_day));
            String day2 = weekdayForRace(model);
            holder.day.setText(day2);
        }

    }

    /**
     * Matches events by routine id, whereas the week list matches by routine group id. Parses the
     * stored event details on each call and returns the first match's weekday.
     */
    private String weekdayForRace(WorkoutTemplate model) {
        JSONArray jsonArray = UserPreferences.getStoredEventDetailsJSONArray();
        List<EventDetailBean> eventList = new EventDetailParser().parseJSONArray(jsonArray);
        Calendar instance;
        if(eventList != null && eventList.size() > 0) {
            for(EventDetailBean dtl : eventList) {
                if(dtl.getRoutineId() == model.getRoutine().id) {
                    instance = Calendar.getInstance();

                    instance.setTime(dtl.getEventDate());
                    return instance.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                            Locale.US);
                }
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return workoutTemplateList != null? workoutTemplateList.size() : 0;
    }

    /**
     * True only for the card at indicatorIndex while the map is null or empty. The week list
     * passes 0 for a flagged week, so the first card is the one labelled.
     */
    private boolean shouldMarkSuggestedDay(int position) {
        if(position == indicatorIndex && (completedWorkoutMap == null
                || completedWorkoutMap.isEmpty())) {
            return true;
        }

        return false;
    }


    public static class WorkoutTemplateWeekPreviewItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView day;
        private final TextView subtitle;
        private final ImageView tick;
        private final CardView cardView;
        private final ImageView forwardBtn;
        private final TextView indicatorText;
        private final ImageView raceDayImg;

        public WorkoutTemplateWeekPreviewItemViewHolder(@NonNull View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            tick = itemView.findViewById(R.id.tick);
            cardView = itemView.findViewById(R.id.sub_item_card);
            forwardBtn = itemView.findViewById(R.id.selected_item_btn);
            indicatorText = itemView.findViewById(R.id.indicator_text);
            raceDayImg = itemView.findViewById(R.id.race_day_img);
        }

        /**
         * Done style: shows the tick, whitens the text and arrow, and tints the card background
         * with the accent colour.
         */
        private void updateItemColorToBlue(GW_WorkoutRoutinePreviewFrag fragment) {
            tick.setVisibility(View.VISIBLE);
            day.setTextColor(Color.WHITE);
            subtitle.setTextColor(Color.WHITE);
            forwardBtn.setColorFilter(Color.WHITE);
            cardView.getBackground().setTint(fragment.getResources().getColor
                    (R.color.colorAccent));
        }

        /**
         * Pending style, the reverse of updateItemColorToBlue: hides the tick and restores the
         * grey text, the grey arrow and the background tint.
         */
        private void updateItemColorToNormal(GW_WorkoutRoutinePreviewFrag fragment) {
            tick.setVisibility(View.GONE);
            day.setTextColor(fragment.getResources().getColor(R.color.inactive_grey));
            subtitle.setTextColor(fragment.getResources().getColor(R.color.inactive_grey));
            forwardBtn.setColorFilter(fragment.getResources().getColor(R.color.inactive_grey));
            cardView.getBackground().setTint(fragment.getResources().getColor(R.color.bg_color));
        }
    }
}
