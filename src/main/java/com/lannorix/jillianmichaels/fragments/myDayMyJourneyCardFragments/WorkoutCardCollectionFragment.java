/*
 * Holds a vertical list of workout and routine-end card fragments built from a list of
 * CardInfoBean. On every onResume, initWorkoutCards clears the list container and its child
 * fragments, then adds one fragment per WORKOUT or ROUTINE_END_CARD bean in list order. The
 * protected factory methods let subclasses supply different card fragments.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that contains workout card fragments
 */
public class WorkoutCardCollectionFragment extends CardBaseFragment {
    /**
     * Stays empty when the fragment is built with the no-argument constructor, as happens on
     * recreation; no cards are shown then.
     */
    List<CardInfoBean> workoutCards = new ArrayList<>();

    public WorkoutCardCollectionFragment() {
    }

    public WorkoutCardCollectionFragment(List<CardInfoBean> workoutCards) {
        this.workoutCards = workoutCards;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workout_card_collection, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Add all the workout cards
        initWorkoutCards();
    }

    private void initWorkoutCards() {
        MultiCardBaseFragment multiCardFragmentInstance;
        View parentContainer = getView();
        // getView is non-null here only because this runs from onResume, after the view is
        // created.
        LinearLayout listContainer = (LinearLayout) parentContainer.findViewById(R.id.workout_card_list_container);
        listContainer.removeAllViews();
        FragmentTransaction removeTransaction = this.getChildFragmentManager().beginTransaction();
        // Old card fragments are removed in their own transaction before the new ones are added,
        // so repeated resumes do not stack duplicates.
        for (Fragment child : this.getChildFragmentManager().getFragments()) {
            if (child != null && child.getId() == R.id.workout_card_list_container) {
                removeTransaction.remove(child);
            }
        }
        removeTransaction.commitAllowingStateLoss();
        for (CardInfoBean cardInfoBean : workoutCards) {
            multiCardFragmentInstance = null;
            // Beans of any other cell type are skipped.
            if (cardInfoBean.getCellType().equals(CardInfoBean.CellType.WORKOUT)) {
                multiCardFragmentInstance = getWorkoutCardViewFrag(cardInfoBean);
            } else if (cardInfoBean.getCellType().equals(CardInfoBean.CellType.ROUTINE_END_CARD)) {
                multiCardFragmentInstance = getRoutineCardViewFrag(cardInfoBean);
            }
            if (null != multiCardFragmentInstance && !multiCardFragmentInstance.isAdded()) {
                // Multi-card mode depends on the size of the whole list, other cell types
                // included, so two beans of which one is skipped still count as multiple.
                multiCardFragmentInstance.setMultiCards(workoutCards.size() > 1);
                this.getChildFragmentManager().beginTransaction()
                        .add(R.id.workout_card_list_container, multiCardFragmentInstance)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Hook for subclasses; getWorkoutCardViewFrag passes this class to
     * WorkoutCardViewFragment.getInstance.
     */
    protected Class<? extends WorkoutCardViewFragment> getClassName() {
        return WorkoutCardViewFragment.class;
    }

    protected RoutineEndCardViewFragment getRoutineCardViewFrag(CardInfoBean cardInfoBean) {
        return RoutineEndCardViewFragment.getInstance(cardInfoBean);
    }

    protected MultiCardBaseFragment getWorkoutCardViewFrag(CardInfoBean cardInfoBean) {
        return WorkoutCardViewFragment.getInstance(cardInfoBean, getClassName());
    }
}
