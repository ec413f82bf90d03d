package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.HelpFragment;
import com.lannorix.jillianmichaels.fragments.MyDayFragment;
import com.lannorix.jillianmichaels.fragments.MyJourneyFragment;
import com.lannorix.jillianmichaels.fragments.RoutineDescriptionFragment;
import com.lannorix.jillianmichaels.fragments.RoutinePagerFragment;
import com.lannorix.jillianmichaels.fragments.SearchResultFragment;
import com.lannorix.jillianmichaels.fragments.SwapExerciseListFragment;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutActivityListFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutGeneratorFragment;
import com.lannorix.jillianmichaels.fragments.WorkoutPreviewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.CommunityForumFragment;
import com.lannorix.jillianmichaels.model.Routine;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.model.routine_group.RoutineGroup;
import com.lannorix.jillianmichaels.recievers.SecondChanceWorkoutAlarmReceiver;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.google.android.material.tabs.TabLayout;

import java.net.URI;
import java.util.Arrays;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's main screen: a toolbar, a row of tabs and one content container. The selected tab
 * decides which screen fills the container; screens opened from a tab go on the back stack, which
 * hides the tabs until Back returns to the tab's own screen. Subclasses choose the tabs (addTabs)
 * and the screens behind them through the hooks below.
 */
public class MainActivity extends WorkoutPreviewableBaseActivity {

    public static final String KEY_TAB_TO_OPEN = "key_tab_to_open";
    public static final String KEY_SHOW_GENERATOR_WITH_FOAM_ROLLER = "show_generator_with_foam_roller";
    private static final int REQUEST_CODE_PROFILE_SETTINGS = 1021;

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initActionBar();
        initTabLayout();

        final FragmentManager fm = getSupportFragmentManager();
        // Keeps the up arrow and the tab row in step with the back stack after every push or pop.
        fm.addOnBackStackChangedListener(() -> {
            syncActionBarArrowState(fm.getBackStackEntryCount());
            setTabLayoutVisibility(fm);
        });

        syncWithServer();
        startStaticDownload(getApplicationContext());
        // With no upsell shown and no listener, this only records the store's currency (the invite and reward
        // cards are offered in the US store).
        startInApp(Arrays.asList(SKUS), null);

        // A recreated activity keeps the screens it had; only a fresh start routes the user.
        if (savedInstanceState == null) {
            // The Branch session reads the link the app was opened with (an invite or a push deep
            // link).
            Branch.sessionBuilder(this).withCallback(this::onBranchSessionStarted).withData(getIntent().getData()).init();
            showFirstView();
            if (!isFinishing()) {
                Intent intent = getIntent();
                if (intent.hasExtra(KEY_TAB_TO_OPEN)) {
                    openTabForTag(getString(intent.getIntExtra(KEY_TAB_TO_OPEN, getDefaultOpeningTabTitleStringId())));
                }
                handleLaunchExtras(intent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchExtras(intent);
    }

    /**
     * An invite link (or a push deep link made from one) carries who invited the user and the
     * promotion; they are kept until the invitee screen has redeemed them.
     */
    private void onBranchSessionStarted(JSONObject referringParams, BranchError error) {
        if (error == null && "referred".equals(referringParams.optString("route"))) {
            UserPreferences.setReferringUserParams(referringParams.optString("referring_user_email"),
                    referringParams.optString("referring_user_name"), referringParams.optString("promotion_code"),
                    referringParams.optString("promotion_name"));
        }
    }

    /**
     * The second-chance reminder opens today's workout of the current routine; a workout finished
     * with the foam roller stretches opens the generator with the foam roller picked.
     */
    private void handleLaunchExtras(Intent intent) {
        if (intent.getBooleanExtra(KEY_SHOW_GENERATOR_WITH_FOAM_ROLLER, false)) {
            // Posted, so it goes over the tab this intent opens instead of being popped by its
            // selection (GW_MainActivity selects tabs once the first layout is done).
            tabLayout.post(() -> showWorkoutGenerator(true));
        }
        if (intent.getBooleanExtra(SecondChanceWorkoutAlarmReceiver.EXTRA_SECOND_CHANCE_NOTIFICATION_DATA, false)) {
            openWorkoutPreviewActivity((Integer) null);
        }
    }

    /**
     * Pending profile changes are sent first, so the server copy read later holds them. The
     * routine list is fetched for the workout tab whether or not the user is signed in.
     */
    private void syncWithServer() {
        if (!TextUtils.isEmpty(UserPreferences.getAuthToken())) {
            if (UserPreferences.userPrefsNeedUpload()) {
                uploadAppPrefs(false);
            } else {
                fetchUserDataFromServer();
            }
        }
        fetchRoutineListFromServer(false);
    }

    @Override
    public ActionBar initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is shown by the toolbar's own title view (setToolBarTitle).
            actionBar.setDisplayShowTitleEnabled(false);
            syncActionBarArrowState(getSupportFragmentManager().getBackStackEntryCount());
        }
        return actionBar;
    }

