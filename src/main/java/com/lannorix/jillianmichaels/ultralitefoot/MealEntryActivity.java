/*
 * Lets the user log one meal and returns it to the caller as a JSON meal entry in the activity
 * result. onCreate parses an optional meal card passed as JSON, then picks the meal type and the
 * on-plan or custom choice. Radio listeners copy values from the card's record or recipe into the
 * fields, and populateViews then pushes those fields into the views. onResume sets the clock to
 * now and repopulates. saveData reads the views back into the fields, validates them, builds the
 * payload with createMealEntryJsonForServer and finishes with RESULT_OK.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealEntryRecordBean;
import com.lannorix.jillianmichaels.md_mj_bean.RecipeBean;
import com.lannorix.jillianmichaels.parsers.MyDayJsonParser;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MealEntryActivity extends BaseActivity {
    /**
     * Result extra key; its value is the string form of the object built by
     * createMealEntryJsonForServer.
     */
    public static final String DATA_RESULT_MEAL_ENTRY_JSON = "data_result_meal_entry_json";
    /**
     * Intent extra key holding the raw card JSON that onCreate hands to
     * MyDayJsonParser.parseACard.
     */
    public static final String EXTRA_MEAL_JSON = "extra_meal_card_raw_json";
    public static final int MEAL_ENTRY_REQUEST_CODE = 11011;
    private static final String TAG = MealEntryActivity.class.getSimpleName();
    private int recipeId;
    /**
     * Formatted timestamp that displayTimeOnTextView rebuilds from calender; isDataValid refuses
     * to save while it is empty.
     */
    private String consumedAt;
    /**
     * Id of an existing record from the card; it stays 0 when there is none, and then the payload
     * has no "id" key.
     */
    private long mealRecordId;
    private String foodName;
    private int caloriesConsumed;
    private RadioButton onPlanMealEntryRadioBtn;
    private RadioButton onSomethingElseMealEntryRadioBtn;
    private RadioGroup mealTypeRadioGroup;
    private ImageView mealImageView;

    private MealType mealType;

    private String mealImageToDisplay;
    private Calendar calender;

    private EditText foodNameEditText;
    private EditText caloriesEditText;
    private TextView timeTextView;

    private MealCellInfoBean mealCellInfoBean;

    /**
     * Declaration order is load-bearing: ordinal + 1 is the meal_type_id sent, and the ordinal is
     * also the child index in the meal type radio group. For example, LUNCH has ordinal 1, so it
     * sends id 2 and checks child 1.
     */
    private enum MealType {
        BREAKFAST("Breakfast"),
        LUNCH("Lunch"),
        SNACK("Snack"),
        DINNER_MAIN("Dinner: Main"),
        DINNER_SIDE("Dinner: Side"),
        EXTRA("Extra");

        private String mealTypeName;

        MealType(String s) {
            this.mealTypeName = s;
        }

        private MealType getMealType() {
            return this;
        }

        private int getMealTypeId() {
            return this.ordinal() + 1;
        }

        private String getMealTypeName() {
            return mealTypeName;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_entry);
        initActionBar();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.meal_entry_radio_group);

        onPlanMealEntryRadioBtn = (RadioButton) findViewById(R.id.on_plan_meal_entry_radio_btn);
        onSomethingElseMealEntryRadioBtn = (RadioButton) findViewById(R.id.custom_meal_entry_radio_btn);

        timeTextView = (TextView) findViewById(R.id.time_text_view);

        mealTypeRadioGroup = (RadioGroup) findViewById(R.id.mealtype_select_radio_group);

        mealImageView = (ImageView) findViewById(R.id.addLunch_card_mealCard_image);
        mealImageView.setClipToOutline(true);

        foodNameEditText = (EditText) findViewById(R.id.food_name_text_view);
        caloriesEditText = (EditText) findViewById(R.id.calories_text_view);
        Button saveBtn = (Button) findViewById(R.id.save_btn);
        View timeContainer = findViewById(R.id.time_container);

        // calories are entered as a number
        caloriesEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        saveBtn.setOnClickListener(v -> saveData());
        // Registered before the setChecked calls further down, so those calls fire this listener
        // and load the card's values. The branch follows which button is checked, not checkedId.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (onPlanMealEntryRadioBtn.isChecked()) {
                onPlanSelected();
            } else if (onSomethingElseMealEntryRadioBtn.isChecked()) {
                onSomethingElseSelected();
            }
            // Runs after the fields change so that the views show the newly chosen values.
            populateViews();
        });

        mealTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The child index, not the view id, picks the enum value, so the group's children must
            // follow MealType order.
            RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
            if (radioButton != null) {
                mealType = MealType.values()[group.indexOfChild(radioButton)];
            }
        });

        CardInfoBean cardInfoBean = null;
        String cardJson = getIntent().getStringExtra(EXTRA_MEAL_JSON);
        // A missing or empty extra, or JSON that fails to parse (only logged), leaves cardInfoBean
        // null. None of the branches below then run, so mealCellInfoBean stays null.
        if (!TextUtils.isEmpty(cardJson)) {
            MyDayJsonParser parser = new MyDayJsonParser();
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(cardJson);
                cardInfoBean = parser.parseACard(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (cardInfoBean instanceof MealCellInfoBean) {
            mealCellInfoBean = (MealCellInfoBean) cardInfoBean;
            // Example: a card with a record and meal type id 3 maps to values()[2], which is
            // SNACK, and opens on plan.
            if ((mealCellInfoBean.getRecordBean() != null || mealCellInfoBean.getRecipeBean() != null) && mealCellInfoBean.getMealTypeBean() != null) {
                mealType = MealType.values()[mealCellInfoBean.getMealTypeBean().getId() - 1];
                onPlanMealEntryRadioBtn.setChecked(true);
                // Only a record supplies an id; a recipe-only card leaves mealRecordId at 0.
                setMealRecordId();
            } else {
                // A card with neither a record nor a recipe, or with no meal type, opens as a
                // custom Snack entry, and the on-plan choice is hidden.
                mealType = MealType.SNACK;
                onSomethingElseMealEntryRadioBtn.setChecked(true);
                onPlanMealEntryRadioBtn.setVisibility(View.GONE);
            }
        }

        timeContainer.setOnClickListener(v -> showHourPicker());
    }

    private void setMealRecordId() {
        if (mealCellInfoBean != null) {
            MealEntryRecordBean recordBean = mealCellInfoBean.getRecordBean();
            if (recordBean != null) {
                mealRecordId = recordBean.getId();
            }
        }
    }

    private void showHourPicker() {
        // Relies on calender having been set in onResume. The dialog opens at that hour and minute
        // in 12-hour mode (false).
        final Calendar calendar = calender;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // time picker dialog
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker tp, int yourHours, int yourMinutes) {
                // The time is applied only while the picker view is shown.
                if (tp.isShown()) {
                    // Only the hour and minute change; the date stays the day that onResume
                    // captured.
                    calender.set(Calendar.HOUR_OF_DAY, yourHours);
                    calender.set(Calendar.MINUTE, yourMinutes);
                    displayTimeOnTextView();
                }
            }
        };
        TimePickerDialog tpd = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, onTimeSetListener, hour, minute, false);
        tpd.setTitle("Choose hour:");
        tpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tpd.show();
    }

    private void displayTimeOnTextView() {
        if (calender != null) {
            // consumedAt is rewritten on every refresh, so the saved time always matches the time
            // shown.
            consumedAt = UtillFunctions.getDateInFormat_YYYY_MM_DD_T_HH_MM_SS_SSSZ(calender);
            int hr24 = calender.get(Calendar.HOUR_OF_DAY); // hour in 24 hour format
            int min = calender.get(Calendar.MINUTE);
            String am_pm = hr24 < 12 ? "AM" : "PM";

            //hour is 24-hours based, so to display correctly on the time text view (because hour index starts from zero);
            String hr = hr24 >= 12 ? (hr24 - 12) < 10 ? ("0" + (hr24 - 12)) : "" + (hr24 - 12) : hr24 < 10 ? "0" + hr24 : "" + hr24;
            String minute = min < 10 ? "0" + min : "" + min;

            String hourAndMin = hr + ":" + minute +" "+ am_pm;
            timeTextView.setText(hourAndMin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts from the current time. populateViews then sets consumedAt, so a time
        // exists before the user can save.
        calender = Calendar.getInstance();
        populateViews();
    }

    /**
     * Reads mealType directly, so mealType must already be set by onCreate or the radio listeners.
     */
    private void populateViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setHomeAsUpIndicator(R.drawable.jm_back_arrow);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_flat_color)));
        actionBar.setTitle("Add a "+mealType.getMealTypeName());

        // Checking this child fires the meal type listener, which sets mealType to the same value.
        mealTypeRadioGroup.check(mealTypeRadioGroup.getChildAt(mealType.getMealTypeId() - 1).getId());

        foodNameEditText.setText(foodName);
        // Zero or negative calories show an empty field rather than a number.
        if (caloriesConsumed > 0) {
            caloriesEditText.setText(String.valueOf(caloriesConsumed));
        } else {
            caloriesEditText.setText("");
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).
                cacheOnDisk(true).build();

        ImageLoader.getInstance().displayImage(mealImageToDisplay, mealImageView, options);

        displayTimeOnTextView();
    }

    /**
     * A record takes precedence over a recipe when the card has both.
     */
    private void onPlanSelected() {
        if (mealCellInfoBean != null) {
            MealEntryRecordBean recordBean = mealCellInfoBean.getRecordBean();
            RecipeBean recipeBean = mealCellInfoBean.getRecipeBean();

            //populating the views from the record value.
            if (recordBean != null) {
                foodName = recordBean.getDescription();
                caloriesConsumed = recordBean.getCalories();
                recipeId = recordBean.getRecipeId();
                mealImageToDisplay = recordBean.getImageRef();

            }
            // if there no record then we will populate the views by recipe value
            else if (recipeBean != null) {
                // A recipe whose name contains this phrase does not set foodName, so foodName
                // keeps its earlier value (null on the first load).
                if (!recipeBean.getName().contains("Log something else")) {
                    foodName = recipeBean.getName();
                }
                caloriesConsumed = recipeBean.getCalories();
                recipeId = recipeBean.getId();
                mealImageToDisplay = recipeBean.getImageRef();
            }
        }
        // Passes false so both fields cannot be edited; with on plan checked, their input type
        // also becomes TYPE_NULL.
        freezeTextForEditText(caloriesEditText, false);
        freezeTextForEditText(foodNameEditText, false);
    }

    private void freezeTextForEditText(EditText editText, boolean editable) {
        if (editText != null) {
            editText.setClickable(editable);
            editText.setFocusable(editable);
            editText.setTextIsSelectable(editable);
            // The input type follows the radio state, not the editable argument.
            if (onPlanMealEntryRadioBtn.isChecked()) {
                editText.setInputType(InputType.TYPE_NULL);
            } else if (onSomethingElseMealEntryRadioBtn.isChecked()) {
                // Both fields, calories included, get plain text input here, replacing the number
                // type set in onCreate, so the parse in saveData can meet non-digits.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Clears the values so populateViews empties the views. mealRecordId is not reset, so an
     * existing id is still sent.
     */
    private void onSomethingElseSelected() {
        foodName = "";
        caloriesConsumed = 0;
        recipeId = 0;
        mealImageToDisplay = "";

        freezeTextForEditText(caloriesEditText, true);
        freezeTextForEditText(foodNameEditText, true);
    }

    private void saveData() {
        // Reads the views back because custom entries exist only in the EditTexts until saving.
        foodName = foodNameEditText.getText().toString();

        String caloriesString = caloriesEditText.getText().toString();
        if (!TextUtils.isEmpty(caloriesString)) {
            try {
                // If the text is empty or fails to parse, caloriesConsumed keeps its previous
                // value. For example, a custom entry starts at 0, so blank calories fail
                // validation.
                caloriesConsumed = Integer.parseInt(caloriesString);
            } catch (NumberFormatException nfe) {
                Toast.makeText(this, "Enter in number", Toast.LENGTH_SHORT).show();
            }
        }

        // validate data, if valid return the result to the caller
        if (isDataValid()) {
            JSONObject mealJson = createMealEntryJsonForServer();
            if (mealJson != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(DATA_RESULT_MEAL_ENTRY_JSON, mealJson.toString());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * All three checks run, so the user may see several toasts at once; any single failure returns
     * false.
     */
    private boolean isDataValid() {
        boolean valid = true;
        if (TextUtils.isEmpty(foodName)) {
            Toast.makeText(getApplicationContext(), "Enter a food name for your meal.", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (caloriesConsumed <= 0) {
            Toast.makeText(getApplicationContext(), "Enter a value for calories.", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (TextUtils.isEmpty(consumedAt)) {
            Toast.makeText(getApplicationContext(), "Please enter Time", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    private JSONObject createMealEntryJsonForServer() {

        JSONObject mealEntryJson = null;

        try {
            mealEntryJson = new JSONObject();
            mealEntryJson.put("calories", caloriesConsumed);
            mealEntryJson.put("consumed_at", consumedAt);
            mealEntryJson.put("description", foodName);

            // A positive id makes the payload refer to the existing record; without one the key is
            // omitted.
            if (mealRecordId > 0) {
                mealEntryJson.put("id", mealRecordId);
            }
            // Sends a value from 1 to 6, following the enum order.
            mealEntryJson.put("meal_type_id", mealType.getMealTypeId());

            // A missing recipe is sent as an explicit JSON null rather than leaving the key out.
            if (recipeId > 0) {
                mealEntryJson.put("recipe_id", recipeId);
            } else {
                mealEntryJson.put("recipe_id", JSONObject.NULL);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mealEntryJson;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.add_a_meal_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item is consumed here without saving; saving happens only through the save
        // button.
        if (item.getItemId() == R.id.done_meal_entry) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts as back, and the item is then passed on to super as well.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
