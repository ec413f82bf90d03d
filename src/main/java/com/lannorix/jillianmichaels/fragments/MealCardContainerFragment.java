/*
 * Hosts the meal-entry cards as child fragments in two containers and rebuilds them on every
 * resume. Each rebuild removes the existing children of both containers and clears their views. It
 * then adds one child per MealCellInfoBean in list order, sending the cell named "Extra" to its
 * own container and every other cell to the meal list.
 */
package com.lannorix.jillianmichaels.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.LogSomeThingElseMealEntryFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MealEntryCardViewFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealCellInfoBean;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

public class MealCardContainerFragment extends CardBaseFragment {

    /**
     * The list starts empty, so a fragment made with the no-argument constructor only clears its
     * containers on resume.
     */
    private List<CardInfoBean> mealEntryCards = new ArrayList<>();

    public MealCardContainerFragment() {
    }

    public MealCardContainerFragment(List<CardInfoBean> mealEntryCards) {
        this.mealEntryCards = mealEntryCards;
    }

    private void addMealCards() {
        LinearLayout mealCardList = getView().findViewById(R.id.meal_card_list);
        LinearLayout extraMealCard = getView().findViewById(R.id.view_log_something_else);

        // Earlier children are removed first so that repeated resumes do not stack duplicate
        // cards.
        FragmentTransaction clearTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child.getId() == R.id.meal_card_list || child.getId() == R.id.view_log_something_else) {
                clearTransaction.remove(child);
            }
        }
        clearTransaction.commit();
        // The removal transaction is committed asynchronously, so the container views are also
        // cleared directly.
        extraMealCard.removeAllViews();
        mealCardList.removeAllViews();

        for (CardInfoBean cardInfoBean : mealEntryCards) {
            // Entries of any other type are skipped.
            if (cardInfoBean instanceof MealCellInfoBean) {
                String cellLabel = ((MealCellInfoBean) cardInfoBean).getName();
                MealEntryCardViewFragment mealCardFragment;
                int viewId;

                // The "Extra" cell goes into its own container
                if (!TextUtils.isEmpty(cellLabel) && cellLabel.equalsIgnoreCase("Extra")) {
                    viewId = R.id.view_log_something_else;
                    mealCardFragment = new LogSomeThingElseMealEntryFragment(cardInfoBean);
                } else {
                    viewId = R.id.meal_card_list;
                    mealCardFragment = MealEntryCardViewFragment.getInstance(cardInfoBean);
                }

                if (mealCardFragment != null && viewId > 0) {
                    // Each card gets its own transaction, committed after the clear transaction,
                    // so the cards are added in list order.
                    getChildFragmentManager().beginTransaction()
                            .add(viewId, mealCardFragment)
                            .commit();
                }
            }
        }
    }

    @Override
    public long getCardPositionInTheList() {
        return 10000;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meal_card_container, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        addMealCards();
    }
}
