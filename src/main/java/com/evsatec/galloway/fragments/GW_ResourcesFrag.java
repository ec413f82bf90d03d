/*
 * Builds the Resources tab: a list of recently asked questions, a two-tab switcher that shows one
 * of two containers, and a set of buttons. Each button either swaps a child fragment into the
 * host's tab content container with a back stack entry, asks the host activity to fetch featured
 * events or show the privacy policy, or opens the system battery optimization prompt. The host
 * activity is cast and stored in onAttach, before any view exists, and every click handler goes
 * through that stored reference.
 */
package com.evsatec.galloway.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.HelpFragment;
import com.lannorix.jillianmichaels.fragments.TabBaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_MainActivity;

public class GW_ResourcesFrag extends TabBaseFragment
{
    /**
     * Host activity set in onAttach; it is null before that, which is why onResume checks it.
     */
    private GW_MainActivity activity;

    public GW_ResourcesFrag()
    {
        // Default Constructor
    }

    private void openHelpFrag()
    {
        // The fragment is tagged with its simple class name, and the back stack entry lets Back
        // return to this screen. Committing with state loss allowed means a click after the state
        // is saved still runs, but the transaction can be lost if the activity is recreated.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tab_content_container, new HelpFragment(), HelpFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openMagicMileCalculator()
    {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // Same replace, tag and back stack pattern as the help screen, so Back returns here.
        fragmentTransaction.replace(R.id.tab_content_container, new MagicMileCalculator(), MagicMileCalculator.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openResourcesFeaturedEvents()
    {
        // The activity makes the request and handles the result; this fragment does nothing
        // further.
        activity.hitResourcesFeaturedEventsApi();
    }

    private void openBatteryOptimization()
    {
        /**
         * Prompt the user to disable battery optimization for this app.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Intent intent;
            String packageName = activity.getPackageName();
            // Below API 23 this whole branch is skipped, so the button does nothing on those
            // devices.
            PowerManager pm = (PowerManager)
                    activity.getSystemService(Context.POWER_SERVICE);
            // The system prompt is only shown while the app is not yet exempt from battery
            // optimization.
            if (!pm.isIgnoringBatteryOptimizations(packageName))
            {
                // The flag is stored before the settings screen starts, so it is recorded whatever
                // the user then chooses.
                UserPreferences.setRequestedBatteryOptimization(true);

                intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This request action needs the app's package as a "package:" URI to know which
                // app to exempt.
                intent.setData(Uri.parse("package:" + packageName));
                activity.startActivity(intent);
            }
            else
            {
                // Already exempt, so only a confirmation toast is shown.
                Toast.makeText(getActivity(), "Background settings optimized!", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openGroupsAndEventsFrag()
    {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tab_content_container, new GroupsAndEventsFrag(), GroupsAndEventsFrag.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void addItemDecorator(RecyclerView recyclerView)
    {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Each side of every item gets 15 pixels, so two adjacent items end up 30 pixels
                // apart.
                outRect.top = 15;
                outRect.left = 15;
                outRect.bottom = 15;
                outRect.right = 15;
            }
        });
    }

    /**
     * Shared by the help and privacy policy buttons, which are told apart by view id; any other id
     * does nothing.
     */
    private final View.OnClickListener onClickListener = v ->
    {
        int id = v.getId();
        if (id == R.id.help_btn)
        {
            openHelpFrag();
        }
        else if (id == R.id.privacy_policy_btn)
        {
            activity.showPrivacyPolicyFragment();
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        RecentlyAskedQuestionsAdapter recentlyAskedQuestionsAdapter = new RecentlyAskedQuestionsAdapter();
        recyclerView.setAdapter(recentlyAskedQuestionsAdapter);
        addItemDecorator(recyclerView);

        TextView magicMileBtn = view.findViewById(R.id.magic_mile_btn);
        magicMileBtn.setOnClickListener((View.OnClickListener) v -> openMagicMileCalculator());

        TextView featuredEventsBtn = view.findViewById(R.id.featured_events_btn);
        featuredEventsBtn.setOnClickListener((View.OnClickListener) v -> openResourcesFeaturedEvents());

        TextView batteryOptimBtn = view.findViewById(R.id.battery_optim_btn);
        batteryOptimBtn.setOnClickListener((View.OnClickListener) v -> openBatteryOptimization());

        TextView helpBtn = view.findViewById(R.id.help_btn);
        helpBtn.setOnClickListener(onClickListener);

        TextView privacyPolicyBtn = view.findViewById(R.id.privacy_policy_btn);
        privacyPolicyBtn.setOnClickListener(onClickListener);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        final LinearLayout container1 = view.findViewById(R.id.container1);
        final LinearLayout container2 = view.findViewById(R.id.container2);

        /**
         * This is the Tab Layout Stuff.
         */
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Position 0 shows only the first container and position 1 only the second; any
                // other position hides both.
                container1.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                container2.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            // Nothing is needed here, because onTabSelected sets the visibility of both
            // containers.
            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        TextView groupsAndEventsBtn = view.findViewById(R.id.groups_and_events_btn);
        groupsAndEventsBtn.setOnClickListener((View.OnClickListener) v -> openGroupsAndEventsFrag());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        // Only defers to the base class; this fragment adds no menu items.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host is not GW_MainActivity, because every handler
        // relies on its methods.
        activity = (GW_MainActivity) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume so the toolbar and its title come back after returning from a child
        // fragment.
        customToolBarVisibility(true);
        if(activity != null)
        {
            activity.setToolBarTitle("Resources");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_gw_resources, container, false);
    }
}
