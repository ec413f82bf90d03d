/*
 * Robolectric tests for run tools: the shoe tracker in profile settings, plus the magic mile,
 * weather, quick-start, drills, groups and mood features on the main screen. The main-screen tests
 * build a MainScreen on a fresh ServerSession. The shoe tracker tests build
 * GW_ProfileSettingsActivity directly and call idle() after every click, so that dialogs open and
 * list updates land before the next step. Lists are measured and laid out by hand, because only
 * laid-out RecyclerView rows exist for getChildAt. Results are checked in views and in
 * UserPreferences and GallowayPreferences.
 */
package com.lannorix.jillianmichaels.misc;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;
import com.evsatec.galloway.activities.GW_ProfileSettingsActivity;
import com.evsatec.galloway.activities.ShoeTrackerFragment;
import com.evsatec.galloway.bottomsheets.AddNewShoeBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.ClimateDetailBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.EditShoeBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.MagicMilePicker;
import com.evsatec.galloway.bottomsheets.PacePicker;
import com.evsatec.galloway.bottomsheets.RemoveShoeBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.ShoeSelectionBottomDialogFrag;
import com.evsatec.galloway.fragments.GW_ModeCardFrag;
import com.evsatec.galloway.fragments.MagicMileCalculator;
import com.evsatec.galloway.fragments.PaceCardFrag;
import com.evsatec.galloway.fragments.QuickStartFrag;
import com.evsatec.galloway.fragments.RunWalkRatioCardFrag;
import com.evsatec.galloway.fragments.WeatherCardViewFrag;
import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.GallowayPreferences;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.evsatec.galloway.fragments.ExpandableCardViewFrag;
import com.evsatec.galloway.fragments.IntervalFrag;
import com.evsatec.galloway.fragments.GW_MyPlanFrag;
import com.evsatec.galloway.fragments.MoodFrag;
import java.time.Duration;
import org.json.JSONArray;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Run tools from the main screen and the profile settings, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RunToolsTest {

    /**
     * A new session per test; the shoe tracker tests never call it, but it is still started and
     * stopped around them.
     */
    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        server = new ServerSession().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * requireView throws if the dialog has no view yet, so callers idle after the click that opens
     * it.
     */
    private static View dialogView(GW_ProfileSettingsActivity activity, Class<? extends DialogFragment> type) {
        return MainScreen.find(activity, type).requireView();
    }

    /**
     * A RecyclerView only binds rows during layout. Measuring it exactly at 1080 by 1920 and
     * laying it out at the origin makes the visible rows exist; it is called again after each
     * change so the rows match the adapter.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * An empty string leaves its field blank. The idle after saving lets the dialog's result reach
     * the list before the caller checks it.
     */
    private static void fillShoe(View form, String name, String start, String max) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.starting_distance)).setText(start);
        ((EditText) form.findViewById(R.id.max_distance)).setText(max);
        form.findViewById(R.id.save_tv).performClick();
        idle();
    }

    /**
     * Idling after setup lets the activity finish starting before the tap. The controller is
     * returned so tests can pause or recreate the activity.
     */
    private static ActivityController<GW_ProfileSettingsActivity> openShoeTracker() {
        ActivityController<GW_ProfileSettingsActivity> controller = Robolectric.buildActivity(GW_ProfileSettingsActivity.class).setup();
        idle();
        controller.get().findViewById(R.id.shoe_tracker).performClick();
        idle();
        return controller;
    }

    /** Add a shoe, select it, edit it and remove it; the list is kept in the prefs on pause. */
    @Test
    public void shoeTracker_addSelectEditRemove() throws Exception {
        ActivityController<GW_ProfileSettingsActivity> controller = openShoeTracker();
        GW_ProfileSettingsActivity activity = controller.get();
        RecyclerView shoes = laidOut(MainScreen.find(activity, ShoeTrackerFragment.class).requireView().findViewById(R.id.recyclerview));

        // With no shoes, row 0 holds the add button. After adding, there are 2 items (the add row
        // and one shoe), and row 0 is the new shoe.
        shoes.getChildAt(0).findViewById(R.id.img_view_add).performClick();
        idle();
        fillShoe(dialogView(activity, AddNewShoeBottomDialogFrag.class), "Trail", "120", "500");
        laidOut(shoes);
        assertEquals(2, shoes.getAdapter().getItemCount());
        assertEquals("Trail", ((TextView) shoes.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());

        // A long press opens the selection sheet: the first one selects the shoe, the second opens
        // the edit form.
        shoes.getChildAt(0).findViewById(R.id.container).performLongClick();
        idle();
        dialogView(activity, ShoeSelectionBottomDialogFrag.class).findViewById(R.id.selectTv).performClick();
        idle();
        shoes.getChildAt(0).findViewById(R.id.container).performLongClick();
        idle();
        dialogView(activity, ShoeSelectionBottomDialogFrag.class).findViewById(R.id.editTv).performClick();
        idle();
        // A starting distance of 620 is past the maximum of 500, so the limit-crossed text shows.
        fillShoe(dialogView(activity, EditShoeBottomDialogFrag.class), "Trail", "620", "500");
        laidOut(shoes);
        assertEquals(View.VISIBLE, shoes.getChildAt(0).findViewById(R.id.limit_crossed_text).getVisibility());

        // Pausing stores the list in the prefs. It holds 1 entry, the shoe without the add row,
        // with the edited starting distance 620.
        controller.pause();
        JSONArray saved = new JSONArray(UserPreferences.getShoeTrackerData());
        assertEquals(1, saved.length());
        assertEquals(620, saved.getJSONObject(0).getLong("startingDistance"));
    }

    /** A shoe edit open while the screen is recreated closes; the tracker still lists the shoe. */
    @Test
    public void shoeTracker_editClosesOnRecreation() {
        ActivityController<GW_ProfileSettingsActivity> controller = openShoeTracker();
        RecyclerView shoes = laidOut(MainScreen.find(controller.get(), ShoeTrackerFragment.class).requireView().findViewById(R.id.recyclerview));
        shoes.getChildAt(0).findViewById(R.id.img_view_add).performClick();
        idle();
        fillShoe(dialogView(controller.get(), AddNewShoeBottomDialogFrag.class), "Trail", "120", "500");
        laidOut(shoes).getChildAt(0).findViewById(R.id.container).performLongClick();
        idle();
        dialogView(controller.get(), ShoeSelectionBottomDialogFrag.class).findViewById(R.id.editTv).performClick();
        idle();

        // Recreating the activity while the edit sheet is open; afterwards the tracker has no
        // child fragments, so the sheet is gone, and it still lists 2 items.
        controller.recreate();
        idle();

        ShoeTrackerFragment tracker = MainScreen.find(controller.get(), ShoeTrackerFragment.class);
        assertTrue(tracker.getChildFragmentManager().getFragments().isEmpty());
        assertEquals(2, ((RecyclerView) tracker.requireView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    /** A shoe form with an empty field closes without adding a shoe. */
    @Test
    public void shoeTracker_incompleteFormAddsNothing() {
        GW_ProfileSettingsActivity activity = openShoeTracker().get();
        RecyclerView shoes = laidOut(MainScreen.find(activity, ShoeTrackerFragment.class).requireView().findViewById(R.id.recyclerview));
        shoes.getChildAt(0).findViewById(R.id.img_view_add).performClick();
        idle();
        // The starting distance is left blank, so saving adds nothing and only the add row stays.
        fillShoe(dialogView(activity, AddNewShoeBottomDialogFrag.class), "Road", "", "400");
        assertEquals(1, shoes.getAdapter().getItemCount());
    }

    /** Resources → Magic mile; the picker saves the new mile time and the calculator shows it. */
    @Test
    public void magicMile_pickerChangesTheCalculator() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.resources_title);
        main.click(R.id.magic_mile_btn);
        MagicMileCalculator calculator = main.find(MagicMileCalculator.class);
        RecyclerView paces = calculator.requireView().findViewById(R.id.recyclerview);
        // Paces are listed for the current mile time before any change.
        assertTrue(paces.getAdapter().getItemCount() > 0);

        main.click(calculator.requireView().findViewById(R.id.current_magic_mile_text));
        View picker = main.find(MagicMilePicker.class).requireView();
        ((NumberPicker) picker.findViewById(R.id.minute_number_picker)).setValue(9);
        ((NumberPicker) picker.findViewById(R.id.second_number_picker)).setValue(30);
        // 9 minutes 30 seconds is saved as 9 × 60 + 30 = 570 seconds.
        main.click(picker.findViewById(R.id.save_btn));

        assertEquals(570, GallowayPreferences.getCurrentMagicMile());
        assertTrue(((TextView) calculator.requireView().findViewById(R.id.current_magic_mile_text)).getText().toString().contains("9:30"));
    }

    /** The weather card asks the server for the device's place and the climate sheet advises by it. */
    @Test
    public void weatherCard_showsTheServersWeatherAndClimateAdvice() {
        // The permission and the location are set before the screen is built, so the weather card
        // finds a place when it loads.
        shadowOf(server.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.75);
        here.setLongitude(-84.39);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) server.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MainScreen main = new MainScreen(server);
        WeatherCardViewFrag card = main.find(WeatherCardViewFrag.class);
        // settle lets the server's weather response arrive before the checks.
        main.settle();

        // The response is kept in the prefs as JSON with a temp field, and the card shows it in
        // Fahrenheit.
        assertTrue(UserPreferences.getWeatherCardJSONString().contains("\"temp\""));
        assertTrue(((TextView) card.requireView().findViewById(R.id.temperature_value)).getText().toString().contains("\u00B0 F"));
        // Tapping the card opens the climate sheet, whose advice text must not be empty.
        main.click(card.requireView());
        TextView clothing = main.find(ClimateDetailBottomDialogFrag.class).requireView().findViewById(R.id.textView11);
        assertFalse(clothing.getText().toString().isEmpty());
    }

    /** The quick-start cards change run pace, run/walk ratio and treadmill mode (the treadmill equipment). */
    @Test
    public void quickStartCards_changePaceRatioAndMode() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.nav_workout_title);
        // Waits for the quick-start page, so the cards looked up below are already on screen.
        main.find(QuickStartFrag.class);

        TextView runPace = main.find(PaceCardFrag.class).requireView().findViewById(R.id.run_pace);
        main.click(runPace);
        View picker = main.find(PacePicker.class).requireView();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(35);
        main.click(picker.findViewById(R.id.done_btn));
        // The picked pace is saved as an intensity offset; the card text must then equal
        // GallowayPreferences.runPaceString(), which is read from the same saved state.
        assertEquals(3, UserPreferences.UserIntensityOffset());
        assertEquals(GallowayPreferences.runPaceString(), runPace.getText().toString());

        main.click(main.find(RunWalkRatioCardFrag.class).requireView().findViewById(R.id.run_ratio));
        View ratioPicker = main.find(PacePicker.class).requireView();
        ((NumberPicker) ratioPicker.findViewById(R.id.number_picker)).setValue(2);
        main.click(ratioPicker.findViewById(R.id.done_btn));
        int ratioKey = UserPreferences.getCardioRatioKey();
        // Picking a ratio must leave a nonzero ratio key.
        assertTrue(ratioKey != 0);

        ((CheckBox) main.find(GW_ModeCardFrag.class).requireView().findViewById(R.id.treadmill_selection_btn)).setChecked(true);
        // setChecked fires the card's listener, and idle lets its work finish. Treadmill mode
        // means not outdoor and adds the equipment with that id.
        idle();
        assertFalse(UserPreferences.isOutdoorSelected());
        assertTrue(UserPreferences.getAvailableEquipment().contains(DBSearchUtils.GetObjectWithID(Equipment.class, 258015)));
    }

    /** The drills page's interval card picks an interval and the routine linked to it. */
    @Test
    public void drillsIntervalCard_picksIntervalAndRoutine() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.nav_workout_title);
        IntervalFrag interval = main.find(IntervalFrag.class);
        TextView count = interval.requireView().findViewById(R.id.interval_value);
        // The card starts at 4. Picker value 2 then shows 6 and links the routine 2152.
        assertEquals("4", count.getText().toString());

        main.click(count);
        View picker = main.find(PacePicker.class).requireView();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(2);
        main.click(picker.findViewById(R.id.done_btn));
        assertEquals("6", count.getText().toString());
        assertEquals(2152, interval.getLinkedRoutineIdWithInterval());
    }

    /** Resources → Groups & events shows the country cards; a card opens its training events. */
    @Test
    public void groupsAndEvents_showsCountryCardsWithEvents() {
        MainScreen main = new MainScreen(server);
        main.selectTab(R.string.resources_title);
        main.click(R.id.groups_and_events_btn);
        RecyclerView countries = laidOut(main.find(ExpandableCardViewFrag.class).requireView().findViewById(R.id.recyclerview));
        // 7 country cards are listed, and the first row is USA.
        assertEquals(7, countries.getAdapter().getItemCount());

        View usa = countries.getChildAt(0);
        assertEquals("USA", ((TextView) usa.findViewById(R.id.title)).getText().toString());
        // Tapping the card shows its hidden event list. The outer list is laid out again, since
        // the new rows are only created by the next layout, and then 3 events are shown.
        main.click(usa.findViewById(R.id.cardview));
        RecyclerView events = usa.findViewById(R.id.hidden_container);
        assertEquals(View.VISIBLE, events.getVisibility());
        laidOut(countries);
        assertEquals(3, events.getChildCount());
    }

    /**
     * The Plan toolbar's mood opens the check-in; a picked mood is saved, the check-in closes, and
     * the toolbar shows the mood and opens the check-in again.
     */
    @Test
    public void moodCheckIn_savesThePickedMood() throws Exception {
        MainScreen main = new MainScreen(server);
        // The mood status sits in the main activity's toolbar, outside any fragment.
        TextView status = main.activity.findViewById(R.id.status);
        main.click(status);
        pickMood(main, R.id.tired);
        assertEquals(MoodFrag.MOOD_TYPE.TIRED.ordinal(), UserPreferences.getMoodType());
        // The check-in closes itself a while after a mood is saved; 3 s of looper time lets that
        // run, and then the status reads "Feeling" plus the mood.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Feeling " + main.activity.getString(R.string.tired), ((TextView) main.activity.findViewById(R.id.status)).getText().toString());
        assertNull(main.findOrNull(MoodFrag.class));
        main.click(main.activity.findViewById(R.id.status));
        main.find(MoodFrag.class);
    }

    /** Back right after a mood is picked closes the check-in only, not the screen under it. */
    @Test
    public void moodCheckIn_backBeforeItClosesItselfLeavesThePlan() throws Exception {
        MainScreen main = new MainScreen(server);
        main.click(main.activity.findViewById(R.id.status));
        View mood = pickMood(main, R.id.happy);
        assertEquals(MoodFrag.MOOD_TYPE.HAPPY.ordinal(), UserPreferences.getMoodType());

        // Back is pressed before the check-in closes itself. After the delay runs out, only the
        // check-in is gone: the plan is still shown and the activity keeps running.
        main.click(mood.findViewById(R.id.back_btn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNull(main.findOrNull(MoodFrag.class));
        assertTrue(main.shown() instanceof GW_MyPlanFrag);
        assertFalse(main.activity.isFinishing());
    }

    /** Taps a mood on the open check-in and lets its transition run until the mood is saved. */
    private static View pickMood(MainScreen main, int moodId) throws InterruptedException {
        // The view is returned so the caller can tap its back button.
        View mood = main.find(MoodFrag.class).requireView();
        MotionLayout motion = mood.findViewById(R.id.motion_layout);
        main.click(mood.findViewById(moodId));
        // Frames are drawn into an offscreen bitmap the size of the motion layout; drawing lets
        // the transition move forward.
        Canvas frame = new Canvas(Bitmap.createBitmap(motion.getWidth(), motion.getHeight(), Bitmap.Config.ARGB_8888));
        // MotionLayout times its transition (1.2 s) by the real clock.
        for (int i = 0; i < 60 && UserPreferences.getMoodType() == -1; i++) {
            // At most 60 rounds of 50 ms (3 s of real time), stopping once the mood type is no
            // longer -1. Each round sleeps in real time, advances the looper by the same 50 ms and
            // draws a frame.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            motion.draw(frame);
        }
        return mood;
    }
}
