/*
 * Runs the My Plan tab as a MyDayFragment that builds its own card types, badge cards and tips.
 * Stored event details are read as a JSON array from UserPreferences and parsed, and past events
 * are dropped. If any events remain, a featured-events card goes first in the list. initToolBar
 * installs a custom action-bar view with a greeting and a mood status line. Tapping the status
 * replaces the tab content with MoodFrag on the back stack, and initStatusTextView maps the stored
 * mood ordinal to an icon and label.
 */
package com.evsatec.galloway.fragments;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.fragments.MyDayFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.TipCardViewFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.EventDetailBean;
import com.evsatec.galloway.parsers.EventDetailParser;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class GW_MyPlanFrag extends MyDayFragment {

    private TextView statusTV;
    private View customToolBarView;

    /**
     * Only the status view's id is handled; clicks from any other view fall through and do
     * nothing.
     */
    private final View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.status:
                openMoodFrag();
                break;
        }
    };

    /**
     * Returns null for null or empty input. Otherwise it changes and returns the same list,
     * without past events. It compares against the current instant, not the day: an event earlier
     * today is removed, while one dated exactly now stays, since before() is false.
     */
    private List<EventDetailBean> filterFutureFeaturedEvents(@Nullable List<EventDetailBean> eventDetailBeanList) {
        Date today = new Date();

        if(eventDetailBeanList == null || eventDetailBeanList.isEmpty()) {
            return null;
        }

        // Walk backwards so removals don't skip the following element
        for(int i=eventDetailBeanList.size()-1; i>=0; i--) {
            EventDetailBean eventDetailBean = eventDetailBeanList.get(i);

            if(eventDetailBean.getEventDate().before(today)) {
                eventDetailBeanList.remove(i);
            }
        }

        return eventDetailBeanList;
    }

    private List<EventDetailBean> getEventDetailsList() {
        JSONArray eventDetailJArray = UserPreferences.getStoredEventDetailsJSONArray();
        // No stored array gives a null list, which the filter passes straight back as null.
        @Nullable List<EventDetailBean> eventDetailBeanList  = eventDetailJArray != null ? new EventDetailParser().parseJSONArray(eventDetailJArray) : null;
        eventDetailBeanList = filterFutureFeaturedEvents(eventDetailBeanList);
        return eventDetailBeanList;
    }

    @Override
    protected void cardSorting(List<CardBaseFragment> cardBaseFragmentList) {
        // The base sorting runs first, so inserting at index 0 afterwards puts the featured-events
        // card ahead of every sorted card.
        super.cardSorting(cardBaseFragmentList);

        List<EventDetailBean> eventDetailBeanList = getEventDetailsList();

        if(eventDetailBeanList != null && !eventDetailBeanList.isEmpty()) {
            FeaturedEventsFrag featuredEventsFrag = new FeaturedEventsFrag(eventDetailBeanList);
            cardBaseFragmentList.add(0,featuredEventsFrag);
        }
    }

    @Override
    protected CardBaseFragment getBadgeFragment(CardInfoBean cardInfo) {
        return GW_MyDayBadgeCardViewFrag.getInstance(cardInfo);
    }

    @Override
    protected CardBaseFragment getTipFragment(CardInfoBean cardInfo) {
        // The tip card goes straight into this fragment's fragment_container_view, as a child that
        // the next response's card removal replaces. This method returns no card for the list. A
        // covered or replaced tab has no such view; it asks again when it shows.
        if (isAdded())
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container_view, TipCardViewFragment.getInstance(cardInfo)).commitAllowingStateLoss();
        return null;
    }

    @Override
    protected CardBaseFragment inflateCardForType(CardInfoBean cardInfo) {
        // Any cell type besides these three falls through and returns null.
        switch (cardInfo.getCellType()) {
            case CURRENT_PROGRESS:
                return ProgressInfoFrag.getInstance(cardInfo);

            case WEATHER_CARD:
                return new WeatherCardViewFrag(cardInfo);

            case MAGIC_MILE:
                return MagicMileBoxFrag.getInstance(cardInfo);

        }
        return null;
    }

    @Override
    protected void initToolBar() {
        // Does nothing when activity is null. The custom view is inflated only once and then
        // reused on later calls.
        if(activity != null) {
            if(customToolBarView == null) {
                // It is inflated with no parent, so it has no layout params until setCustomView
                // below gives it MATCH_PARENT in both directions.
                customToolBarView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_gw_my_plan,null);
            }
            ActionBar actionBar = activity.getSupportActionBar();
            if(customToolBarView!=null && actionBar != null) {
                // The view returned for the activity's own toolbar title is hidden, so only the
                // custom view shows.
                activity.setToolBarTitle("").setVisibility(View.GONE);
                actionBar.show();
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setCustomView(customToolBarView, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
                statusTV = customToolBarView.findViewById(R.id.status);
                statusTV.setOnClickListener(onClickListener);
                initStatusTextView();

                TextView userNameTV = customToolBarView.findViewById(R.id.user_name);
                String firstName = UserPreferences.getFirstName();
                // A stored name equal to the text "null", in any case, counts as missing; the
                // greeting then reads "Hello, ".
                firstName = firstName != null && !firstName.equalsIgnoreCase("null") ? firstName : "";
                userNameTV.setText(String.format("Hello, %s",firstName));
            }
        }
    }

    private void initStatusTextView() {
        if(statusTV == null) return;

        // The 18dp icon size becomes pixels by density; for example, density 2.75 gives 49.5,
        // which rounds to 50 px for each side.
        float dp = getResources().getDisplayMetrics().density;
        float dimen = 18.0f;
        int d_width = Math.round(dimen * dp);
        int d_height = Math.round(dimen * dp);

        Drawable icon = null;
        String text = null;

        // Each of the four mood ordinals picks its emoji and label. -1 picks a question icon and
        // the mood prompt title, shown in grey and without the "Feeling" prefix.
        int type = UserPreferences.getMoodType();

        if (type == MoodFrag.MOOD_TYPE.HAPPY.ordinal()) {
            icon = ContextCompat.getDrawable(activity, R.drawable.ic_happy_emoji);
            text = getString(R.string.happy);
        } else if (type == MoodFrag.MOOD_TYPE.SAD.ordinal()) {
            icon = ContextCompat.getDrawable(activity, R.drawable.ic_sad_emoji);
            text = getString(R.string.sad);
        } else if (type == MoodFrag.MOOD_TYPE.NEUTRAL.ordinal()) {
            icon = ContextCompat.getDrawable(activity, R.drawable.ic_neutral_emoji);
            text = getString(R.string.neutral);
        } else if (type == MoodFrag.MOOD_TYPE.TIRED.ordinal()) {
            icon = ContextCompat.getDrawable(activity, R.drawable.ic_tired_emoji);
            text = getString(R.string.tired);
        } else if(type == -1) {
            icon = ContextCompat.getDrawable(activity, R.drawable.ic_question_emoji);
            text = getString(R.string.mood_title);

        }

        if (icon != null && text != null) {
            icon.setBounds(0, 0, d_width, d_height);
            statusTV.setCompoundDrawables(icon, null, null, null);
            statusTV.setTextColor(type == -1 ? ContextCompat.getColor(activity,R.color.greyText) : ContextCompat.getColor(activity,R.color.mood_text_color));
            // For example, the HAPPY ordinal shows "Feeling " followed by the happy string.
            text = type == -1 ? text : String.format("Feeling %s", text);
            statusTV.setText(text);
        } else {
            // Any stored value other than the four ordinals or -1 leaves icon and text null, so it
            // throws here.
            throw new RuntimeException("No resource found for type: " + type);
        }
    }

    private void openMoodFrag() {
        // The transaction goes through the activity's fragment manager, replacing the whole tab
        // content. Adding it to the back stack lets Back return to the plan.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_content_container, new MoodFrag(), null)
                .addToBackStack(null)
                .commit();
    }
}
