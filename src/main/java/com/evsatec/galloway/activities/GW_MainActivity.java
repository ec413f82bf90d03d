/*
 * Adapts the shared main activity to this app by overriding its hooks: the activity classes and
 * fragments to open, the meal plan address, the tab set and the first screen shown. The parent's
 * TabLayout drives navigation, and a curved bottom navigation bar mirrors it. onTabSelection moves
 * the bar to the selected tab's position, then routes the me, plan and resources tabs to app
 * fragments and leaves the rest to the parent. All tab content goes into one container, so each
 * show method replaces what is there. For resources events, hitResourcesFeaturedEventsApi starts
 * the service, and onServerResponseReceived parses the reply and pushes the events fragment.
 */
package com.evsatec.galloway.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.MyDayFragment;
import com.lannorix.jillianmichaels.fragments.MyJourneyFragment;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroupTypes;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.google.android.material.tabs.TabLayout;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.FeaturedEventsBean;
import com.evsatec.galloway.fragments.GW_MealWebViewFrag;
import com.evsatec.galloway.fragments.GW_MyPlanFrag;
import com.evsatec.galloway.fragments.GW_ResourcesFrag;
import com.evsatec.galloway.fragments.GW_RoutineDescriptionFragment;
import com.evsatec.galloway.fragments.GW_RoutineGridFragment;
import com.evsatec.galloway.fragments.GW_RoutinePagerFrag;
import com.evsatec.galloway.fragments.ResourcesFeaturedEventsFrag;
import com.evsatec.galloway.fragments.myJourney.GW_MeFrag;
import com.evsatec.galloway.parsers.FeaturedEventParser;

import java.util.List;

import np.com.susanthapa.curved_bottom_navigation.CbnMenuItem;
import np.com.susanthapa.curved_bottom_navigation.CurvedBottomNavigationView;

public class GW_MainActivity extends MainActivity {

    private View rootView;
    private CurvedBottomNavigationView curvedBottomNavigationView;
    private View heightViewForCbn;

    @Override
    protected int getActionBarColor() {
        return R.color.bg_color;
    }

    @Override
    protected String getMealPlanUrl() {
        // Base address joined with the meal plan endpoint resource; getWebViewFragmentForUri
        // matches URLs against this same string.
        return  "https://staging-dashboard.example/" + getString(R.string.URL_ENDPOINT_MEAL_PLAN);
    }

    @Override
    protected String getParamsForMealPlanUrl() {
        // Query string holding the stored auth token, read anew on each call.
        return "?client_token=" + UserPreferences.getAuthToken();
    }


    @Override
    protected WebViewFragment getWebViewFragmentForUri(String url) {
        WebViewFragment webView = null;

        // Any URL that contains the meal plan address, with or without a query appended, gets the
        // meal web view.
        if (url.contains(getMealPlanUrl())){
            webView = new GW_MealWebViewFrag();
        }

        // Every other URL falls back to the parent's choice of web view fragment.
        webView = (webView == null) ? super.getWebViewFragmentForUri(url) : webView;

        return webView;
    }

    @Override
    protected int getDefaultOpeningTabTitleStringId() {
        return R.string.plan_title;
    }

    @Override
    protected GW_RoutineDescriptionFragment getRoutineDescriptionFragment(RoutineGroup routineGroup) {
        return GW_RoutineDescriptionFragment.newInstance(routineGroup);
    }


    @Override
    protected Class<GW_OnboardingActivity> getOnboardingActivity() {
        return GW_OnboardingActivity.class;
    }

    @Override
    protected Class<GW_WorkoutPreviewActivity> getWorkoutPreviewActivityClass() {
        return GW_WorkoutPreviewActivity.class;
    }

