/*
 * Shows a card with a horizontally scrolling list of badges built from a JSON array string;
 * tapping a badge opens a BadgeDialogFragment for it. The factory puts the string in the
 * arguments, and onViewCreated parses each element with MyDayJsonParser into badgeCellInfoBeanList
 * before attaching the adapter. onResume and onPause add and remove a touch listener so that a
 * drag the list can still scroll is not taken by a scrolling parent. getAdapter,
 * getLayoutToInflate and showEmptyBadgesUI are protected hooks a subclass can override to change
 * the adapter, the layout or the empty state.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.BadgesMyJourneyAdapter;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.md_mj_bean.BadgeCellInfoBean;
import com.lannorix.jillianmichaels.parsers.MyDayJsonParser;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgesCardViewFragment extends CardBaseFragment {

    private static final String TAG = BadgesCardViewFragment.class.getSimpleName();
    /**
     * Protected so subclasses can read the same arguments key.
     */
    protected static final String EXTRA_BADGES_JSON_ARRAY_STRING
            = "extra_badges_json_array_string";
    private RecyclerView horizontalBadgeListView;
    private List<BadgeCellInfoBean> badgeCellInfoBeanList;
    private BadgesMyJourneyAdapter badgesMyJourneyAdapter;

    /**
     * Returns null for a null or empty string, so no card is created without badge data.
     */
    public static BadgesCardViewFragment getInstance(String badgesJsonArrayString){
        BadgesCardViewFragment badgesCardViewFragment = null;
        if(!TextUtils.isEmpty(badgesJsonArrayString)) {
            badgesCardViewFragment = new BadgesCardViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_BADGES_JSON_ARRAY_STRING, badgesJsonArrayString);
            badgesCardViewFragment.setArguments(bundle);
        }
        return badgesCardViewFragment;
    }

    protected BadgesMyJourneyAdapter getAdapter(List<BadgeCellInfoBean> badges){
        return new BadgesMyJourneyAdapter(badges);
    }

    @LayoutRes
    protected int getLayoutToInflate(){
        return R.layout.fragment_badges_card_view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView;
        mView = inflater.inflate(getLayoutToInflate(), container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // horizontalBadgeListView is found in onViewCreated, which runs before onResume, so the
        // field is set here.
        horizontalBadgeListView.addOnItemTouchListener(onItemTouchListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        horizontalBadgeListView.removeOnItemTouchListener(onItemTouchListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        horizontalBadgeListView = view.findViewById(R.id.horizontal_list_adapter_view_badges);
        String badgesArrayString;
        Bundle bundle = getArguments();
        if(bundle != null) {
            badgesArrayString = bundle.getString(EXTRA_BADGES_JSON_ARRAY_STRING);
            if(!TextUtils.isEmpty(badgesArrayString)) {
                try {
                    JSONArray  jsonArray = new JSONArray(badgesArrayString);
                    // An empty array such as "[]" leaves the list null, so no adapter is attached,
                    // and showEmptyBadgesUI is not called on this path; it runs only when the
                    // string itself is empty.
                    if(jsonArray.length() > 0){
                        MyDayJsonParser myDayJsonParser = new MyDayJsonParser();
                        badgeCellInfoBeanList = new ArrayList<>();
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The cast is unchecked, so every element must parse to a
                            // BadgeCellInfoBean; a null parse result is added to the list as null.
                            BadgeCellInfoBean badgeCellInfoBean = (BadgeCellInfoBean)
                                    myDayJsonParser.parseACard(jsonObject);
                            badgeCellInfoBeanList.add(badgeCellInfoBean);
                        }
                    }

                } catch (JSONException e){
                    e.printStackTrace();
                }
            } else {
                showEmptyBadgesUI(view);
            }
        }
        if(badgeCellInfoBeanList != null && badgeCellInfoBeanList.size() > 0){
            horizontalBadgeListView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            badgesMyJourneyAdapter = getAdapter(badgeCellInfoBeanList);
            horizontalBadgeListView.setAdapter(badgesMyJourneyAdapter);
            // The adapter receives the same list object that onItemClickListener reads, so an
            // adapter position indexes badgeCellInfoBeanList directly.
            badgesMyJourneyAdapter.setItemClickListener(onItemClickListener);
        }
    }

    protected void showEmptyBadgesUI(View root){
        horizontalBadgeListView.setVisibility(View.GONE);
    }

    // event handlers

    private final View.OnClickListener onItemClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // The view holder comes from the clicked view's tag, so the adapter must store its
            // BadgeViewHolder there.
            BadgesMyJourneyAdapter.BadgeViewHolder vHolder =
                    (BadgesMyJourneyAdapter.BadgeViewHolder) v.getTag();
            int position = vHolder.getAdapterPosition();
            if(badgesMyJourneyAdapter != null && badgeCellInfoBeanList != null
                    && badgeCellInfoBeanList.size() > 0){
                BadgeCellInfoBean badgeCellInfoBean = badgeCellInfoBeanList.get(position);
                BadgeDialogFragment badgeDialogFragment = BadgeDialogFragment.getInstance(badgeCellInfoBean);
                badgeDialogFragment.show(sActivity.getSupportFragmentManager(),
                        BadgeDialogFragment.class.getSimpleName());
            }
        }
    };

    /**
     * Being static, this single listener and its lastX value are shared by every
     * BadgesCardViewFragment.
     */
    private static final RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {

        private int lastX = 0;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // lastX is set only on ACTION_DOWN, so the direction is measured from the
                    // touch-down point. For example, with a down at x=200 and a move to x=150, 150
                    // < 200 gives 1, and the check below asks whether the list can scroll toward
                    // its end.
                    int direction =  e.getX() < lastX ? 1 : 0; // 0 : left, 1 : right
                    boolean disallowIntercept = false;
                    if(direction != 0) { // right
                        if (rv.canScrollHorizontally(1)) {
                            disallowIntercept = true;
                        }
                    } else {
                        if (rv.canScrollHorizontally(-1)) {
                            disallowIntercept = true;
                        }
                    }
                    // While the list can still scroll in the drag direction, the parent is told
                    // not to intercept, so the list keeps the gesture; at the list's edge the
                    // parent may take it over.
                    rv.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                    break;

                case MotionEvent.ACTION_DOWN:
                    lastX = (int) e.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    // On release the marker resets and the parent is allowed to intercept again.
                    lastX = 0;
                    rv.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning false never claims the gesture, so the RecyclerView keeps handling the
            // touches itself.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

}
