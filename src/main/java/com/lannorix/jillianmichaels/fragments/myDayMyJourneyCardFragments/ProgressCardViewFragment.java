/*
 * Turns a JSON string passed to getInstance into a horizontal row of progress pictures and
 * connects each picture to a delete screen. onActivityCreated reads the "progress_pics" array from
 * the fragment arguments. It builds the adapter only when at least one entry exists and hides the
 * list otherwise. Tapping an entry starts ProgressPicDeleteActivity with request code 101. When
 * that returns RESULT_OK with a positive "image_id", onActivityResult removes the matching entry
 * and hides the list once it is empty. The shared touch listener is added in onResume and removed
 * in onPause, so it acts only while the fragment is resumed.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.ProgressMyJourneyAdapter;
import com.lannorix.jillianmichaels.adapters.ProgressMyJourneyAdapter.ProgressPicInfo;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.ultralitefoot.ProgressPicDeleteActivity;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressCardViewFragment extends CardBaseFragment {
    private static final String TAG = "ProgressCardViewFragment";
    /**
     * Argument key under which getInstance stores the raw JSON that onActivityCreated later reads
     * back.
     */
    private static final String EXTRA_PHOTOS_JSON_STRING = "extra_photos_json_string";

    /**
     * Null when the arguments held no usable pictures; otherwise it is the same list the adapter
     * shows, so removals here appear after notifyDataSetChanged.
     */
    private List<ProgressPicInfo> progressPicInfoList;

    private RecyclerView progressPicListView;
    private TextView addProgressPicTextView;

    private ProgressMyJourneyAdapter progressMyJourneyAdapter;

    // Keeps the parent from intercepting horizontal drags while the list can still scroll in that direction.
    private static final RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        // The listener is static, so this x position of the last ACTION_DOWN is shared by every
        // instance; ACTION_UP resets it to 0.
        private int lastX = 0;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    lastX = 0;
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // True when the finger has moved left of where it went down, which reveals
                    // later items and so needs canScrollHorizontally(1); for example, down at
                    // x=300 and move at x=250 gives true.
                    boolean scrollingDirection = e.getX() < lastX;
                    if ( scrollingDirection && recyclerView.canScrollHorizontally(1)
                            || !scrollingDirection && recyclerView.canScrollHorizontally(-1)) {
                        // Stops the parent from taking the gesture while the list can still scroll
                        // that way; at either end the parent gets it back.
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    else {
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }

            // Returning false lets the list handle every event normally, because the listener only
            // changes whether the parent may intercept.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    };

    /**
     * The framework keeps fragment arguments when it recreates the fragment, so onActivityCreated
     * can still read the JSON then.
     */
    public static ProgressCardViewFragment getInstance(String photosListJsonString) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHOTOS_JSON_STRING, photosListJsonString);
        ProgressCardViewFragment progressCardViewFragment = new ProgressCardViewFragment();
        progressCardViewFragment.setArguments(bundle);
        return progressCardViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_card_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        // getView is non-null here because onCreateView always returns an inflated layout.
        progressPicListView = rootView.findViewById(R.id.horizontal_list_adapter_view_progress);
        addProgressPicTextView = rootView.findViewById(R.id.add_progress);
        addProgressPicTextView.setOnClickListener(view -> {
            // Swaps this card, inside the parent fragment's container, for an empty selfie entry
            // form; this needs a parent fragment whose layout has R.id.container.
            SelfieEntryFragment selfieEntryFragment = SelfieEntryFragment.getInstance(null);
            getParentFragment().getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, selfieEntryFragment, SelfieEntryFragment.class.getSimpleName())
                    .commit();
        });
        Bundle bundle = getArguments();
        // Reset on every call so a recreated view never reuses pictures from an earlier parse.
        progressPicInfoList = null;
        if(bundle != null) {
            String json = bundle.getString(EXTRA_PHOTOS_JSON_STRING);
            // Missing or empty JSON leaves the list null, which leads to the hidden-list branch
            // below.
            if(!TextUtils.isEmpty(json)) {
                try {
                    // Only the "progress_pics" array is read; if it is absent, optJSONArray gives
                    // null and nothing is shown. For example, {"progress_pics":[{"id":5}]} yields
                    // one entry with id 5 and empty strings for the other fields, since optString
                    // defaults to "".
                    JSONArray progressPicsArray = new JSONObject(json).optJSONArray("progress_pics");
                    if(progressPicsArray != null && progressPicsArray.length() > 0) {
                        progressPicInfoList = new ArrayList<>();
                        JSONObject progressPic;
                        for(int i = 0; i < progressPicsArray.length(); i++) {
                            progressPic = progressPicsArray.getJSONObject(i);
                            if(progressPic != null) {
                                ProgressPicInfo progressPicInfo = new ProgressPicInfo(
                                        progressPic.optLong("id"),
                                        progressPic.optString("image_ref"),
                                        progressPic.optString("weight"),
                                        progressPic.optString("date")
                                );
                                progressPicInfoList.add(progressPicInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(progressPicInfoList != null && progressPicInfoList.size() > 0) {
            progressMyJourneyAdapter = new ProgressMyJourneyAdapter(progressPicInfoList);
            progressPicListView.setVisibility(View.VISIBLE);
            progressPicListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            progressPicListView.setAdapter(progressMyJourneyAdapter);
            progressMyJourneyAdapter.setItemClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The clicked view's tag holds its view holder, and the holder's current
                    // adapter position indexes progressPicInfoList, which backs the adapter.
                    int position = ((ProgressMyJourneyAdapter.ProgressPicViewHolder) view.getTag()).getAdapterPosition();
                    if(progressMyJourneyAdapter != null) {
                        ProgressPicInfo progressPicInfo = progressPicInfoList.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("image_url", progressPicInfo.getProgressPicImageURL());
                        bundle.putString("image_weight", progressPicInfo.getWeightString());
                        bundle.putString("image_date", progressPicInfo.getDateString());
                        bundle.putLong("image_id", progressPicInfo.getId());
                        Intent intent = new Intent(getContext(), ProgressPicDeleteActivity.class);
                        intent.putExtras(bundle);
                        // onActivityResult matches request code 101 and reads "image_id" from the
                        // returned intent.
                        startActivityForResult(intent, 101);
                    }
                }
            });
        }
        else {
            progressPicListView.setVisibility(View.GONE);
        }
    }

    private void removeItem(ProgressPicInfo progressPicInfo) {
        // List.remove uses ProgressPicInfo.equals to match the placeholder built in
        // onActivityResult, which has only the id set; the toast and refresh happen only when
        // something was actually removed.
        if(progressPicInfoList.remove(progressPicInfo)) {
            Toast.makeText(getContext(), "Pic Deleted", Toast.LENGTH_LONG).show();
            progressMyJourneyAdapter.notifyDataSetChanged();
        }
        // Checked even when nothing was removed.
        if(progressPicInfoList.isEmpty()) progressPicListView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101) {
            // Any other result, such as a cancel, leaves the list unchanged.
            if(getActivity().RESULT_OK == resultCode) {
                long id = data.getLongExtra("image_id", 0L);
                // 0 is the default when the extra is missing, so an id of 0 or below never
                // triggers a removal.
                if(id > 0) {
                    ProgressPicInfo progressPicInfo = new ProgressPicInfo(id, null, null, null);
                    removeItem(progressPicInfo);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the single static listener is never added twice to the list.
        progressPicListView.removeOnItemTouchListener(onItemTouchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        progressPicListView.addOnItemTouchListener(onItemTouchListener);
    }
}