    @Override
    protected Class getWorkoutViewActivityClass() {
        return GW_WorkoutViewActivity.class;
    }

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return GW_SignUpActivity.class;
    }
    @Override
    protected Class<GW_UpsellActivity> getUpsellActivityClass() {
        return GW_UpsellActivity.class;
    }

    @Override
    protected void initTabLayout() {
        // The parent sets up its tabs first, and the curved bar is configured afterwards.
        super.initTabLayout();
        initCustomNavView();
    }

    private void initCustomNavView() {
        curvedBottomNavigationView = findViewById(R.id.nav_view);
        // A zero animation duration makes the selection set from onTabSelection switch at once.
        curvedBottomNavigationView.setAnimDuration(0);
        heightViewForCbn = findViewById(R.id.cbn_heightView);

        // Five items in the same order as addTabs, because onTabSelection selects the bar item by
        // tab position; changing one order without the other highlights the wrong item.
        CbnMenuItem[] menuItems = {
                new CbnMenuItem(R.drawable.workout_tab_btn, R.drawable.avd_workout, -1),
                new CbnMenuItem(R.drawable.meals_tab_btn, R.drawable.avd_meal, -1),
                new CbnMenuItem(R.drawable.ic_plan_btn, R.drawable.avd_plan, -1),
                new CbnMenuItem(R.drawable.me_tab_btn, R.drawable.avd_me, -1),
                new CbnMenuItem(R.drawable.ic_resources_btn, R.drawable.avd_resources, -1)
        };
        // Index 0, the workout item, starts selected.
        curvedBottomNavigationView.setMenuItems(menuItems, 0);

        curvedBottomNavigationView.setNavBackgroundColor(getResources().getColor(R.color.cbn_color));
        curvedBottomNavigationView.setFabBackgroundColor(getResources().getColor(R.color.cbn_color));
    }

    public void disableScrollingFooterBehaviour() {

    }

    public void enableScrollingFooteBehaviour() {

    }

    @Override
    protected void showFirstView() {
        // Referred users without a valid subscription go to onboarding, and guests with a
        // subscription go to sign-up. Guests without one get the workout tab until the preference
        // says it was presented, and the parent's default after that. Everyone else gets the
        // parent's default.
        if (UserPreferences.isUserAReferredUser() && !SubscriptionManagerService.hasValidSubscription()){
            openOnboardingFlow();
        }else if (UserPreferences.isGuestUser()){

            if (SubscriptionManagerService.hasValidSubscription()){
                openSignUpActivity();
            }else {
                if (UserPreferences.isWorkoutTabPresentedToGuestUser()) {
                    super.showFirstView();
                } else {
                    openTabForTag(getString(R.string.nav_workout_title));
                }
            }
        }else {
            super.showFirstView();
        }
    }

    @Override
    protected void addTabs() {
        // add default routines tabs
        addTab(R.string.nav_workout_title, R.string.nav_workout_title, R.drawable.workout_tab_btn);
        // Every tab gets the same workout drawable; the icons the user sees come from the curved
        // bar's menu items.
        addTab(R.string.meal_title, R.string.meal_title, R.drawable.workout_tab_btn);
        addTab(R.string.plan_title, R.string.plan_title, R.drawable.workout_tab_btn);
        addTab(R.string.me_title, R.string.me_title, R.drawable.workout_tab_btn);
        addTab(R.string.resources_title, R.string.resources_title, R.drawable.workout_tab_btn);
    }

    @Override
    protected void onTabSelection(TabLayout.Tab selectedTab) {
        // Keeps the curved bar's highlight in step with the selected tab's position.
        curvedBottomNavigationView.onMenuItemClick(selectedTab.getPosition());
        // String.valueOf turns a missing tag into the text "null", so an untagged tab reaches the
        // parent's handling.
        String selectedTabTag = String.valueOf(selectedTab.getTag());

        if (selectedTabTag.equalsIgnoreCase(getString(R.string.me_title))) {
            showMyJourney();
        } else if (selectedTabTag.equalsIgnoreCase(getString(R.string.plan_title))) {
            showMyDay();
        } else if (selectedTabTag.equalsIgnoreCase(getString(R.string.resources_title))) {
            openResourcesFrag();
        } else {
            super.onTabSelection(selectedTab);
        }
    }

    private void openResourcesFrag() {
        Fragment frag = new GW_ResourcesFrag();
        // commitAllowingStateLoss lets the switch run even after the activity state is saved, at
        // the cost of losing it if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_container, frag, GW_ResourcesFrag.class.getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void showMyDay() {
        Fragment frag = new GW_MyPlanFrag();
        // Tagged with the parent fragment's class name rather than the app class, so lookups by
        // that tag still find it.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_container, frag, MyDayFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void showMyJourney() {
        Fragment frag = new GW_MeFrag();
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_container, frag, MyJourneyFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    public void hitResourcesFeaturedEventsApi(){
        // The reply arrives through onServerResponseReceived with this service type's ordinal.
        Intent intent = getIntentForService(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_RESOURCES_INDEX, true, true);
        startService(intent);
    }

    @Override
    protected void onServerResponseReceived(int receivedDataType, WebApiResponse response) {
        String receivedData = response.getJsonResponseString();
        // Service types are matched by enum ordinal, since the callback receives an int.
        if (receivedDataType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_RESOURCES_INDEX.ordinal()){
            // resources case
            FeaturedEventParser featuredEventParser = new FeaturedEventParser();
            FeaturedEventsBean resourcesEventsBean = featuredEventParser.parse(receivedData);
            showResourcesEventsFrag(resourcesEventsBean);
        }else {
            super.onServerResponseReceived(receivedDataType, response);
        }
    }

    public void showResourcesEventsFrag(FeaturedEventsBean featuredEventsBean){
        Fragment frag = ResourcesFeaturedEventsFrag.getInstance(featuredEventsBean);
        // Unlike the tab fragments, this one goes on the back stack, so Back returns to the
        // previous content, and while the stack is non-empty setTabLayoutVisibility hides the bar.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_container, frag, ResourcesFeaturedEventsFrag.class.getSimpleName()).
                addToBackStack(ResourcesFeaturedEventsFrag.class.getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    protected void toggleTabUIVisibility(boolean shouldShow, TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null){
            TextView tabTitle = customView.findViewById(R.id.tab_title);
            if (tabTitle != null){
                // INVISIBLE rather than GONE keeps the title's space, so the tab layout does not
                // shift when titles hide.
                tabTitle.setVisibility((shouldShow) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection deprecation
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when the extra is present; if it is not an int, the default plan tab title is
        // used.
        if (intent.hasExtra("key_tab_to_open")){
            int tabToOpenStringId = intent.getIntExtra("key_tab_to_open", getDefaultOpeningTabTitleStringId());
            openTabForTag(getString(tabToOpenStringId));
        }
    }

    @Override
    protected void setTabLayoutVisibility(FragmentManager fragmentManager) {
        super.setTabLayoutVisibility(fragmentManager);
        if (fragmentManager != null) {
            // Any back-stack entry means a pushed screen is showing, so the bar and its spacer
            // view are hidden; an empty stack shows both.
            int id = (fragmentManager.getBackStackEntryCount() > 0) ? View.GONE : View.VISIBLE;
            curvedBottomNavigationView.setVisibility(id);
            heightViewForCbn.setVisibility(id);
        }
    }

    @Override
    public void openUserProfileSettings() {
        Intent intent = new Intent(this, GW_ProfileSettingsActivity.class);
        // Request code 1021 identifies this launch when the result returns.
        startActivityForResult(intent, 1021);
    }

    @Override
    public void showResultsFragment() {
        Intent intent = new Intent(this, GW_WorkoutHistoryActivity.class);
        startActivity(intent);
    }

    @Override
    public void openTabForTag(final String tabTag) {

        if (rootView == null){
            // Cached so that later calls check and listen on the same root view.
            rootView = findViewById(android.R.id.content).getRootView();
        }
        // wait for the first layout pass before switching tabs
        if (!rootView.isLaidOut()) {
            // The listener removes itself after the first switch, so later layout passes do not
            // reopen the tab.
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        // The qualified super call reaches the parent's method; a plain call would
                        // re-enter this override and wait for layout again.
                        GW_MainActivity.super.openTabForTag(tabTag);
                        rootView.removeOnLayoutChangeListener(this);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        } else {
            super.openTabForTag(tabTag);
        }
    }

    public void showRoutineGrid(String title, List<RoutineGroup> routineGroupList) {
        // A null title, a null list or an empty list shows nothing.
        if (title != null && routineGroupList != null && routineGroupList.size() > 0) {
            Fragment frag = GW_RoutineGridFragment.newInstance(title, routineGroupList);
            // Uses commit rather than commitAllowingStateLoss, so a call after the state is saved
            // throws instead of running.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab_content_container, frag)
                    .addToBackStack(GW_RoutineGridFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void showRoutinePagerFragment() {
        // Returns early while isRunning is false, so no fragment transaction is attempted then.
        if (!isRunning){
            return;
        }

        List<RoutineGroupTypes> routineGroupTypesList = getRoutineGroupTypesList();

        if (routineGroupTypesList != null && routineGroupTypesList.size() > 0){
            Fragment routinesFrag = GW_RoutinePagerFrag.getInstance(routineGroupTypesList);
            getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_container, routinesFrag, GW_RoutinePagerFrag.class.getSimpleName()).commitAllowingStateLoss();
        }else {
            // With no routine group types available, they are fetched from the server instead.
            fetchRoutineListFromServer(true);
        }
    }
}
