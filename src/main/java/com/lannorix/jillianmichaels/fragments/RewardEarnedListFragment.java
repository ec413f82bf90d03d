/*
 * Shows the rewards the user has earned as a vertical list. When the view is created, it finds its
 * views, takes the host as a GenericParentActivity, and starts the earned-rewards web service with
 * `receiver` as the callback. `receiver` parses the JSON reply into beans and installs a new
 * adapter. `onResume` fits the screen to the host: under ProfileSettingsActivity it sets the
 * action bar title, and under MainActivity it hides the action bar and shows the fragment's own
 * toolbar, whose click pops the back stack.
 */
package com.lannorix.jillianmichaels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.RewardEarnedListAdapter;
import com.lannorix.jillianmichaels.md_mj_bean.RewardInfoBean;
import com.lannorix.jillianmichaels.parsers.RewardInfoListParser;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.ProfileSettingsActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.evsatec.galloway.R;

import java.util.List;

public class RewardEarnedListFragment extends Fragment {
    private RecyclerView rewardDetailRecyclerView;
    private LinearLayout toolbar;
    private TextView placeHolderTextView;
    private RewardEarnedListAdapter adapter;
    private GenericParentActivity activity;
    /**
     * Created with a Handler on the thread that builds the fragment, so results are delivered
     * there and can update views. Only result code 3 with no exception and HTTP 200 fills the
     * list. A failed call or another status leaves the list empty and the placeholder hidden,
     * and hides the progress bar.
     */
    private final ResultReceiver receiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // 3 marks a finished API call
            if (resultCode == UltralitefootAPIService.RESULT_CODE_RESPONSE) {
                WebApiResponse webApiResponse = resultData.getParcelable("web_api_response");
                if (webApiResponse.getException() == null &&
                        webApiResponse.getHttpStatusCode() == 200) {
                    String responseString = webApiResponse.getJsonResponseString();
                    List<RewardInfoBean> rewardInfoBeans = new RewardInfoListParser().parse(responseString);
                    // The placeholder shows only when the parser returns null. An empty but
                    // non-null list still gets an adapter and simply shows no rows.
                    if (rewardInfoBeans != null) {
                        adapter = new RewardEarnedListAdapter(activity, rewardInfoBeans);
                        rewardDetailRecyclerView.setAdapter(adapter);
                    } else
                        placeHolderTextView.setVisibility(View.VISIBLE);
                    // On success the progress view is hidden only when the service set this flag.
                    // The failure branch below hides it without checking.
                    boolean canHideGlobalProgressBar = resultData.getBoolean("can_hide_visible_progress_bar");
                    if (canHideGlobalProgressBar)
                        activity.hideGlobalLoadView();
                } else
                    activity.hideGlobalLoadView();
            }
        }
    };

    private String getScreenTitleName() {
        return getResources().getString(R.string.my_rewards);
    }

    private void hitEarnedRewardsApi() {
        // The helper on the activity builds the service Intent. Results come back to `receiver`,
        // which was created on this fragment's thread.
        Intent intent = activity.getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_EARNED_REWARDS,
                true, true, receiver);
        activity.startService(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_reward_earned_detail_list_view,
               container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // `activity` is assigned in `onViewCreated`, which runs before `onResume`. A null here
        // means the host is not a GenericParentActivity, so the toolbar setup is skipped.
        if (activity != null) {
            if (activity instanceof ProfileSettingsActivity) {
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(getScreenTitleName());

                }
            } else if (activity instanceof MainActivity) {
                // Under MainActivity the in-layout toolbar replaces the action bar. Its click
                // listener, set in `onViewCreated`, pops the back stack.
                activity.getSupportActionBar().hide();
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rewardDetailRecyclerView = view.findViewById(R.id.reward_detail_list_recyclerView);
        toolbar = view.findViewById(R.id.toolbar);
        placeHolderTextView = view.findViewById(R.id.placeholder_text);
        rewardDetailRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));

        // The host is cast only once, and only when it is a GenericParentActivity.
        if (activity == null && getActivity() instanceof GenericParentActivity)
            activity = (GenericParentActivity) getActivity();
        // The request runs each time the view is created, so a view rebuilt after a back-stack
        // return fetches the rewards again.
        hitEarnedRewardsApi();
        toolbar.setOnClickListener((v) -> activity.getSupportFragmentManager().popBackStack());
    }
}
