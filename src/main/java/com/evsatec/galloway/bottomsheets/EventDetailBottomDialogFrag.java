/*
 * Edits an event's name, date and time in a fully expanded bottom sheet and returns an
 * EventDetailBean to the listener on save. newInstance stores an optional existing bean, and
 * onViewCreated binds the views and prefills them from that bean. The save handler copies the
 * picker values into fields, builds a Date from them, and writes it and the name back into the
 * bean.
 */
package com.evsatec.galloway.bottomsheets;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.EventDetailBean;

import java.util.Calendar;
import java.util.Date;

public class EventDetailBottomDialogFrag extends BaseBottomDialogFrag {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextInputEditText eventNameET;

    private OnDateSetListener onDateSetListener;

    /**
     * Written only by the save handler just before getDate reads them; month is zero-based, as
     * DatePicker reports it.
     */
    private int year, month, day, hour, minute;
    private EventDetailBean eventDetailBean;

    /**
     * set changes only the listed fields, so seconds and milliseconds keep the values of the
     * moment this runs.
     */
    private Date getDate(){
        Calendar calendar = Calendar.getInstance();

        calendar.set(year, month, day, hour, minute);

        return calendar.getTime();
    }

    /**
     * startDate is an EventDetailBean; when non-null, it is prefilled into the views and later
     * updated in place.
     */
    public static EventDetailBottomDialogFrag newInstance(@Nullable EventDetailBean startDate, OnDateSetListener onDateSetListener) {
        EventDetailBottomDialogFrag eventDetailBottomDialogFrag = new EventDetailBottomDialogFrag();
        eventDetailBottomDialogFrag.onDateSetListener = onDateSetListener;
        eventDetailBottomDialogFrag.eventDetailBean = startDate;
        return eventDetailBottomDialogFrag;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.frag_event_detail_bottom_dialog;
    }

    public interface OnDateSetListener{

        void onDateSet(EventDetailBean date);
    }

    /**
     * Does nothing for a new event, leaving the pickers at their defaults; Calendar.DATE here is
     * the day of month.
     */
    private void setValuesOnEventDetailsBottomSheet() {
        if(eventDetailBean != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(eventDetailBean.getEventDate());

            eventNameET.setText(eventDetailBean.getEventName());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        eventNameET = view.findViewById(com.evsatec.galloway.R.id.event_name);
        datePicker = view.findViewById(com.evsatec.galloway.R.id.datePicker);
        timePicker = view.findViewById(R.id.time_picker);

        Button save = view.findViewById(com.evsatec.galloway.R.id.save);
        // The view's parent must carry a BottomSheetBehavior. A peek height equal to the full
        // screen height, together with STATE_EXPANDED, opens the sheet completely instead of part
        // way.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        
        setValuesOnEventDetailsBottomSheet();

        save.setOnClickListener(v -> {

            year = datePicker.getYear();
            month = datePicker.getMonth();
            day = datePicker.getDayOfMonth();
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();

            // A new bean is created only for a new event. An existing one is changed in place, so
            // the caller's reference also sees the new date and name.
            if(eventDetailBean == null){
                eventDetailBean = new EventDetailBean();
            }

            eventDetailBean.setEventDate(getDate());
            eventDetailBean.setEventName(eventNameET.getText() == null ? null : eventNameET.getText().toString());

            if(onDateSetListener != null){
                onDateSetListener.onDateSet(eventDetailBean);
            }

            dismiss();
        });

    }
}
