/*
 * Shows a list of event beans in a RecyclerView card, building a new adapter on each resume and
 * detaching it on stop after the countdown timers in the visible rows are disposed. The adapter
 * receives this fragment and the shared list; the public methods open an event's detail bottom
 * sheet, remove an event or open a workout preview. Edits from the sheet replace the matching bean
 * in the list, save the whole list through EventDetailParser and refresh that one row.
 */
package com.evsatec.galloway.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayCardBaseFragment;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.FeaturedEventAdapter;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.bottomsheets.EventDetailBottomDialogFrag;
import com.evsatec.galloway.parsers.EventDetailParser;

import java.util.ArrayList;
import java.util.List;

public class FeaturedEventsFrag extends MyDayCardBaseFragment {

    /**
     * The caller's list itself, not a copy, so edits and removals made here change it and are what
     * gets saved.
     */
    private final List<EventDetailBean> beanList;
    private RecyclerView recyclerView;
    private FeaturedEventAdapter adapter;

    public FeaturedEventsFrag() {
        this(new ArrayList<>());
    }

    public FeaturedEventsFrag(List<EventDetailBean> eventList) {
        super();
        this.beanList = eventList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_event_details, container, false);
    }

    @Override
    protected void init(@Nullable Bundle savedInstanceState) {
        View view = getView();
        if (view != null) {
            recyclerView = view.findViewById(R.id.recyclerview);
        }
    }

    @Override
    protected void markTick() {
    }

    @Override
    public void onResume() {
        // A fresh adapter is needed on every resume because onStop detaches the previous one; this
        // relies on init having already found recyclerView.
        adapter = new FeaturedEventAdapter(this, beanList);
        recyclerView.setAdapter(adapter);
        super.onResume();
    }

    @Override
    public void onStop() {
        // Timers are disposed first because detaching the adapter removes the child views, and
        // their holders could then no longer be reached through getChildAt.
        disposeAllCountdownTimers();
        adapter = null;
        recyclerView.setAdapter(null);
        super.onStop();
    }

    private void disposeAllCountdownTimers() {
        // Stop running timers.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            // Only the currently attached children are visited, and each is cast on the assumption
            // that every row uses FeaturedEventViewHolder.
            FeaturedEventAdapter.FeaturedEventViewHolder feHolder = (FeaturedEventAdapter.FeaturedEventViewHolder) recyclerView.getChildViewHolder(childView);
            if (feHolder != null) {
                feHolder.disposeTimer();
            }
        }
    }

    public void openEventDetailsBottomSheet(EventDetailBean bean) {
        // indexOf uses the bean's equals, so the updated bean must equal the listed one for its
        // slot to be found, replaced and refreshed.
        EventDetailBottomDialogFrag dialogFrag = EventDetailBottomDialogFrag.newInstance(bean, updatedBean -> {
            // Update adapter.
            int changedItemIdx = beanList.indexOf(updatedBean);
            beanList.set(changedItemIdx, updatedBean);
            EventDetailParser.saveEventsToPrefs(beanList);
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyItemChanged(changedItemIdx);
            }
        });
        dialogFrag.show(getChildFragmentManager(), null);
    }

    /**
     * Removes the first equal bean and saves the shortened list; the adapter shares this same list
     * object.
     */
    public void removeEvent(EventDetailBean bean) {
        beanList.remove(bean);
        EventDetailParser.saveEventsToPrefs(beanList);
    }


    /**
     * Does nothing unless the host activity is a GenericParentActivity; -1 is passed as the second
     * argument to the preview call.
     */
    public void openWorkoutPreview(int workoutId) {
        if (sActivity instanceof GenericParentActivity) {
            ((GenericParentActivity) sActivity).openWorkoutPreviewActivity( workoutId , -1);
        }
    }
}
