/*
 * Fetches the user's available equipment from UserPreferences and passes it to a listener,
 * following the query-executor contract nested in BaseActivity. dbQueryExecution produces the
 * result, onResultFetched receives it, and cancel sets a flag that stops delivery.
 */
package com.lannorix.jillianmichaels.utills;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;

import java.util.List;

public class AvailableEquipmentQueryExecutor implements BaseActivity.DBQueryExecutor {

    private boolean cancelled;
    private OnEquipmentQueryResultFetchedListener onEquipmentQueryResultFetchedListener;

    public AvailableEquipmentQueryExecutor(OnEquipmentQueryResultFetchedListener listener){
        cancelled = false;
        onEquipmentQueryResultFetchedListener = listener;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public Object dbQueryExecution() {
        return UserPreferences.getAvailableEquipment();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onResultFetched(Object o) {
        // A cancel that lands before the result arrives drops the result, so the listener is not
        // called.
        if (cancelled) {
            return;
        }

        // Only a non-empty List is delivered; null, an empty list or any other type is ignored
        // with no callback.
        if(o instanceof List<?> && ((List<?>) o).size() > 0){
            if (onEquipmentQueryResultFetchedListener != null) {
                onEquipmentQueryResultFetchedListener.onEquipmentQueryResultFetch((List<Equipment>)o);
            }
        }
    }

    public interface OnEquipmentQueryResultFetchedListener{
        void onEquipmentQueryResultFetch(List<Equipment> list);
    }
}
