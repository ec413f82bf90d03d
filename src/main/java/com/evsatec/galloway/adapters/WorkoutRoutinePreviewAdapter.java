/*
 * Builds the week-by-week list of a routine preview: one row per week shows a week title, a
 * Monday-to-Sunday date range and a nested list of that week's workout templates. The constructor
 * sets the week count from the last template's suggested day. It also looks up an event for the
 * routine's group. That event's ideal date anchors the date ranges, and its suggested start week
 * picks which row flags a start day. Each bind creates a new WorkoutTemplateWeekPreviewItemAdapter
 * with the week's templates, the shared completion map and an indicator value. Replacing the map
 * through setUpdatedCompletedWorkoutMap rebinds every row.
 */
package com.evsatec.galloway.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.DBObject;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.RoutineGroupItem;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.fragments.GW_WorkoutRoutinePreviewFrag;
import com.evsatec.galloway.parsers.EventDetailParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

public class WorkoutRoutinePreviewAdapter extends
        RecyclerView.Adapter<WorkoutRoutinePreviewAdapter.WorkoutRoutinePreviewViewHolder> {

    private static final int INDEX_OF_FIRST_WEEK = 1;
    private static final int DAYS_IN_A_WEEK = 7;
    private final List<WorkoutTemplate> workoutTemplateList;
    private final GW_WorkoutRoutinePreviewFrag fragment;
    /**
     * Keys are compared with workout template ids, and the week adapter passes the values to
     * openWorkoutHistory. May be null, which the readers here check before use.
     */
    private HashMap<Integer, Integer> completedWorkoutMap;
    /**
     * Stays zero unless calculateTotalWeeks finds a last template, so a null or empty template
     * list shows no rows.
     */
    private int totalNoOfWeeks;

    /**
     * Anchor for the date ranges: the event's ideal date when an event was found, otherwise the
     * current time.
     */
    private Calendar eventCal;
    /**
     * Event matched to the routine's group; null when the routine has no group or no stored event
     * matches.
     */
    private EventDetailBean bean;



    public WorkoutRoutinePreviewAdapter(GW_WorkoutRoutinePreviewFrag fragment, Routine routine,
                                        HashMap<Integer, Integer> completedWorkoutMap) {
        this.fragment = fragment;
        this.completedWorkoutMap = completedWorkoutMap;
        this.workoutTemplateList = routine.getOrderedWorkoutTemplates();
        // Must run after workoutTemplateList is assigned, because it reads that list.
        calculateTotalWeeks();

        getCalendarForScheduledRoutine(routine.id);
    }


    /**
     * Rounds the last template's suggested day up to whole weeks. Day 15 gives 15/7 = 2, plus one
     * for the remainder, so 3 weeks; day 14 gives exactly 2. A null last entry leaves the count at
     * zero.
     */
    private void calculateTotalWeeks() {
        if(this.workoutTemplateList != null && this.workoutTemplateList.size() > 0) {
            WorkoutTemplate workoutTemplate = this.workoutTemplateList
                    .get(workoutTemplateList.size()-1);
            if(workoutTemplate != null) {
                int lastWorkoutDay = workoutTemplate.getSuggestedDay();
                totalNoOfWeeks = lastWorkoutDay/DAYS_IN_A_WEEK;
                if(lastWorkoutDay % DAYS_IN_A_WEEK > 0) totalNoOfWeeks++;
            }
        }
    }


    @NonNull
    @Override
    public WorkoutRoutinePreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WorkoutRoutinePreviewViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_workout_routine_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WorkoutRoutinePreviewViewHolder holder, int position) {
        holder.titleTV.setText(fragment.getString(R.string.week_text, position+1));
        holder.scheduledDateTV.setText(getDateRangeTextForPos(position));
        // The indicator gets the 1-based week number, matching INDEX_OF_FIRST_WEEK in
        // shouldMarkSuggestedDay, while the sublist uses the 0-based position.
        WorkoutTemplateWeekPreviewItemAdapter adapter = new WorkoutTemplateWeekPreviewItemAdapter(fragment,
                getWorkoutTemplateListForWeek(position), completedWorkoutMap
                , getIndicatorIndexToMarkItem(position+1));
        holder.rvSubItem.setAdapter(adapter);
    }

    // Returns 0 to mark the first item of the suggested start week, otherwise the suggested day
    // following the last completed workout, or -1 if there is none.
    private int getIndicatorIndexToMarkItem(int position) {
        // 0 tells the week adapter to flag its first card as the suggested start day, which it
        // does only while nothing is completed.
        int indicatorSuggestedDate = 0;

        if(!shouldMarkSuggestedDay(position)) {
            indicatorSuggestedDate = -1;
            if (completedWorkoutMap != null && !completedWorkoutMap.isEmpty()) {
                // Copying into a TreeMap sorts the keys, so lastKey is the highest completed
                // template id.
                TreeMap<Integer, Integer> lastCompletedMap = new TreeMap<>(completedWorkoutMap);
                int lastCompletedWorkoutId = lastCompletedMap.lastKey();
                for (int index = 0; index < workoutTemplateList.size(); index++) {
                    if (workoutTemplateList.get(index).id == lastCompletedWorkoutId) {
                        // The last template has no successor, so completing it leaves -1 and no
                        // next-workout marker. If the highest id is at index 3 and index 4 has day
                        // 9, the result is 9, which the week adapter compares with each card's
                        // suggested_day.
                        if (index != workoutTemplateList.size() - 1) {
                            indicatorSuggestedDate =
                                    workoutTemplateList.get(index + 1).suggested_day;
                        }
                    }
                }
            }
        }
        return indicatorSuggestedDate;
    }


    @Override
    public int getItemCount() {
        return totalNoOfWeeks;
    }

    /**
     * Uses loop values 0 to totalNoOfWeeks-1 as positions and returns the first whose sublist
     * contains next, compared by equals. Returns -1 when none does or when there are no weeks.
     */
    public int getWeekIndexForNextWorkout(WorkoutTemplate next) {
        int index = -1;
        for(int i=0; i < totalNoOfWeeks; i++) {
            List<WorkoutTemplate> subList = getWorkoutTemplateListForWeek(i);
            index = subList.indexOf(next);
            if(index >= 0) {
                return i;
            }
        }
        return index;
    }

    /**
     * Position p holds days 7p+1 through 7p+7. A day with a remainder falls in week day/7, and a
     * multiple of seven falls in the week before day/7. Day 7 gives remainder 0 and 7/7 = 1 = 0+1,
     * so it lands in position 0. Day 8 gives 1 with remainder 1, so it lands in position 1. Day 0
     * matches no week. The break stops at the first template past this week, so a lower day placed
     * later in the list is never reached.
     */
    private List<WorkoutTemplate> getWorkoutTemplateListForWeek(int position) {
        List<WorkoutTemplate> subList = new ArrayList<>();
        int posOfTemplate = INDEX_OF_FIRST_WEEK + position;
        if(workoutTemplateList != null && workoutTemplateList.size() > 0) {
            for(int i=0; i<workoutTemplateList.size(); i++) {
                int suggestedDay = workoutTemplateList.get(i).getSuggestedDay();
                int isEndDay = suggestedDay % DAYS_IN_A_WEEK;
                int weekNum = suggestedDay / DAYS_IN_A_WEEK;
                if((isEndDay > 0 && weekNum == position)
                        || (isEndDay == 0 && weekNum == posOfTemplate)) {
                    subList.add(workoutTemplateList.get(i));
                } else if(weekNum > position) {
                    break;
                }
            }
        }
        return subList;
    }

    /**
     * Week numbers here are 1-based. Without an event, only week 1 is flagged, and only while
     * nothing is completed. With an event, its suggested start week is flagged regardless of
     * completions, though the week adapter still hides the start label once any workout is
     * complete.
     */
    private boolean shouldMarkSuggestedDay(int weekNum) {
        if((bean == null && weekNum == INDEX_OF_FIRST_WEEK) && (completedWorkoutMap == null
                || completedWorkoutMap.isEmpty())) {
            return true;
        }
        if(bean != null && weekNum == bean.getSuggestedStartWeek()) {
            return true;
        }
        return false;
    }

    public void setUpdatedCompletedWorkoutMap(HashMap<Integer, Integer> completedWorkoutMap) {
        this.completedWorkoutMap = completedWorkoutMap;
        // Rebinding rebuilds each row's nested adapter, so both the done styling and the
        // next-workout indicator pick up the new map.
        this.notifyDataSetChanged();
    }

    /**
     * Sets both eventCal and bean. resetCal repeats the same fallback to the current time, so
     * every row starts from the same kind of anchor.
     */
    private void getCalendarForScheduledRoutine(int routineId) {

        DBObject scheduledSingleton = RoutineGroupItem
                .getRoutineGroupForRoutine(routineId);
        eventCal = Calendar.getInstance();

        if(scheduledSingleton != null) {
            bean = fetchEventWithGroupId(scheduledSingleton.id);

            if(bean != null) {
                eventCal.setTime(bean.getIdealDate());
            }
        }
    }

    /**
     * Parses the stored event details on each call and returns the first event whose routine group
     * id matches. Returns null when the parse gives no list or nothing matches.
     */
    private EventDetailBean fetchEventWithGroupId(int id) {
        JSONArray jsonArray = UserPreferences.getStoredEventDetailsJSONArray();
        List<EventDetailBean> eventList = new EventDetailParser().parseJSONArray(jsonArray);
        if (eventList != null) {
            for (EventDetailBean bean : eventList) {
                if(bean.getRoutineGroupId() == id) {
                    return bean;
                }
            }
        }

        return null;
    }

    /**
     * Mutates the shared eventCal, so resetCal must run before returning or the next bind starts
     * from a shifted date. Week fields follow the default locale. The end is six days after the
     * start Monday, giving Monday to Sunday.
     */
    private String getDateRangeTextForPos(int position) {
        SimpleDateFormat streak_dateformat = new SimpleDateFormat("MMM dd");

        // Position 0 stays in the anchor's own week; position 2 moves two weeks on before snapping
        // to that week's Monday.
        eventCal.add(Calendar.WEEK_OF_YEAR, position);
        eventCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        String startDate = streak_dateformat.format(eventCal.getTime());

        moveCalToNextWeek();
        String endDate = streak_dateformat.format(eventCal.getTime());

        resetCal();
        return String.format("%s - %s", startDate, endDate);
    }

    /**
     * Rebuilds the anchor the same way as getCalendarForScheduledRoutine. The current time is read
     * again, so without an event the anchor follows the clock at each bind.
     */
    private void resetCal() {
        eventCal = Calendar.getInstance();

        if(bean != null) {
            eventCal.setTime(bean.getIdealDate());
        }
    }

    private void moveCalToNextWeek() {
        eventCal.add(Calendar.DAY_OF_MONTH, 6);
        eventCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    }


    /**
     * Holds a row's title, date range and the nested list that receives a new week adapter on each
     * bind.
     */
    public static class WorkoutRoutinePreviewViewHolder extends RecyclerView.ViewHolder {
        private final TextView scheduledDateTV;
        private final TextView titleTV;
        private final RecyclerView rvSubItem;

        public WorkoutRoutinePreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.title);
            scheduledDateTV = itemView.findViewById(R.id.schedule_date);
            rvSubItem = itemView.findViewById(R.id.rv_sub_item);
        }
    }
}
