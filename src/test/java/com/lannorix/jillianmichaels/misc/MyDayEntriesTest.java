/*
 * Drives the nutrition onboarding, the My-Day and Me tab cards, and their helper screens through
 * Robolectric. Results are read back from the ServerSession with direct server.call queries, such
 * as WS_MY_JOURNEY or WS_MY_DAY, and not only from the UI. Activities started for a result never
 * run on their own. Each test takes the recorded intent from the shadow, builds the target
 * activity itself where it needs to, and feeds the result back with receiveResult. A following
 * settle() or runApi() then lets the uploads run. Every test starts a new server in setUp and
 * stops it in tearDown.
 */
package com.lannorix.jillianmichaels.misc;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsatec.galloway.R;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.ultralitefoot.AMP_OnBoardingActivity;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import com.lannorix.jillianmichaels.ultralitefoot.ImageProcessingActivity;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.TipCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.GreetingCardViewFragment;
import org.robolectric.shadows.ShadowToast;
import android.widget.EditText;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.LogSomeThingElseMealEntryFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MealEntryCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WorkoutCardViewFragment;
import com.lannorix.jillianmichaels.ultralitefoot.MealEntryActivity;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.DataEntryCardViewFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.MyDayDataTaskAlertFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WeightEntryFragment;
import com.lannorix.jillianmichaels.ultralitefoot.OnboardingWeightPickerActivity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WeightEntriesEditListFragment;
import com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments.WeightGraphCardFragment;
import com.lannorix.jillianmichaels.ultralitefoot.ProgressPicDeleteActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.lannorix.jillianmichaels.misc.ServerSession.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My-Day entries against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDayEntriesTest {

    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        // A new session is started for each test and stopped in tearDown.
        server = new ServerSession().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The six AMP steps, each showing its card, then the settings are saved on the server. */
    @Test
    public void ampOnboarding_walksTheSixStepsAndSavesTheSettings() throws Exception {
        // The settings fetch started during setup only runs at the runApi() call below, so the
        // first step's title and button are checked after that call.
        ActivityController<AMP_OnBoardingActivity> controller = Robolectric.buildActivity(AMP_OnBoardingActivity.class).setup();
        AMP_OnBoardingActivity activity = controller.get();
        Button next = activity.findViewById(R.id.continue_btn);
        TextView title = activity.findViewById(R.id.amp_title);
        server.runApi(); // WS_GET_DYN_MEAL_SETTINGS

        assertEquals("AMP Up Your Nutrition", title.getText().toString());
        assertEquals("Start Now", next.getText().toString());
        assertTrue(next.isEnabled());

        // Each Continue click moves the flow forward one step, and the title is checked after
        // idle() to confirm which step is shown.
        next.performClick();
        idle();
        assertEquals("Pick your Goal", title.getText().toString());
        RadioGroup goals = activity.findViewById(R.id.goal_group);
        // Picks the second goal option. The last assertion expects current_calorie_plan to equal
        // the id of calorie_plans[1], so this index and that one must change together.
        goals.check(goals.getChildAt(1).getId());

        next.performClick();
        idle();
        assertEquals("Pick your Schedule", title.getText().toString());
        CheckBox sunday = activity.findViewById(R.id.checkbox_sunday);
        // Sunday is flipped from whatever its starting state is, and the new state is recorded, so
        // the sunday_settings check holds without knowing the default.
        sunday.setChecked(!sunday.isChecked());
        boolean sundayWanted = sunday.isChecked();

        next.performClick();
        idle();
        assertEquals("Number of People", title.getText().toString());
        next.performClick();
        idle();
        assertEquals("Batch Cooking", title.getText().toString());
        next.performClick();
        // runApi is used here instead of idle because the restrictions list on the last step is
        // filled from WS_GET_INGREDIENT_MACROS and must be non-empty before Finish.
        server.runApi(); // WS_GET_INGREDIENT_MACROS
        assertEquals("Food Restrictions", title.getText().toString());
        assertEquals("Finish", next.getText().toString());
        ListView macros = activity.findViewById(R.id.food_restrictions_list_view);
        assertTrue(macros.getAdapter().getCount() > 0);

        next.performClick();
        // Finishing posts two updates in turn. Only after both have run is the activity finishing
        // with RESULT_OK and the onboarding flag set.
        server.runApi(); // WS_UPDATE_INGREDIENT_MACROS, then WS_UPDATE_DYN_MEAL_SETTINGS

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserPreferences.userCompletedAMPOnboarding());
        // The settings are read back with a direct server call, so the assertions cover what the
        // server stored and not just the local preferences.
        JSONObject saved = new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_DYN_MEAL_SETTINGS, null)
                .getJsonResponseString());
        assertEquals(sundayWanted ? 1 : 0, saved.getJSONObject("preferences").getInt("sunday_settings"));
        assertEquals(saved.getJSONArray("calorie_plans").getJSONObject(1).getInt("id"), saved.getInt("current_calorie_plan"));
    }

    /** Backing out of the first step postpones the onboarding. */
    @Test
    public void ampOnboarding_backOnFirstStepCancels() {
        ActivityController<AMP_OnBoardingActivity> controller = Robolectric.buildActivity(AMP_OnBoardingActivity.class).setup();
        // Only the initial settings fetch has to run before back is pressed on the first step.
        server.runApi();
        // On the first step, back cancels the whole flow: the result is RESULT_CANCELED and the
        // completion flag stays false.
        controller.get().onBackPressed();
        idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertFalse(UserPreferences.userCompletedAMPOnboarding());
    }

    /** Backing out of the second step returns to the first. */
    @Test
    public void ampOnboarding_backOnSecondStepReturnsToFirst() {
        ActivityController<AMP_OnBoardingActivity> controller = Robolectric.buildActivity(AMP_OnBoardingActivity.class).setup();
        AMP_OnBoardingActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.amp_title);
        server.runApi();
        activity.findViewById(R.id.continue_btn).performClick();
        idle();
        assertEquals("Pick your Goal", title.getText().toString());

        activity.onBackPressed();
        idle();
        // On a later step, back only returns the flow one step, and the activity stays open.
        assertFalse(activity.isFinishing());
        assertEquals("AMP Up Your Nutrition", title.getText().toString());
    }

    /**
     * Completes the weight task. The alert must name the weight task, and the tap must show
     * WeightEntryFragment and start the weight picker for a result. The given kilograms are then
     * handed back as the picker's result, and the without-weight test passes 0f here.
     */
    private static void weighIn(MainScreen main, float kg) {
        DataEntryCardViewFragment task = task(main, "Log your weight");
        main.click(task.requireView().findViewById(R.id.data_entry_card));
        assertNotNull(main.findOrNull(WeightEntryFragment.class));
        // The picker is never run. Its recorded launch is checked by class, and its result is then
        // faked with receiveResult.
        ShadowActivity.IntentForResult picker = shadowOf(main.activity).getNextStartedActivityForResult();
        assertEquals(OnboardingWeightPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The extra key is written here as a literal, while weightGraphList_editsAndDeletesEntries
        // uses OnboardingWeightPickerActivity.EXTRA_WEIGHT_IN_METRICS_VALUE for the same result.
        shadowOf(main.activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.evsatec.galloway.extra_weight_in_metrics_value", kg));
        // settle() lets the weight upload and the calls that follow it run before the caller reads
        // the alert or the server.
        main.settle();
    }

    /**
     * The My-Day weight task opens the weight picker and uploads the picked weight; the task
     * card goes and the refreshed alert names the next task.
     */
    @Test
    public void weightTask_uploadsThePickedWeight() throws Exception {
        MainScreen main = new MainScreen(server);
        weighIn(main, 72.5f);
        // task() asserts that the alert now names the photo task, which shows the weight task was
        // replaced after the upload.
        task(main, "Take a progress photo");

        JSONArray weights = new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY, null)
                .getJsonResponseString()).getJSONObject("weight_data").getJSONArray("weights");
        assertEquals(1, weights.length());
        // Each weight entry is an array whose first element is the weight, and 72.5 must come back
        // within 0.01.
        assertEquals(72.5, weights.getJSONArray(0).getDouble(0), 0.01);
        assertNull(main.findOrNull(WeightEntryFragment.class));
    }

    /** A picker result without a weight uploads nothing. */
    @Test
    public void weightTask_withoutWeightUploadsNothing() throws Exception {
        MainScreen main = new MainScreen(server);
        // With a zero weight in the picker result, the journey must list no weights afterwards.
        weighIn(main, 0f);

        JSONArray weights = new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY, null)
                .getJsonResponseString()).getJSONObject("weight_data").getJSONArray("weights");
        assertEquals(0, weights.length());
    }

    /** Taps the meal card at the index (0 Breakfast, 1 Lunch, ...) and the option the sheet offers. */
    private static void mealOption(MainScreen main, int card, int option) {
        // findAll returns cards in fragment-tree order, so the index counts meal cards in the
        // order they were added, with 0 for Breakfast and 1 for Lunch.
        MealEntryCardViewFragment meal = main.findAll(MealEntryCardViewFragment.class).get(card);
        main.click(meal.requireView().findViewById(R.id.meal_card_view));
        // The option is looked up in whichever dialog was shown last, so it must be the sheet that
        // the card tap just opened.
        main.click(ShadowDialog.getLatestDialog().findViewById(option));
    }

    private static Intent openMealEntry(MainScreen main, int card) {
        mealOption(main, card, R.id.edit_meal_option);
        ShadowActivity.IntentForResult entry = shadowOf(main.activity).getNextStartedActivityForResult();
        assertEquals(MealEntryActivity.class.getName(), entry.intent.getComponent().getClassName());
        return entry.intent;
    }

    /**
     * The Lunch card's recipe, logged as planned, is posted with its recipe, meal type and zoned time, comes back
     * as the Lunch card's record, and that card's Details opens the recipe.
     */
    @Test
    public void mealCard_logsTheRecipeAndShowsItsDetails() throws Exception {
        MainScreen main = new MainScreen(server);
        // Opening the entry only records the intent, so the MealEntryActivity is built here from
        // that intent.
        Intent entryIntent = openMealEntry(main, 1);
        MealEntryActivity entry = Robolectric.buildActivity(MealEntryActivity.class, entryIntent).setup().get();
        assertEquals("Add a Lunch", entry.getSupportActionBar().getTitle().toString());
        entry.findViewById(R.id.save_btn).performClick();
        assertTrue(entry.isFinishing());

        // The entry's result intent is passed back to the main activity, and settle() then runs
        // the meal post and the calls that follow it.
        shadowOf(main.activity).receiveResult(entryIntent, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        main.settle();
        JSONArray cards = new JSONArray(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_DAY, null).getJsonResponseString());
        JSONObject lunch = null;
        // Exactly one mealRecord card is expected. A second one fails the assertNull, and none
        // leaves lunch null, so the name check below throws.
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("cellType").equals("mealRecord")) {
                assertNull(lunch);
                lunch = cards.getJSONObject(i).getJSONObject("cellData");
            }
        }
        assertEquals("Lunch", lunch.getString("name"));
        int recipeId = lunch.getJSONObject("recipe").getInt("id");
        assertEquals(recipeId, lunch.getJSONObject("record").getInt("recipeId"));
        // consumedAt must contain a T separator and end in a four-digit offset such as +0200 or
        // -0500, which makes it a zoned timestamp.
        assertTrue(lunch.getJSONObject("record").getString("consumedAt").matches(".*T.*[+-]\\d{4}"));

        mealOption(main, 1, R.id.detailMealOption);
        // After Details, the tab container holds a fragment whose URL argument contains the recipe
        // id between slashes.
        Bundle shown = main.activity.getSupportFragmentManager().findFragmentById(R.id.tab_content_container).getArguments();
        assertTrue(shown.getString(WebViewFragment.EXTRA_URL_TO_LOAD).contains("/newui_recipe_detail/" + recipeId + "/"));
    }

    /**
     * The "log something else" card opens a custom entry, which stays open without a food name or
     * calories; logged as Extra, the meal gets a card of its own.
     */
    @Test
    public void logSomethingElse_customMealNeedsNameAndCaloriesAndIsShown() {
        MainScreen main = new MainScreen(server);
        main.click(main.find(LogSomeThingElseMealEntryFragment.class).requireView().findViewById(R.id.meal_card_view));
        // The sheet's edit option starts the custom entry for a result, just as mealOption does
        // for a regular meal card.
        main.click(ShadowDialog.getLatestDialog().findViewById(R.id.edit_meal_option));
        Intent entryIntent = shadowOf(main.activity).getNextStartedActivityForResult().intent;
        MealEntryActivity entry = Robolectric.buildActivity(MealEntryActivity.class, entryIntent).setup().get();
        ((EditText) entry.findViewById(R.id.calories_text_view)).setText("0");
        entry.findViewById(R.id.save_btn).performClick();
        assertFalse(entry.isFinishing());
        assertTrue(ShadowToast.showedToast("Enter a food name for your meal."));
        assertTrue(ShadowToast.showedToast("Enter a value for calories."));

        ((EditText) entry.findViewById(R.id.food_name_text_view)).setText("Trail mix");
        ((EditText) entry.findViewById(R.id.calories_text_view)).setText("250");
        // Extra is chosen as the meal type before saving, and the meal must then appear on a card
        // named Trail mix.
        entry.findViewById(R.id.meal_type_extra).performClick();
        entry.findViewById(R.id.save_btn).performClick();
        shadowOf(main.activity).receiveResult(entryIntent, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        main.settle();
        boolean shown = false;
        for (MealEntryCardViewFragment card : main.findAll(MealEntryCardViewFragment.class)) {
            TextView name = card.requireView().findViewById(R.id.txt_meal_recipe_name);
            // The null check skips cards without that name view, and any matching card sets shown.
            shown |= name != null && "Trail mix".contentEquals(name.getText());
        }
        assertTrue(shown);
    }

    /** My Day's workout card names the program's next workout and its length. */
    @Test
    public void workoutCard_showsTheNextWorkoutsTitleAndLength() {
        // Selecting routine 2001 through the app prefs upload, before the screen starts, gives My
        // Day a program whose next workout is titled Day 1.
        server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS, "{\"selected_routine\":2001}");
        View card = new MainScreen(server).find(WorkoutCardViewFragment.class).requireView();
        assertEquals("Day 1", ((TextView) card.findViewById(R.id.workout_template_title)).getText().toString());
        // The duration text keeps a trailing space, so the expected string includes it.
        assertEquals("20m ", ((TextView) card.findViewById(R.id.workout_duration)).getText().toString());
    }

    /** The My-Day alert for the first pending data task (weight before selfie), checked by its title. */
    private static DataEntryCardViewFragment task(MainScreen main, String name) {
        // find() fails the test when no alert is shown, and the returned alert is itself the
        // DataEntryCardViewFragment that callers tap.
        MyDayDataTaskAlertFragment alert = main.find(MyDayDataTaskAlertFragment.class);
        String title = ((TextView) alert.requireView().findViewById(R.id.my_day_alert_title_text)).getText().toString();
        // The name is lower-cased before matching, so the title must contain, for example, "log
        // your weight" in lower case. The title becomes the failure message.
        assertTrue(title, title.contains(name.toLowerCase()));
        return alert;
    }

    /** The progress-photo task picks a gallery photo, crops it and uploads it. */
    @Test
    public void selfieTask_picksCropsAndUploadsAPhoto() throws Exception {
        // A weight is uploaded before the screen starts, so the alert already names the photo
        // task.
        server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD, "{\"weight\":70}");
        MainScreen main = new MainScreen(server);
        main.click(task(main, "Take a progress photo").requireView().findViewById(R.id.data_entry_card));
        // The first item of the source dialog is chosen, and the next activity started for a
        // result must be an ACTION_GET_CONTENT gallery pick.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        main.settle();
        ShadowActivity.IntentForResult gallery = shadowOf(main.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picked = new File(server.app.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 300x400 JPEG is written so that the cropper has an image to decode from the
            // returned file URI.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery result carries the file URI as its data, the way a picked image does.
        shadowOf(main.activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        main.settle();
        ShadowActivity.IntentForResult crop = shadowOf(main.activity).getNextStartedActivityForResult();
        assertEquals(ImageProcessingActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built from the recorded intent, and its result is passed back in the
        // same way as the meal entry's.
        ImageProcessingActivity cropper = Robolectric.buildActivity(ImageProcessingActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_image_btn).performClick();
        shadowOf(main.activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        main.settle();

        JSONArray photos = new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY, null)
                .getJsonResponseString()).getJSONObject("photos").getJSONArray("progress_pics");
        assertEquals(1, photos.length());
    }

    /** My Day opens with the greeting card, addressed to the user. */
    @Test
    public void greetingCard_greetsTheUser() {
        View card = new MainScreen(server).find(GreetingCardViewFragment.class).requireView();
        assertEquals("Hello, Jo", ((TextView) card.findViewById(R.id.txt_hello_and_user_name)).getText().toString());
    }

    /** The tip card opens its bottom sheet with the long description. */
    @Test
    public void tipCard_opensTheTip() {
        MainScreen main = new MainScreen(server);
        TipCardViewFragment tip = main.find(TipCardViewFragment.class);
        // Only non-empty text is required of the tip's title and of its long description.
        String title = ((TextView) tip.requireView().findViewById(R.id.tip_tittle)).getText().toString();
        assertFalse(title.isEmpty());
        main.click(tip.requireView().findViewById(R.id.tip_card));
        TextView longDesc = ShadowDialog.getLatestDialog().findViewById(R.id.tip_long_desc);
        assertFalse(longDesc.getText().toString().isEmpty());
    }

    /** Each My-Day refresh (here on coming back to the Plan tab) shows one tip card. */
    @Test
    public void tipCard_oneAfterRefreshes() {
        // Two round trips between Me and Plan each refresh My Day. Exactly one tip card must
        // remain afterwards, so a refresh replaces the tip rather than adding another.
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.me_title);
        main.selectTab(R.string.plan_title);
        main.selectTab(R.string.me_title);
        main.selectTab(R.string.plan_title);
        assertEquals(1, main.findAll(TipCardViewFragment.class).size());
    }

    /**
     * Reads one list from the WS_MY_JOURNEY response, for example journey("photos",
     * "progress_pics") for the uploaded photos.
     */
    private JSONArray journey(String key, String list) throws Exception {
        return new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MY_JOURNEY, null)
                .getJsonResponseString()).getJSONObject(key).getJSONArray(list);
    }

    /** From the Me weight graph's list, one entry is edited through the picker and another deleted. */
    @Test
    public void weightGraphList_editsAndDeletesEntries() throws Exception {
        // Weights of 70 and then 80 are uploaded. The list shows the newest entry first, so row 0
        // is 80 kg and row 1 is 70 kg.
        server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD, "{\"weight\":70}");
        server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_UPLOAD, "{\"weight\":80}");
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.me_title);
        main.click(main.find(WeightGraphCardFragment.class).requireView().findViewById(R.id.weight_edit_button));
        ListView list = main.find(WeightEntriesEditListFragment.class).getListView();
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());

        main.click(rows.getView(0, null, list).findViewById(R.id.edit_btn)); // newest first: 80 kg
        ShadowActivity.IntentForResult picker = shadowOf(main.activity).getNextStartedActivityForResult();
        shadowOf(main.activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(OnboardingWeightPickerActivity.EXTRA_WEIGHT_IN_METRICS_VALUE, 78f));
        main.settle();
        // The edited 80 kg entry sits at index 1 of the journey weights and reads 78 after the
        // edit, so that list runs oldest first, the opposite order to the rows.
        assertEquals(78, journey("weight_data", "weights").getJSONArray(1).getDouble(0), 0.01);
        // rows.getView is called again to build row 0 from the adapter's current data, which shows
        // that the edit reached the list.
        assertEquals("78.0 kg", ((TextView) rows.getView(0, null, list).findViewById(R.id.weight_txt)).getText().toString());
        // the profile weight follows the latest entry
        assertEquals(78, new JSONObject(server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_USER_DATA, null)
                .getJsonResponseString()).getDouble("weight"), 0.01);

        // Row 1 is the 70 kg entry. Confirming the dialog deletes it, which leaves only the 78 kg
        // entry, both on the server and in the adapter.
        main.click(rows.getView(1, null, list).findViewById(R.id.delete_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main.settle();
        JSONArray weights = journey("weight_data", "weights");
        assertEquals(1, weights.length());
        assertEquals(78, weights.getJSONArray(0).getDouble(0), 0.01);
        assertEquals(1, rows.getCount());
    }

    /**
     * The schedule task, with the calendar refused for good, sends the user to the app settings;
     * allowed there, the date picker opens on return.
     */
    @Test
    public void scheduleTask_calendarAllowedInSettingsOpensTheDatePicker() throws Exception {
        server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_UPLOAD_APP_PREFS, "{\"selected_routine\":2001}");
        MainScreen main = new MainScreen(server);
        // The schedule card is taken as the DataEntryCardViewFragment that is not the task alert.
        // If several qualify, the last one in tree order is used.
        DataEntryCardViewFragment card = null;
        for (DataEntryCardViewFragment found : main.findAll(DataEntryCardViewFragment.class))
            if (!(found instanceof MyDayDataTaskAlertFragment))
                card = found;
        main.click(card.requireView().findViewById(R.id.data_entry_card));

        ShadowActivity.PermissionsRequest ask = shadowOf(main.activity).getLastRequestedPermission();
        // The permission request is answered as denied by calling the callback directly, and the
        // positive button of the dialog that follows leads to the app settings screen.
        main.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The calendar permissions are granted while the user is in settings. Returning with
        // RESULT_CANCELED still opens the date picker, so the picker depends on the permissions
        // and not on the result code.
        shadowOf(server.app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        shadowOf(main.activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /** The weight picker offers only its range (77-399 lbs by default) and hands pounds back in kg. */
    @Test
    public void weightPicker_offersItsRangeAndReturnsKg() {
        OnboardingWeightPickerActivity picker = Robolectric.buildActivity(OnboardingWeightPickerActivity.class,
                new Intent(server.app, OnboardingWeightPickerActivity.class)).setup().get();
        NumberPicker weight = picker.findViewById(R.id.weight_number_picker);
        // The picker offers 77 to 399 lbs. The starting 154 is the stored 70 kg in pounds (70 /
        // 0.4536 ≈ 154.3, shown as 154).
        assertEquals(77, weight.getMinValue());
        assertEquals(399, weight.getMaxValue());
        assertEquals(154, weight.getValue()); // the stored 70 kg

        weight.setValue(150);
        picker.findViewById(R.id.save_button).performClick();
        // 150 lbs × 0.4536 ≈ 68.04 kg, which is returned in the extra and also stored as the
        // user's weight.
        assertEquals(68.04f, shadowOf(picker).getResultIntent().getFloatExtra(OnboardingWeightPickerActivity.EXTRA_WEIGHT_IN_METRICS_VALUE, 0), 0.01f);
        assertEquals(68.04f, UserPreferences.getWeightKG(), 0.01f);
    }

    /** The tenths picker adds its digit to the picked weight. */
    @Test
    public void weightPicker_keepsTheTenths() {
        OnboardingWeightPickerActivity picker = Robolectric.buildActivity(OnboardingWeightPickerActivity.class,
                new Intent(server.app, OnboardingWeightPickerActivity.class)).setup().get();
        ((NumberPicker) picker.findViewById(R.id.weight_number_picker)).setValue(150);
        ((NumberPicker) picker.findViewById(R.id.second_number_picker)).setValue(5);
        picker.findViewById(R.id.save_button).performClick();
        // The whole value 150 plus the tenths digit 5 gives 150.5 lbs, and 150.5 × 0.4536 ≈ 68.27
        // kg.
        assertEquals(68.27f, shadowOf(picker).getResultIntent().getFloatExtra(OnboardingWeightPickerActivity.EXTRA_WEIGHT_IN_METRICS_VALUE, 0), 0.01f);
    }

    /** A progress photo is deleted from its detail screen after confirming. */
    @Test
    public void progressPhoto_deletedAfterConfirming() throws Exception {
        File photo = new File(server.app.getFilesDir(), "progress.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo is uploaded straight to the server, so the journey lists one progress pic
        // whose image_ref and id are used to open the detail screen.
        server.upload(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_USER_PHOTO_UPLOAD, "photoFilePath", photo);
        JSONObject pic = journey("photos", "progress_pics").getJSONObject(0);
        Intent open = new Intent(server.app, ProgressPicDeleteActivity.class)
                .putExtra(ProgressPicDeleteActivity.EXTRA_DATA_IMAGE_URL, pic.getString("image_ref"))
                .putExtra(ProgressPicDeleteActivity.EXTRA_DATA_IMAGE_ID, pic.getLong("id"));
        ProgressPicDeleteActivity detail = Robolectric.buildActivity(ProgressPicDeleteActivity.class, open).setup().get();

        // Delete first asks for confirmation, and the alert's positive button confirms it.
        detail.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After runApi has run the delete request, the detail screen finishes with RESULT_OK and
        // the journey lists no photos.
        server.runApi();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(0, journey("photos", "progress_pics").length());
    }
}
