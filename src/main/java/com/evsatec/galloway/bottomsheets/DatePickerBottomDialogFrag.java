/*
 * Shows a CalendarView in a bottom sheet and reports the chosen day to an OnDateSetListener when
 * done is pressed. The start date, or today when none is given, seeds both the picker and the
 * year, month and day fields. The change listener overwrites those fields as the user picks, and
 * the done handler reads them. Months follow Calendar's zero-based numbering, which the
 * CalendarView change listener also uses.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;

import java.util.Calendar;
import java.util.Date;

public class DatePickerBottomDialogFrag extends BaseBottomDialogFrag {

    private OnDateSetListener onDateSetListener;
    private Date optionalStartDate;

    /**
     * The date shown: the start date (or today) until the change listener reports a picked day.
     */
    private int year, month, dayOfMonth;

    /**
     * Receives the year, the zero-based month and the day of month of the shown day.
     */
    public interface OnDateSetListener{

        void onDateSet(int year, int month, int dayOfMonth);
    }

    /**
     * The listener can also be supplied later through setOnDateSetListener; it is read only when
     * done is clicked.
     */
    public DatePickerBottomDialogFrag() {
        this((OnDateSetListener) null);
    }

    public DatePickerBottomDialogFrag(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    public DatePickerBottomDialogFrag(Date optionDate, OnDateSetListener onDateSetListener){
        this(onDateSetListener);
        optionalStartDate = optionDate;
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    protected int getLayoutToInflate() {
        return com.evsatec.galloway.R.layout.frag_date_picker_bottom_sheet;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        CalendarView datePicker = view.findViewById(com.evsatec.galloway.R.id.date_picker);

        AppCompatButton done = view.findViewById(com.evsatec.galloway.R.id.done);

        Calendar calendar = Calendar.getInstance();
        // Without a start date the picker keeps its own initial date, and the fields take today's
        // values from the fresh Calendar.
        if(optionalStartDate != null){
            calendar.setTime(optionalStartDate);

            datePicker.setDate(calendar.getTimeInMillis());
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        done.setOnClickListener(v -> {
            if(onDateSetListener != null){
                onDateSetListener.onDateSet(year, month, dayOfMonth);
                dismiss();
            }
        });

        datePicker.setOnDateChangeListener((view1, year, month, dayOfMonth) -> {
            this.year = year;
            this.month = month;
            this.dayOfMonth = dayOfMonth;
        });
    }
}
