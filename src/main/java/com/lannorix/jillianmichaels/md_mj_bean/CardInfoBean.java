/*
 * Base model for feed cards: it holds the card's type, an event time string, a priority, raw JSON
 * and a wake-time offset, and derives a sort position from them. Subclasses fix the cell type in
 * their constructors through the protected setter. setPositionInTheList must be called after
 * eventTime and wakeTimeOffset are set, since it reads both and stores its result instead of
 * computing it on each get.
 */
package com.lannorix.jillianmichaels.md_mj_bean;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CardInfoBean {

    public enum CellType {
        GREETING,
        MEAL,
        TIP,
        BADGE,
        ROUTINE_END_CARD,
        WORKOUT,
        WORKOUT_SCHEDULE_TASK_CARD,
        SELFIE_ENTRY_TASK_CARD,
        WEIGHT_ENTRY_TASK_CARD,
        FITNESS_TEST_ENTRY_TASK_CARD,
        AMP,
        NYNY_2019_UPSELL,
        INVITE_A_FRIEND,
        EARNED_REWARD,
        YEAR_IN_REVIEW,
        CURRENT_PROGRESS,
        MAGIC_MILE,
        WEATHER_CARD}

    /**
     * Pattern for eventTime: date and time with milliseconds, followed by a general time zone; an
     * eventTime in any other shape fails to parse.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz";
    /**
     * Milliseconds in one hour, 3,600,000, which fits in an int.
     */
    private static final int MILI_SEC_TO_HOUR = 1000*60*60;
    private static final int START_OF_THE_DAY = 7;

    private CellType cellType;
    private String eventTime;
    private long positionInTheList;
    private int priority;
    private String rawJson;
    //Offset from  START_OF_THE_DAY
    private int wakeTimeOffset;

    public CellType getCellType() {
        return cellType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public long getPositionInTheList() {
        return positionInTheList;
    }

    public int getPriority() {
        return priority;
    }

    public String getRawJson() {
        return rawJson;
    }

    public int getWakeTimeOffset() {
        return wakeTimeOffset;
    }

    protected void setCellType(CellType cellType) {
        this.cellType = cellType;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * The position is a count of whole hours: wakeTimeOffset plus 7 when no event time is set,
     * otherwise the hours from local midnight today to the event time.
     */
    public void setPositionInTheList() {
        if (TextUtils.isEmpty(eventTime)) {
            // Example: a wake offset of 2 gives position 9.
            positionInTheList = wakeTimeOffset + START_OF_THE_DAY;
        } else {
            DateFormat df = new SimpleDateFormat(DATE_FORMAT);
            Date eventTimeDate;
            try {
                eventTimeDate = df.parse(eventTime);
            } catch (ParseException e) {
                e.printStackTrace();
                eventTimeDate = null;
            }

            if (eventTimeDate != null) {
                Calendar c = new GregorianCalendar();

                c.setTime(new Date());
                // All fields below the day are cleared so that this is exactly local midnight.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Date startOfTheDay = c.getTime();

                // Integer division truncates toward zero: an event at 09:45 today gives 9, one at
                // 22:00 yesterday gives -2, and one at 08:00 tomorrow gives 32.
                long timeDiff = (eventTimeDate.getTime() - startOfTheDay.getTime()) / MILI_SEC_TO_HOUR;
                positionInTheList = timeDiff;
            } else {
                // A string that fails to parse falls back to hour 7 and ignores wakeTimeOffset.
                positionInTheList = START_OF_THE_DAY;
            }
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setWakeTimeOffset(int wakeTimeOffset) {
        this.wakeTimeOffset = wakeTimeOffset;
    }


}
