/*
 * Renders one meal card for the My Day list and lets the user edit, open the recipe for, or remove
 * that meal. init fills the card from the MealCellInfoBean, and reads values from its meal record
 * first, or from its recipe if there is no record. Tapping the card opens a bottom sheet whose
 * options lead to three paths. The edit option launches MealEntryActivity, and onActivityResult
 * uploads the returned JSON. The detail option asks MainActivity to show a recipe URL. The remove
 * option sends a delete request. Every upload or delete goes through hitAPI, and its response asks
 * the grandparent MyDayMyJourneyParentFragment to refresh its data.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.fragments.CardBaseFragment;
import com.lannorix.jillianmichaels.fragments.MyDayMyJourneyParentFragment;
import com.lannorix.jillianmichaels.md_mj_bean.CardInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.DataEntryBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealCellInfoBean;
import com.lannorix.jillianmichaels.md_mj_bean.MealEntryRecordBean;
import com.lannorix.jillianmichaels.md_mj_bean.RecipeBean;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MealEntryActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.lannorix.jillianmichaels.webapis.WebApiResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evsatec.galloway.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MealEntryCardViewFragment extends MyDayCardBaseFragment {

    private static final String TAG = MealEntryCardViewFragment.class.getSimpleName();
    private TextView txtMealType;
    private TextView txtMealRecipeName;
    private TextView txtMealCalories;
    private View imageOverlay;
    private ImageView checkImage;
    private BottomSheetDialog dialog;
    /**
     * Set in init and again on each card tap, from cardInfoBean; the edit, detail, delete and
     * completion paths all read it, so it stays null when the card info is not a MealCellInfoBean.
     */
    private MealCellInfoBean mealCellInfoBean;

    /**
     * Builds a fresh fragment and stores the card data before any view exists, so init can read
     * cardInfoBean later.
     */
    public static MealEntryCardViewFragment getInstance(CardInfoBean cardInfoBean) {
        MealEntryCardViewFragment frag = new MealEntryCardViewFragment();
        frag.setCardInfo(cardInfoBean);
        return frag;
    }

    /**
     * Used when there is no image URL. The card then shows only a placeholder, so the text is
     * switched to black and the overlay over the image is hidden.
     */
    private void flipTextViewColors() {

        txtMealRecipeName.setTextColor(getResources().getColor(R.color.black));
        txtMealCalories.setTextColor(getResources().getColor(R.color.black));
        txtMealType.setTextColor(getResources().getColor(R.color.black));
        imageOverlay.setVisibility(View.GONE);
    }

    @Override
    protected void init(@Nullable Bundle b) {
        View view = getView();
        CardView cardView = (CardView) view.findViewById(R.id.meal_card_view);
        txtMealType = (TextView) view.findViewById(R.id.txt_meal_type);
        txtMealRecipeName = (TextView) view.findViewById(R.id.txt_meal_recipe_name);
        txtMealCalories = (TextView) view.findViewById(R.id.txt_meal_calories);
        ImageView imageView = (ImageView) view.findViewById(R.id.meal_image_view);
        imageOverlay = view.findViewById(R.id.meal_image_overlay);
        checkImage = (ImageView) view.findViewById(R.id.check_iv);
        Context context = getContext();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // The image spans the screen width minus 60sdp and is a fixed 120sdp tall. For example,
        // 1080px wide minus 180px gives a 900px-wide image.
        int _60sdp = resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._60sdp);
        width = width - _60sdp;

        int _120sdp = resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._120sdp);


        RelativeLayout.LayoutParams layoutParam =
                new RelativeLayout.LayoutParams(width, _120sdp
                );

        imageView.setLayoutParams(layoutParam);
        // The listener is attached even when the card data is not a meal cell, so a tap still
        // opens the sheet, with all options left in their layout state.
        cardView.setOnClickListener(onClickListener);

        if (this.cardInfoBean instanceof MealCellInfoBean) {
            mealCellInfoBean = (MealCellInfoBean) this.cardInfoBean;
            MealEntryRecordBean mealEntryRecordBean = mealCellInfoBean.getRecordBean();
            RecipeBean recipeBean = mealCellInfoBean.getRecipeBean();
            // Without a meal type nothing is filled in, and the views keep their layout defaults.
            if (mealCellInfoBean.getMealTypeBean() != null) {
                String mealName = mealCellInfoBean.getMealTypeBean().getName();
                String mealRecipeName = null;
                int calories = 0;
                String imgUrl = null;
                DisplayImageOptions displayImageOptions;

                // Falls back to the cell's own name when the meal type has no name.
                if (mealName != null) {
                    txtMealType.setText(mealName);
                } else {
                    txtMealType.setText(mealCellInfoBean.getName());
                }

                // A logged meal record takes priority over the planned recipe, so a user's own
                // entry replaces the recipe's name, calories and image.
                if (mealEntryRecordBean != null) {
                    mealRecipeName = mealEntryRecordBean.getDescription();
                    calories = mealEntryRecordBean.getCalories();
                    imgUrl = mealEntryRecordBean.getImageRef();
                } else if (recipeBean != null) {
                    mealRecipeName = recipeBean.getName();
                    calories = recipeBean.getCalories();
                    imgUrl = recipeBean.getImageRef();
                }

                if (!TextUtils.isEmpty(mealRecipeName)) {
                    txtMealRecipeName.setText(mealRecipeName);
                }

                // Zero or negative calories leave the calorie view in its layout-defined
                // visibility. For 450 the view reads "450 Calories".
                if (calories > 0) {
                    txtMealCalories.setText(String.format("%s Calories", String.valueOf(calories)));
                    txtMealCalories.setVisibility(View.VISIBLE);
                }


                int defaultImageId = R.drawable.ic_dinner_side_placeholder;


                // Order matters. A name matching several checks gets the first placeholder that
                // matches, and a name matching none keeps the dinner-side image. "Main" is
                // compared as a literal in two cases, unlike the other checks, which use string
                // resources.
                if (!TextUtils.isEmpty(mealName)) {
                    if (mealName.contains(getString(R.string.breakfast))) {
                        defaultImageId = R.drawable.ic_breakfast_placeholder;
                    } else if (mealName.contains(getString(R.string.lunch))) {
                        defaultImageId = R.drawable.ic_lunch_placeholder;
                    } else if (mealName.contains(getString(R.string.snack))) {
                        defaultImageId = R.drawable.ic_snack_placeholder;
                    } else if (mealName.contains("Main") || mealName.contains("main")) {
                        defaultImageId = R.drawable.ic_dinner_placeholder;
                    }
                }


                // The same placeholder is used while loading, for an empty URI and on failure, so
                // the card never shows a blank image slot.
                displayImageOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(defaultImageId)
                        .showImageForEmptyUri(defaultImageId)
                        .showImageOnFail(defaultImageId)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();

                ImageLoader.getInstance().displayImage(imgUrl, imageView, displayImageOptions);

                // The image ref may arrive as the literal text "null", so that is treated the same
                // as a missing URL.
                if (TextUtils.isEmpty(imgUrl) || imgUrl.equalsIgnoreCase("null")) {
                    flipTextViewColors();
                }
            }
        }
    }

    @Override
    protected boolean isCompleted() {
        if (mealCellInfoBean != null) {
            DataEntryBean dataEntryBean = mealCellInfoBean.getDataEntryBean();
            if (dataEntryBean != null) {
                String actionDateString = dataEntryBean.getActionDate();
                if (!TextUtils.isEmpty(actionDateString) && !actionDateString.equalsIgnoreCase("null")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the check icon. checkImage is assigned in init, so this relies on init having run
     * first.
     */
    @Override
    protected void markTick() {
        checkImage.setVisibility(View.VISIBLE);
    }

    /**
     * A new bottom sheet is built on every tap, and the dialog field keeps only the latest one so
     * the option handler can dismiss it.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.meal_card_view:
                    dialog = new BottomSheetDialog(getActivity());
                    View sheetView = getActivity().getLayoutInflater().inflate(R.layout.dialog_my_meal_options, null);
                    dialog.setContentView(sheetView);

                    View v_edit = (TextView) sheetView.findViewById(R.id.edit_meal_option);
                    View v_details = (TextView) sheetView.findViewById(R.id.detailMealOption);
                    View v_remove = (TextView) sheetView.findViewById(R.id.removeMealOption);

                    v_edit.setOnClickListener(onOptionsClickListener);
                    v_details.setOnClickListener(onOptionsClickListener);
                    v_remove.setOnClickListener(onOptionsClickListener);

                    // Re-reads the meal cell from cardInfoBean, so the option handlers use the
                    // card's current data.
                    if (cardInfoBean instanceof MealCellInfoBean) {
                        mealCellInfoBean = (MealCellInfoBean) cardInfoBean;
                        MealEntryRecordBean mealEntryRecordBean = mealCellInfoBean.getRecordBean();
                        RecipeBean recipeBean = mealCellInfoBean.getRecipeBean();

                        // Details is offered only when the record links to a recipe (recipeId >
                        // 0), and Remove only when the record has a server id (id > 0). Without a
                        // record, only Edit stays available.
                        if (mealEntryRecordBean != null) {
                            int recipeId = mealEntryRecordBean.getRecipeId();
                            if (recipeId > 0) {
                                v_details.setVisibility(View.VISIBLE);
                                v_details.setOnClickListener(onOptionsClickListener);
                            } else {
                                v_details.setVisibility(View.GONE);
                                v_details.setOnClickListener(null);
                            }

                            long mealEntryId = mealEntryRecordBean.getId();
                            if (mealEntryId > 0) {
                                v_remove.setVisibility(View.VISIBLE);
                                v_remove.setOnClickListener(onOptionsClickListener);
                            } else {
                                v_remove.setVisibility(View.GONE);
                                v_remove.setOnClickListener(null);
                            }
                        } else {
                            v_details.setVisibility(View.GONE);
                            v_remove.setVisibility(View.GONE);
                            v_details.setOnClickListener(null);
                            v_remove.setOnClickListener(null);
                        }
                    }
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Each option counts an open, runs its action, and then closes the sheet.
     */
    private View.OnClickListener onOptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.edit_meal_option:
                    incrementNoOfOpens();
                    openMealConsumedEntry();
                    break;

                case R.id.detailMealOption:
                    incrementNoOfOpens();
                    // The client token is passed to showMealRecipe as a separate
                    // "?client_token=..." string rather than being added to the URI. Nothing
                    // happens if the activity is not MainActivity or no URL could be built.
                    URI recipeUrl = createRecipeDetailURL();
                    String clientToken = UserPreferences.getAuthToken();
                    clientToken = "?client_token=" + clientToken;
                    if ((sActivity != null) && (sActivity instanceof MainActivity) && (recipeUrl != null)) {
                        String recipe_name = txtMealRecipeName.getText().toString();
                        SegmentAnalyticsTrack.AmpAndMeals.mealRecipeClicked(recipe_name, recipeUrl.toString());
                        ((MainActivity) sActivity).showMealRecipe(recipeUrl, clientToken);
                    }
                    break;

                case R.id.removeMealOption:
                    incrementNoOfOpens();
                    // If the delete JSON comes back null, hitAPI sends nothing, but the sheet is
                    // still dismissed.
                    hitAPI(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MEAL_ENTRY_DELETE, new MealEntryServerResponse(), createJsonForDeleteMeal());
                    break;
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Builds the recipe-detail URI from the base path plus recipeId, and adds "/mealEntryId" when
     * the entry has an id. For example, recipe 42 and entry 7 end in ".../42/7", while entry 0
     * ends in ".../42". Returns null when there is no record, when recipeId ≤ 0, or when the URI
     * fails to parse.
     */
    private URI createRecipeDetailURL() {
        if (mealCellInfoBean != null) {
            MealEntryRecordBean mealEntryRecordBean = mealCellInfoBean.getRecordBean();
            if (mealEntryRecordBean != null) {
                int recipeId = mealEntryRecordBean.getRecipeId();
                long mealEntryId = mealEntryRecordBean.getId();
                if (recipeId > 0) {
                    StringBuffer buffer = new StringBuffer("https://staging-dashboard.example/v4/my_day/newui_recipe_detail/");
                    buffer.append(recipeId);
                    if (mealEntryId > 0) {
                        // File.separator is used as the URL path separator, which is "/" on
                        // Android.
                        buffer.append(File.separator);
                        buffer.append(mealEntryId);
                    }

                    try {
                        URI uri = new URI(buffer.toString());
                        return uri;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Passes the whole raw JSON of the card to the editor. The request code 11011 must match the
     * case in onActivityResult for the result to be uploaded.
     */
    private void openMealConsumedEntry() {
        Intent intent = new Intent(getActivity(), MealEntryActivity.class);
        String rawJson = mealCellInfoBean.getRawJson();
        intent.putExtra("extra_meal_card_raw_json", rawJson);
        startActivityForResult(intent, 11011);
    }

    /**
     * For a record with id 7, this produces {"meal_record":{"id":7}}. It reads the record bean
     * without a null check, so it relies on Remove being shown only when a record exists.
     */
    private String createJsonForDeleteMeal() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            MealEntryRecordBean mealEntryRecordBean = mealCellInfoBean.getRecordBean();
            jsonObject.put("id", mealEntryRecordBean.getId());
            String mealRecordJsonString = wrapDataAroundMealRecordJsonObject(jsonObject);
            return mealRecordJsonString;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_day_meal_entry_card_view, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11011 is handled here. Every other request code goes to the superclass.
        switch (requestCode) {
            case 11011:
                if (resultCode == Activity.RESULT_OK) {
                    JSONObject jsonObject = null;
                    if (data != null) {
                        String jsonResult = data.getStringExtra("data_result_meal_entry_json");
                        if (!TextUtils.isEmpty(jsonResult)) {
                            try {
                                jsonObject = new JSONObject(jsonResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A missing, unparsable or empty result sends nothing. An id greater than 0
                    // means an existing entry is updated with PUT, and otherwise a new one is
                    // created with POST.
                    if ((jsonObject != null) && (jsonObject.length() > 0)) {
                        UltralitefootAPIService.WEB_SERVICE_TYPES serviceType;
                        long mealEntryId = jsonObject.optLong("id");
                        if (mealEntryId > 0) {
                            serviceType = UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MEAL_ENTRY_PUT_UPLOAD;
                        } else {
                            serviceType = UltralitefootAPIService.WEB_SERVICE_TYPES.WS_MEAL_ENTRY_POST_UPLOAD;
                        }
                        String mealRecordJsonString = wrapDataAroundMealRecordJsonObject(jsonObject);
                        hitAPI(serviceType, new MealEntryServerResponse(), mealRecordJsonString);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After any meal upload or delete reply, the grandparent fragment reloads its data. This
     * assumes the card sits two fragment levels below it and has a non-null parent.
     */
    private class MealEntryServerResponse implements CardBaseFragment.OnServerResponseReceiver {
        @Override
        public void onServerResponseReceived(int webServiceType, WebApiResponse webApiResponse) {
            Fragment grandParent = MealEntryCardViewFragment.this.getParentFragment().getParentFragment();
            if (grandParent instanceof MyDayMyJourneyParentFragment) {
                ((MyDayMyJourneyParentFragment) grandParent).refreshData();
            }
        }
    }

    /**
     * Sends nothing when the payload is null or empty, or when sActivity is null. Otherwise it
     * starts the web-service intent with the JSON in the "json_data" extra.
     */
    private void hitAPI(UltralitefootAPIService.WEB_SERVICE_TYPES serviceType, CardBaseFragment.OnServerResponseReceiver onServerResponseReceiver, String jsonDataForAPI) {
        if (!TextUtils.isEmpty(jsonDataForAPI)) {
            Intent intent = getIntentForService(serviceType, onServerResponseReceiver, true, false);
            intent.putExtra("json_data", jsonDataForAPI);
            if (sActivity != null) {
                sActivity.startService(intent);
            }
        }
    }

    /**
     * Nests the record under a "meal_record" key. A null or empty object returns null, so hitAPI
     * skips the request.
     */
    private String wrapDataAroundMealRecordJsonObject(JSONObject jsonObject) {
        String mealRecordJsonString = null;
        if ((jsonObject != null) && (jsonObject.length() > 0)) {
            JSONObject mealRecordJson = null;
            try {
                mealRecordJson = new JSONObject();
                mealRecordJson.put("meal_record", jsonObject);
                mealRecordJsonString = mealRecordJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mealRecordJsonString;
    }

    /**
     * The response receiver is cleared when the fragment stops, so replies arriving after that do
     * not reach this card.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearServerResponseReceiver();
    }
}
