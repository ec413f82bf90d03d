/*
 * Shows a routine group's description and lets the user attach a race event to it, then says
 * whether they are early or late to start training for that date. The event comes either from
 * stored preferences, read by checkScheduledEventForRoutineGroupId during init, or from the event
 * bottom sheet through onDateSetListener. Both paths set currentEventDetailBean, refresh the event
 * text and call setupCardUI. setupCardUI moves back from the event date by the plan's preparation
 * days to get an ideal start date, then shows the early card, the late card or neither. The list
 * of scheduled events covers all groups and is written back to preferences on pause and on
 * progress reset. For the group whose id equals
 * BOSTON_MARATHON_QUALIFYING_PROGRAM_ROUTINE_GROUP_ID, the routine comes from a qualifying-time
 * picker, and event selection and start are blocked until a time is picked.
 */
package com.evsatec.galloway.fragments;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.RoutineDescriptionFragment;
import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;
import com.evsatec.galloway.ScheduleCalenderEvents;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.bottomsheets.EventDetailBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.PacePicker;
import com.evsatec.galloway.parsers.EventDetailParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class GW_RoutineDescriptionFragment extends RoutineDescriptionFragment {

    private static final String TAG = GW_RoutineDescriptionFragment.class.getSimpleName();
    private static final int BOSTON_MARATHON_QUALIFYING_PROGRAM_ROUTINE_GROUP_ID = 43;

    private TextView cardTitle;
    /**
     * Routine chosen through the qualifying-time picker; it stays -1 until a pick, and any value
     * at or below zero counts as no pick in isQualifyingTimeSelectedForBostonMarathon.
     */
    private int routineId = -1;
    private TextView qualifyTimeTV;
    private ViewGroup cardView;
    private TextView cardDesc, eventDateTV, reminderDateTV;
    private ViewGroup reminderCard;
    /**
     * Holds events for every routine group, not just this one, and the whole list is what onPause
     * and onResetProgressBtnClicked write back.
     */
    private List<EventDetailBean> scheduledEventsList;
    private TextView reminderBtn;
    /**
     * Event for this fragment's routine group, or null when none is stored or chosen; the
     * reminder, reset and card code read its ids and dates.
     */
    private EventDetailBean currentEventDetailBean;

    private final View.OnClickListener onClickListener = (view) -> {
        final int id = view.getId();

        if (id == R.id.select_event_date) {
            // Outside the qualifying program the sheet opens directly; inside it, the check shows
            // a toast and keeps the sheet closed until a time is picked.
            if (!isBostonMarathonQualifyingProgram() || isQualifyingTimeSelectedForBostonMarathon())
                openEventDetailsBottomSheet();
        } else if (id == R.id.close_btn) {
            hideCardUI();
        } else if (id == R.id.reminder) {
            showReminderFragment();
        } else if (id == R.id.select_qualify_time) {
            openQualifyingTimeGoalBottomSheet();
        } else if (id == R.id.routine_name_text_view) {
            activity.onBackPressed();
        }
    };

    private final OnItemSelectedListener onTimeSetListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // position indexes both parallel arrays below, which have 16 entries each, so the
            // shown label and its routine id stay paired.
            routineId = routineIdsAssociatedWithQualifyingTime[position];
            qualifyTimeTV.setText(qualifyingTimeArrayForBostonMarathon[position]);
        }
    };

    private void addEventToList() {
        if (scheduledEventsList == null) {
            scheduledEventsList = new ArrayList<>();
        }

        // Matching relies on EventDetailBean's equals. An existing entry is replaced in place and
        // keeps the routine fields it already carries, while a new one gets its routine id, banner
        // image and group id before it is added.
        if (scheduledEventsList.contains(currentEventDetailBean)) {
            int index = scheduledEventsList.indexOf(currentEventDetailBean);
            scheduledEventsList.set(index, currentEventDetailBean);
        } else {
            currentEventDetailBean.setRoutineId(getRoutineIdFromSelectedRoutineGroup());
            currentEventDetailBean.setRoutineImage(getRoutineGroup().getBannerImage());
            currentEventDetailBean.setRoutineGroupId(getRoutineGroup().getId());
            scheduledEventsList.add(currentEventDetailBean);
        }
    }

    private void checkScheduledEventForRoutineGroupId() {
        scheduledEventsList = getEventDetailsList();

        if (scheduledEventsList != null && scheduledEventsList.size() > 0) {
            // Every entry with a matching group id becomes current and redraws the card, so if
            // several match, the last one in list order wins.
            for (EventDetailBean eventDetailBean : scheduledEventsList) {
                if (eventDetailBean.getRoutineGroupId() == getRoutineGroup().getId()) {
                    currentEventDetailBean = eventDetailBean;

                    updateEventDateUI();

                    final Calendar eventCalendarDate = Calendar.getInstance();
                    eventCalendarDate.setTime(currentEventDetailBean.getEventDate());
                    setupCardUI(eventCalendarDate);
                }
            }
        }
    }

    /**
     * Takes the absolute gap between the two instants, truncated to whole days, so argument order
     * does not matter and the sign is lost; for example, 36 hours apart gives 1. setupCardUI
     * restores the sign itself.
     */
    public static long daysBetween(Calendar calendar_future, Calendar calendar_present) {
        long diff = Math.abs(calendar_present.getTimeInMillis() - calendar_future.getTimeInMillis());
        long daysDiff = TimeUnit.MILLISECONDS.toDays(diff);
        return daysDiff;
    }

    private List<EventDetailBean> getEventDetailsList() {
        JSONArray jObjectList = UserPreferences.getStoredEventDetailsJSONArray();
        return new EventDetailParser().parseJSONArray(jObjectList);
    }

    private String getFormattedDate(int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based here, and fields that are not set keep the current time
        // of day.
        calendar.set(year, month, day);
        return getFormattedDate(calendar.getTime());
    }

    private String getFormattedDate(Date date) {
        // Uses the default-locale date style, so the text follows the device locale.
        DateFormat df = DateFormat.getDateInstance();
        return df.format(date);
    }

    private String getFormattedTime(Date date) {
        // Twelve-hour clock with an AM/PM marker in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return sdf.format(date);
    }

    private int getRaceDayFromWorkoutTemplate() {
        final int routineId = getRoutineIdFromSelectedRoutineGroup();
        Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, routineId);
        if (routine != null) {
            List<WorkoutTemplate> workoutTemplateList = routine.getOrderedWorkoutTemplates();
            // Scans from the last template backwards, so the match nearest the end of the plan is
            // used, and the description compare ignores case. If the routine is missing or no
            // template matches, this throws, which also aborts setupCardUI.
            for (int i = workoutTemplateList.size() - 1; i >= 0; --i) {
                WorkoutTemplate workoutTemplate = workoutTemplateList.get(i);
                if (workoutTemplate != null && !TextUtils.isEmpty(workoutTemplate.desc)) {
                    if (workoutTemplate.desc.equalsIgnoreCase("RACE DAY!"))
                        return workoutTemplate.getSuggestedDay();
                }
            }
        }

        throw new RuntimeException("No race day found! for routineID: " + routineId);
    }

    private int getSuggestedStartWeek(int prepDaysRequiredForRace) {
        // Rounds days up to whole weeks: 15 days is 2 weeks and 1 day, so 3; 14 gives exactly 2; 0
        // gives 0.
        int suggestedStartWeek = prepDaysRequiredForRace / 7;
        int remainingDays = prepDaysRequiredForRace % 7;
        if (remainingDays != 0) {
            ++suggestedStartWeek;
        }

        return suggestedStartWeek;
    }

    private void hideCardUI() {
        cardView.setVisibility(View.GONE);
    }

    private boolean isBostonMarathonQualifyingProgram() {
        RoutineGroup routineGroup = getRoutineGroup();
        if (routineGroup != null) {
            return routineGroup.getId() == BOSTON_MARATHON_QUALIFYING_PROGRAM_ROUTINE_GROUP_ID;
        }

        return false;
    }

    /**
     * Returns true for any other program. It returns false only for the qualifying program with no
     * routine picked, and it shows the toast itself, so callers only need to return.
     */
    private boolean isQualifyingTimeSelectedForBostonMarathon() {
        boolean retVal = true;

        if (isBostonMarathonQualifyingProgram()) {
            if (routineId <= 0) {
                retVal = false;
            }
        }

        if (!retVal) {
            Toast.makeText(activity, "Please select a qualifying time first", Toast.LENGTH_SHORT).show();
        }

        return retVal;
    }

    public static GW_RoutineDescriptionFragment newInstance(RoutineGroup routineGroup) {
        // A null group yields null instead of a fragment, so callers must check.
        if (routineGroup == null)
            return null;

        GW_RoutineDescriptionFragment galloway_routineDescriptionFragment = new GW_RoutineDescriptionFragment();
        galloway_routineDescriptionFragment.setRoutineGroup(routineGroup);
        return galloway_routineDescriptionFragment;
    }

    private void openEventDetailsBottomSheet() {
        EventDetailBottomDialogFrag.newInstance(currentEventDetailBean, onDateSetListener)
                .show(getChildFragmentManager(), null);
    }

    private void openQualifyingTimeGoalBottomSheet() {
        PacePicker.newInstance(PacePicker.PICKER_TYPE.QUALIFYING_TIME_PICKER,
                Arrays.asList(qualifyingTimeArrayForBostonMarathon), 0, onTimeSetListener)
                .show(getChildFragmentManager(), null);
    }

    private void resetCardUI() {
        // Clears the reminder and event text and hides the timing card, as if no event had been
        // chosen.
        reminderCard.setVisibility(View.GONE);
        eventDateTV.setText(null);
        hideCardUI();
    }

    private void setupCardForUserIsEarly(String currentEventDate) {
        cardView.setVisibility(View.VISIBLE);
        // The description embeds the ideal start date, and the styled range runs from a fixed
        // offset to the first period, so it depends on how the resource text is laid out.
        SpannableString desc = new SpannableString(getString(R.string.you_are_early_desc, currentEventDate));
        // style the text from offset 39 up to the first period
        UtillFunctions.getStyledDescription(desc, 39,
                desc.toString().indexOf("."), true, false, -1);
        cardDesc.setText(desc);
        cardTitle.setText(getString(R.string.no_need_to_start_yet));
        reminderBtn.setVisibility(View.VISIBLE);
    }

    private void setupCardForUserIsLate(int suggestedStartWeek) {
        cardView.setVisibility(View.VISIBLE);
        // The suggested week fills both placeholders. The two styled ranges run from the first
        // "Week" to the first comma and from the last "Week" to the end, so they rely on the
        // resource text containing those markers.
        String preFormattedString = getString(R.string.short_time_desc, suggestedStartWeek, suggestedStartWeek);
        SpannableString desc = new SpannableString(preFormattedString);
        UtillFunctions.getStyledDescription(desc, preFormattedString.indexOf("Week"),
                preFormattedString.indexOf(","), true, false, -1);
        UtillFunctions.getStyledDescription(desc, preFormattedString.lastIndexOf("Week"),
                preFormattedString.length(), true, false, -1);

        cardDesc.setText(desc);
        cardTitle.setText(getString(R.string.short_time_title));
        reminderBtn.setVisibility(View.GONE);
    }

    private void setupCardUI(Calendar currentSelectedEventDate) {
        final Calendar todays_date = Calendar.getInstance();
        // If the routine cannot be found, the card is left as it was and the bean gets no ideal
        // date or start week.
        final Routine routine = DBSearchUtils.GetObjectWithID(Routine.class, getRoutineIdFromSelectedRoutineGroup());
        if (routine == null) {
            return;
        }
        final WorkoutTemplate workoutTemplate = routine.getOrderedWorkoutTemplates().get(0);
        // The preparation span is the race-day template's suggested day minus that of the first
        // ordered template; for example, 84 minus 1 gives 83 days. A negative span skips all card
        // updates.
        final int prepDaysRequiredForRace = getRaceDayFromWorkoutTemplate() - workoutTemplate.getSuggestedDay();

        if (prepDaysRequiredForRace > -1) {
           final Calendar idealDate = Calendar.getInstance();
            idealDate.setTime(currentSelectedEventDate.getTime());
            // The ideal start date is the event date moved back by the span, so an event with 83
            // preparation days gives a date 83 days earlier.
            idealDate.add(Calendar.DATE, -prepDaysRequiredForRace);

            int daysToEventDate = (int) daysBetween(idealDate, todays_date);
            // daysBetween is unsigned, so the sign is restored here: positive when the ideal date
            // is still ahead, negative when it has passed. For example, 10 days ahead gives 10, 10
            // days past gives -10, and under one day either way gives 0.
            if (idealDate.compareTo(todays_date) < 0) {
                daysToEventDate = -daysToEventDate;
            }

            // Weeks from the magnitude, rounded up, so 10 days gives 2. Both values go onto the
            // bean, and the ideal date is what the reminder screen later receives.
            int suggestedStartWeek = getSuggestedStartWeek(Math.abs(daysToEventDate));

            currentEventDetailBean.setIdealDate(idealDate.getTime());
            currentEventDetailBean.setSuggestedStartWeek(suggestedStartWeek);

            // Zero hides the card, a positive value shows the early card with the ideal date, and
            // a negative value shows the late card.
            if (daysToEventDate == 0) {
                hideCardUI();
            } else if (daysToEventDate > 0) {
                setupCardForUserIsEarly(getFormattedDate(idealDate.getTime()));
            } else if (daysToEventDate < 0) {
                setupCardForUserIsLate(suggestedStartWeek);
            }
        }
    }

    private void showReminderFragment() {
        // Replaces the tab container content and adds it to the back stack, so Back returns here.
        // The reminder button is shown only by the early card, after setupCardUI has set the ideal
        // date passed here.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_container,
                ReminderFrag.newInstance(currentEventDetailBean.getEventName(), currentEventDetailBean.getIdealDate(),
                        reminderSetListener), null)
                .addToBackStack(ReminderFrag.class.getSimpleName())
                .commit();
    }

    private void updateEventDateUI() {
        // Fills the event name, date and 12-hour time into the resource format, then sets the
        // accent color and bold type.
        eventDateTV.setText(String.format(getString(R.string.event_details_format),
                currentEventDetailBean.getEventName(),
                getFormattedDate(currentEventDetailBean.getEventDate()),
                getFormattedTime(currentEventDetailBean.getEventDate())));
        eventDateTV.setTextColor(getResources().getColor(R.color.colorAccent));
        eventDateTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Called back by the reminder screen with its chosen date and the ids of the calendar event
     * and reminder. The date fills the reminder card and the ids go onto the bean, the same object
     * held in scheduledEventsList, so they are saved on pause. init later reads the calendar id,
     * and onResetProgressBtnClicked uses both ids to remove the events.
     */
    private final ReminderFrag.OnReminderSetListener reminderSetListener = (year, month, date, calendarEventId, reminderEventId) -> {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, date);

        final String formattedDate = getFormattedDate(year, month, date);
        reminderCard.setVisibility(View.VISIBLE);
        reminderDateTV.setText(formattedDate);
        currentEventDetailBean.setCalendarEventId(calendarEventId);
        currentEventDetailBean.setReminderEventId(reminderEventId);
    };

    private final EventDetailBottomDialogFrag.OnDateSetListener onDateSetListener = (eventDetailBean) -> {
        // The bean from the sheet becomes current, and a blank name falls back to the routine
        // group name before the bean is added to or replaced in the list; then the event text and
        // timing card are refreshed.
        currentEventDetailBean = eventDetailBean;

        if (TextUtils.isEmpty(currentEventDetailBean.getEventName())) {
            currentEventDetailBean.setEventName(getRoutineGroup().getName());
        }
        addEventToList();

        updateEventDateUI();

        final Calendar eventCalendarDate = Calendar.getInstance();
        eventCalendarDate.setTime(currentEventDetailBean.getEventDate());
        setupCardUI(eventCalendarDate);
    };

    /**
     * Labels shown in the qualifying-time picker; each index pairs with the routine id at the same
     * index in the next array.
     */
    private final String[] qualifyingTimeArrayForBostonMarathon = {"3:05", "3:10", "3:15", "3:25", "3:30", "3:35",
            "3:40", "3:45", "3:55", "4:00", "4:10", "4:25", "4:40", "4:55", "5:10", "5:25"};
    private final int[] routineIdsAssociatedWithQualifyingTime = {2170, 2171, 2172, 2263, 2175, 2176, 2177, 2178, 2179,
    2180, 2181, 2182, 2183, 2184, 2185, 2187};

    @Override
    protected int getRoutineIdFromSelectedRoutineGroup() {
        // For the qualifying program the routine comes from the picker rather than the group, so
        // the race-day lookup, the card and newly added events use the picked routine, or -1
        // before a pick.
        return isBostonMarathonQualifyingProgram() ? routineId : super.getRoutineIdFromSelectedRoutineGroup();
    }

    @Override
    protected void init(View view) {
        super.init(view);

        ViewGroup qualifyingTimeGoalCard = view.findViewById(R.id.qualifying_time_goal_card);
        ImageView closeUpArrow = view.findViewById(R.id.close_btn);
        cardTitle = view.findViewById(R.id.title);
        cardView = view.findViewById(R.id.card);
        cardDesc = view.findViewById(R.id.desc);
        reminderBtn = view.findViewById(R.id.reminder);
        reminderCard = view.findViewById(R.id.reminder_card);
        reminderDateTV = view.findViewById(R.id.reminder_date);
        qualifyTimeTV = view.findViewById(R.id.select_qualify_time);
        eventDateTV = view.findViewById(R.id.select_event_date);

        eventDateTV.setOnClickListener(onClickListener);
        reminderBtn.setOnClickListener(onClickListener);
        qualifyTimeTV.setOnClickListener(onClickListener);
        closeUpArrow.setOnClickListener(onClickListener);
        routineNameTextView.setOnClickListener(onClickListener);

        // Loading the stored event must come before the reminder lookup, since that call sets
        // currentEventDetailBean. A positive calendar event id came from an earlier reminder; its
        // start time is queried from the calendar and shown.
        checkScheduledEventForRoutineGroupId();
        if (currentEventDetailBean != null) {
            final long calId = currentEventDetailBean.getCalendarEventId();
            if (calId > 0) {
                long startTime = ScheduleCalenderEvents.queryForEvent(activity, calId);
                reminderCard.setVisibility(View.VISIBLE);
                reminderDateTV.setText(getFormattedDate(new Date(startTime)));
            }
        }

        // The picker card is made visible only for the qualifying program; otherwise it keeps its
        // layout visibility.
        if (isBostonMarathonQualifyingProgram()) {
            qualifyingTimeGoalCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the whole event list back on every pause, so changes made through the sheets and
        // the reminder persist.
        EventDetailParser.saveEventsToPrefs(scheduledEventsList);
    }

    @Override
    protected void onResetProgressBtnClicked() {
        super.onResetProgressBtnClicked();
        // The bean is removed and the list saved before the calendar entries are deleted with the
        // bean's ids, so the bean is cleared only afterwards. If no list was loaded, nothing is
        // removed.
        if (currentEventDetailBean != null) {
            if (scheduledEventsList != null) {
                scheduledEventsList.remove(currentEventDetailBean);
                EventDetailParser.saveEventsToPrefs(scheduledEventsList);

                ScheduleCalenderEvents.removeEvent(activity, this.currentEventDetailBean.getCalendarEventId(), this.currentEventDetailBean.getReminderEventId());
                currentEventDetailBean = null;

                resetCardUI();
            }
        }
    }

    @Override
    protected void onStartButtonClicked() {
        // For the qualifying program without a picked time, the check shows its toast and the
        // start is skipped.
        if (!isQualifyingTimeSelectedForBostonMarathon()) return;
        super.onStartButtonClicked();
    }
}
