/*
 * Shows free run history items through the WorkoutHistoryListAdapter rows. It overrides only the
 * item count and the name and date lookups, and these read freeRunItemList. The base constructor
 * is given a null list.
 */
package com.evsatec.galloway.adapters;

import com.lannorix.jillianmichaels.interfaces.OnItemSelectedListener;
import com.evsatec.galloway.beans.WorkoutHistoryListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FreeRunItemAdapter extends WorkoutHistoryListAdapter {

    private static final int MILLIS_IN_ONE_SEC = 1000;
    private final List<WorkoutHistoryListBean.FreeRunItem> freeRunItemList;
    public FreeRunItemAdapter(List<WorkoutHistoryListBean.FreeRunItem> freeRunItemList, OnItemSelectedListener listener) {
        super(null, listener);
        this.freeRunItemList = freeRunItemList;
    }

    @Override
    public int getItemCount() {
        return freeRunItemList != null ? freeRunItemList.size() : 0;
    }

    @Override
    protected String getRoutineName(int index)
    {
        return freeRunItemList.get(index).getRoutineName();
    }

    @Override
    protected String getFormattedDate(int index)
    {
        // The end time is stored as a decimal string of seconds; for example "12.5" becomes 12500
        // ms. A non-numeric string makes Float.parseFloat throw NumberFormatException.
        long timeInMillis = (long) (Float.parseFloat(freeRunItemList.get(index).getEndedInSeconds()) * MILLIS_IN_ONE_SEC);
        Date date = new Date(timeInMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        return dateFormat.format(date);
    }
}