    protected void initTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        addTabs();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                toggleTabUIVisibility(true, tab);
                showTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                toggleTabUIVisibility(false, tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab returns to its own screen.
                showTab(tab);
            }
        });
    }

    protected void addTabs() {
        addTab(R.string.nav_workout_title, R.string.nav_workout_title, R.drawable.workout_tab_btn);
        addTab(R.string.meal_title, R.string.meal_title, R.drawable.meals_tab_btn);
        addTab(R.string.plan_title, R.string.plan_title, R.drawable.ic_plan_btn);
        addTab(R.string.me_title, R.string.me_title, R.drawable.me_tab_btn);
    }

    /**
     * The tab's tag is the text of tagRes; openTabForTag and onTabSelection compare against it.
     * The icon is kept on the tab, but the tab's own view shows only the title.
     */
    protected void addTab(int titleRes, int tagRes, int iconRes) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.main_tab_item, tabLayout, false);
        TextView tabTitle = tabView.findViewById(R.id.tab_title);
        tabTitle.setText(titleRes);
        TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabView).setIcon(iconRes).setTag(getString(tagRes));
        tabLayout.addTab(tab);
        toggleTabUIVisibility(tab.isSelected(), tab);
    }

    protected void toggleTabUIVisibility(boolean shouldShow, TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView != null) {
            customView.setSelected(shouldShow);
        }
    }

    private void showTab(TabLayout.Tab tab) {
        FragmentManager fm = getSupportFragmentManager();
        // Screens opened from the previous tab are dropped before the tab's own screen shows.
        if (!fm.isStateSaved() && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // A screen may have hidden the bar (the web views do); every tab starts with it shown.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        onTabSelection(tab);
        supportInvalidateOptionsMenu();
    }

    protected void onTabSelection(TabLayout.Tab selectedTab) {
        String selectedTabTag = String.valueOf(selectedTab.getTag());

        if (selectedTabTag.equalsIgnoreCase(getString(R.string.nav_workout_title))) {
            if (UserPreferences.isGuestUser()) {
                UserPreferences.markWorkoutTabPresentedToGuestUser();
            }
            showRoutinePagerFragment();
        } else if (selectedTabTag.equalsIgnoreCase(getString(R.string.meal_title))) {
            showMealPlan();
        } else if (selectedTabTag.equalsIgnoreCase(getString(R.string.plan_title))) {
            showMyDay();
        } else if (selectedTabTag.equalsIgnoreCase(getString(R.string.me_title))) {
            showMyJourney();
        }
    }

    /**
     * The tab row is shown only while the current tab's own screen is showing.
     */
    protected void setTabLayoutVisibility(FragmentManager fragmentManager) {
        if (fragmentManager != null && tabLayout != null) {
            tabLayout.setVisibility(fragmentManager.getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    protected int getDefaultOpeningTabTitleStringId() {
        return R.string.plan_title;
    }

    /**
     * Users without an account go through onboarding; everyone else starts on the default tab.
     */
    protected void showFirstView() {
        if (TextUtils.isEmpty(UserPreferences.getAuthToken())) {
            openOnboardingFlow();
        } else {
            openTabForTag(getString(getDefaultOpeningTabTitleStringId()));
        }
    }

    /**
     * Onboarding returns to a new main screen when it is done, so this one closes.
     */
    protected void openOnboardingFlow() {
        startActivity(new Intent(this, getOnboardingActivity()));
        finish();
    }

    protected Class<? extends OnboardingActivity> getOnboardingActivity() {
        return OnboardingActivity.class;
    }

    /**
     * Selects the tab whose tag matches, ignoring case. Selecting the current tab shows its own
     * screen again. An unknown tag does nothing.
     */
    public void openTabForTag(String tabTag) {
        if (tabLayout == null || tabTag == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tabTag.equalsIgnoreCase(String.valueOf(tab.getTag()))) {
                tab.select();
                return;
            }
        }
    }

    private TabLayout.Tab getSelectedTab() {
        return tabLayout == null ? null : tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
    }

    private boolean isWorkoutTabShowing() {
        TabLayout.Tab tab = getSelectedTab();
        return tab != null && getSupportFragmentManager().getBackStackEntryCount() == 0
                && String.valueOf(tab.getTag()).equalsIgnoreCase(getString(R.string.nav_workout_title));
    }

    private void showTabScreen(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content_container, fragment, tag).commitAllowingStateLoss();
    }

    private void showOnBackStack(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * The base package has no workout pager of its own; it makes sure the routine list is there.
     */
    protected void showRoutinePagerFragment() {
        if (getRoutineGroupTypesList() == null) {
            fetchRoutineListFromServer(true);
        }
    }

    public void showMyDay() {
        showTabScreen(new MyDayFragment(), MyDayFragment.class.getSimpleName());
    }

    public void showMyJourney() {
        showTabScreen(new MyJourneyFragment(), MyJourneyFragment.class.getSimpleName());
    }

    /**
     * The workout results web page; WebViewFragment treats a title naming the results as the
     * results screen.
     */
    public void showResultsFragment() {
        String url = BuildConfig.WEB_BASE_URL + getString(R.string.URL_ENDPOINT_RESULTS) + getParamsForMealPlanUrl();
        WebViewFragment webViewFragment = getWebViewFragmentForUri(url);
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL_TO_LOAD, url);
        args.putString(WebViewFragment.EXTRA_SCREEN_TITLE, getString(R.string.nav_results_title));
        webViewFragment.setArguments(args);
        showOnBackStack(R.id.tab_content_container, webViewFragment, WebViewFragment.class.getSimpleName());
    }

    protected String getMealPlanUrl() {
        return BuildConfig.WEB_BASE_URL + getString(R.string.URL_ENDPOINT_MEAL_PLAN);
    }

    protected String getParamsForMealPlanUrl() {
        return "?client_token=" + UserPreferences.getAuthToken();
    }

    protected WebViewFragment getWebViewFragmentForUri(String url) {
        return new WebViewFragment();
    }

    /**
     * The meal plan web app, signed in through the request interception of WebViewFragment.
     */
    protected void showMealPlan() {
        String url = getMealPlanUrl() + getParamsForMealPlanUrl();
        WebViewFragment webViewFragment = getWebViewFragmentForUri(url);
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL_TO_LOAD, url);
        args.putString(WebViewFragment.EXTRA_SCREEN_TITLE, getString(R.string.nav_meal_plan_title));
        args.putBoolean(WebViewFragment.EXTRA_SHOULD_INTERCEPT_REQUEST, true);
        webViewFragment.setArguments(args);
        showTabScreen(webViewFragment, WebViewFragment.class.getSimpleName());
    }

    /**
     * queryString (the client token) is appended to the recipe address as it is.
     */
    public void showMealRecipe(URI recipeUri, String queryString) {
        String url = recipeUri.toString() + queryString;
        WebViewFragment webViewFragment = getWebViewFragmentForUri(url);
        Bundle args = new Bundle();
        args.putString(WebViewFragment.EXTRA_URL_TO_LOAD, url);
        args.putBoolean(WebViewFragment.EXTRA_SHOULD_INTERCEPT_REQUEST, true);
        webViewFragment.setArguments(args);
        showOnBackStack(R.id.tab_content_container, webViewFragment, WebViewFragment.class.getSimpleName());
    }

    protected RoutineDescriptionFragment getRoutineDescriptionFragment(RoutineGroup routineGroup) {
        return RoutineDescriptionFragment.newInstance(routineGroup);
    }

    public void showRoutineDescription(RoutineGroup routineGroup) {
        showOnBackStack(R.id.tab_content_container, getRoutineDescriptionFragment(routineGroup), RoutineDescriptionFragment.class.getSimpleName());
    }

    public void showWorkoutSearch() {
        showOnBackStack(R.id.tab_content_container, new SearchResultFragment(), SearchResultFragment.class.getSimpleName());
    }

    public void showWorkoutGenerator(boolean shouldSelectFoamRoller) {
        showOnBackStack(R.id.tab_content_container, WorkoutGeneratorFragment.getInstance(shouldSelectFoamRoller), WorkoutGeneratorFragment.class.getSimpleName());
    }

    public void showHelpFragment() {
        showOnBackStack(R.id.tab_content_container, new HelpFragment(), HelpFragment.class.getSimpleName());
    }

    public void showPrivacyPolicyFragment() {
        showPrivacyPolicy(R.id.tab_content_container);
    }

    public void openCommunityForum() {
        showOnBackStack(R.id.tab_content_container, new CommunityForumFragment(), CommunityForumFragment.class.getSimpleName());
    }

    public void openSwapExercise(WorkoutActivity workoutActivity) {
        showOnBackStack(getContainerLayoutIdForWorkoutPreview(), SwapExerciseListFragment.newInstance(workoutActivity), SwapExerciseListFragment.class.getSimpleName());
    }

    /**
     * Redraws the exercise list of the workout preview after an exercise was swapped.
     */
    public void notifyDataSetChanged() {
        Fragment previewFragment = getSupportFragmentManager().findFragmentByTag(WorkoutPreviewFragment.class.getSimpleName());
        if (previewFragment != null) {
            Fragment listFragment = previewFragment.getChildFragmentManager().findFragmentByTag(WorkoutActivityListFragment.class.getSimpleName());
            if (listFragment instanceof WorkoutActivityListFragment) {
                ((WorkoutActivityListFragment) listFragment).notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends finished workouts the server does not have yet; the database work runs off the main
     * thread.
     */
    public void syncCompletedWorkouts(boolean showProgress, final boolean canHideProgressBar) {
        if (showProgress) {
            showGlobalLoadView(true, null, null, null, 0);
        }
        queryToDB(new DBQueryExecutor() {
            private boolean cancelled;

            @Override
            public Object dbQueryExecution() {
                CompletedWorkout.UploadMissingWorkouts(getApplicationContext());
                return null;
            }

            @Override
            public void onResultFetched(Object DBQueryResult) {
                if (canHideProgressBar) {
                    hideGlobalLoadView();
                }
            }

            @Override
            public void cancel() {
                cancelled = true;
            }

            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });
    }

    /**
     * The toolbar icon of the tab screens opens the profile.
     */
    public void menuOptionsItemSelected() {
        openUserProfileSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_screen_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Workout search belongs to the workout tab's own screen.
        MenuItem searchItem = menu.findItem(R.id.action_workout_search);
        if (searchItem != null) {
            searchItem.setVisible(isWorkoutTabShowing());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_workout_search) {
            showWorkoutSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PROFILE_SETTINGS && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(ProfileSettingsActivity.EXTRA_DATA_IS_LOGOUT, false)) {
            openOnboardingFlow();
        } else if (requestCode == REQUEST_CODE_SIGN_UP && resultCode == RESULT_OK) {
            showFirstView();
        }
    }

    @Override
    protected void onServerResponseReceived(int webServiceType, WebApiResponse webApiResponse) {
        if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_ROUTINE_GROUP_LIST.ordinal()
                || webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_PERSONALISED_ROUTINE_GROUP_LIST.ordinal()) {
            // A list that arrives while the workout tab waits for it is shown at once.
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.tab_content_container);
            if (isWorkoutTabShowing() && !(current instanceof RoutinePagerFragment)) {
                showRoutinePagerFragment();
            }
        } else if (webServiceType == UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA.ordinal()) {
            try {
                UserPreferences.loadServerPreferences(new JSONObject(webApiResponse.getJsonResponseString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getContainerLayoutIdForWorkoutPreview() {
        return R.id.tab_content_container;
    }

    @Override
    protected Class getWorkoutViewActivityClass() {
        return WorkoutViewActivity.class;
    }

    /**
     * The title is set only while a workout preview is showing, not by the template pages of the
     * workout tab.
     */
    @Override
    public void initActionBarForWorkoutPreview(String customTitle) {
        if (getSupportFragmentManager().findFragmentByTag(WorkoutPreviewFragment.class.getSimpleName()) != null) {
            setToolBarTitle(customTitle);
        }
    }

    @Override
    protected WorkoutPreviewFragment instantiateWorkoutPreview(Routine routine) {
        return WorkoutPreviewFragment.getInstance(routine, WorkoutPreviewFragment.class);
    }

    @Override
    protected Class<? extends OnboardingActivity> getSignUpActivityClass() {
        return OnboardingActivity.class;
    }

    @Override
    public void showNextScreen() {
        showFirstView();
    }
}
