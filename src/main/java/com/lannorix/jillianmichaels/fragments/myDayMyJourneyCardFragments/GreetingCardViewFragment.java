/*
 * Renders the greeting card at the top of My Day. init reads the user name and today's text from a
 * GreetingCellInfoBean and writes them into the two text views. markTick is empty, so this card
 * shows no completion state.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.GreetingCellInfoBean;
import com.evsatec.galloway.R;

public class GreetingCardViewFragment extends MyDayCardBaseFragment {

    private static final String TAG = GreetingCardViewFragment.class.getSimpleName();
    private TextView txtUserName;
    private GreetingCellInfoBean greetingCellInfoBean;
    private TextView txtDate;

    public static GreetingCardViewFragment getInstance(CardInfoBean cardInfoBean) {
        GreetingCardViewFragment cardView = new GreetingCardViewFragment();
        cardView.setCardInfo(cardInfoBean);
        return cardView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_greeting_card_view, container, false);
    }

    @Override
    protected void markTick() {

    }

    @Override
    protected void init(@Nullable Bundle state) {
        // Assumes onCreateView has already run, since getView() is used without a null check.
        View root = getView();
        txtUserName = (TextView) root.findViewById(R.id.txt_hello_and_user_name);
        txtDate = (TextView) root.findViewById(R.id.txt_date);

        // Any other bean type leaves the layout's default texts in place.
        if (cardInfoBean != null && cardInfoBean instanceof GreetingCellInfoBean) {
            greetingCellInfoBean = (GreetingCellInfoBean) cardInfoBean;
            // For a user name "Sam" this shows "Hello, Sam"; a null name is formatted as "Hello,
            // null".
            txtUserName.setText(String.format("Hello, %s",greetingCellInfoBean.getUserName()));
            txtDate.setText(greetingCellInfoBean.getToday());
        }
    }

}
