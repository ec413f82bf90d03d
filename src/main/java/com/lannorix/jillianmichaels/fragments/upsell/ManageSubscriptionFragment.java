/*
 * Shows the user's current Google Play subscription and lets them cancel it or switch to another
 * plan. initFragment asks the host activity for the current subscription through a callback. If
 * both the SkuDetails and the Purchase arrive and the SKU is in the accepted list, it stores them
 * in fields. Then, on the main thread, it fills the current-plan labels, wires the cancel button
 * and runs the base class setup. Otherwise an alert is shown that pops the back stack when
 * dismissed. initSubItemView and setPlanStatus render each plan card from the SkuDetails stored in
 * the card's tag, comparing it with the stored current SKU.
 */
package com.lannorix.jillianmichaels.fragments.upsell;

import static com.lannorix.jillianmichaels.ultralitefoot.BaseActivity.SKUS;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lannorix.jillianmichaels.customviews.CheckableRelativeLayout;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity.SkuName;
import com.lannorix.jillianmichaels.ultralitefoot.CancelSubscriptionActivity;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.evsatec.galloway.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plan cards here are read through their view tag, which must hold a SkuDetails (or null), because
 * initSubItemView and setPlanStatus both cast it to SkuDetails.
 */
public class ManageSubscriptionFragment extends BaseUpsellFragment {
  /**
   * A single main-looper Handler is shared by all instances. Every view and dialog change made
   * from the billing callback is posted through it, so that work runs on the main thread whatever
   * thread delivers the callback.
   */
  private static final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Set only in the accepted branch of initFragment, before the UI work is posted. setPlanStatus
   * dereferences it without a null check, so it must be set before any card reaches setPlanStatus.
   */
  private SkuDetails currentlySubscribedSku;
  /**
   * Assigned together with currentlySubscribedSku from the same callback result.
   */
  private Purchase   currentPurchase;

  /**
   * The base class receives the non-full-screen flag at construction, before any view is inflated.
   */
  public ManageSubscriptionFragment() {
    setIsFullScreenMode(false);
  }

  @Override
  protected int getLayoutResourceIdToInflate() {
    return R.layout.frag_manage_subscription;
  }

  @Override
  protected void initFragment(View inflatingView) {
    // Needed so that onCreateOptionsMenu is called for this fragment, where the menu gets cleared.
    setHasOptionsMenu(true);

    // Each possible result of the callback ends in one of two paths: it either fills the screen or
    // shows the alert that closes it. A null SkuDetails or a null Purchase counts as having no
    // usable Play subscription.
    activity.getCurrentlySubscribedSkuDetail((skuDetails, purchase) -> {
      if (skuDetails == null || purchase == null) {
        // A missing detail or purchase goes to the same dialog as an unrecognised SKU.
        runAlertDialog(activity);
      } else if (skuDetails
        .getSku()
        .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_1499.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_1999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_2021_PRO_SUMMER_1199.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_2999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_9999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_T_MOBILE_2020_6999.ordinal()]) ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_T_MOBILE_2020_2999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_YAHOO_VERIZON_2020_1999.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_3499.ordinal()])
        ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()]) ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_SA.ordinal()]) ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_SA.ordinal()]) ||
        skuDetails.getSku()
                  .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_SA.ordinal()])) {

        // Both fields are assigned before the post, so the posted block and anything the base
        // setup triggers can read them.
        currentlySubscribedSku = skuDetails;
        currentPurchase = purchase;

        // All view work from here on is posted to the main thread, because the callback thread is
        // not fixed by this code.
        mHandler.post(() -> {
          initCurrentSubLayout(inflatingView);

          // The cancel button records the analytics event first and then opens
          // CancelSubscriptionActivity. This fragment stays on the back stack underneath it.
          inflatingView.findViewById(R.id.cancel_subsrciption)
                       .setOnClickListener(view -> {
                         SegmentAnalyticsTrack.Ecommerce.cancelSubscriptionStarted();
                         startActivity(new Intent(getContext(), CancelSubscriptionActivity.class));
                       });

          // The base setup runs only in this branch, after the fields and the current-plan labels
          // are ready. For a missing or unrecognised subscription it never runs, and the dialog
          // pops the screen instead.
          super.initFragment(inflatingView);
        });
      } else {
        // The SKU is valid but not one of the listed subscription SKUs, so it is handled like a
        // missing purchase.
        runAlertDialog(activity);
      }
    });
  }

  /**
   * Turns the stored SKU into a frequency label and a subtitle, then reads the next billing date
   * from saved preferences. Any label left empty is hidden rather than shown blank. The three SA
   * SKUs pass initFragment's check but match no branch here, so for them both the subtitle and the
   * frequency views are hidden.
   */
  private void initCurrentSubLayout(View inflatingView) {
    // Empty strings are the "no match" defaults. The TextUtils.isEmpty checks below turn them into
    // hidden views.
    String subtitle = "";
    String price = "";
    String expiration = null;

    // Branches are tested in order and the first match wins. For example, SKU_SUB_MONTHLY_1999
    // sets price to "1 Month" and subtitle to "Monthly with 7-Day Free Trial".
    if (currentlySubscribedSku.getSku()
                              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_1499.ordinal()]) ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_1999.ordinal()]) ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_MONTHLY_2021_PRO_SUMMER_1199.ordinal()])) {

      price = "1 Month";
      subtitle = "Monthly with 7-Day Free Trial";

    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_2999.ordinal()]) ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_3499.ordinal()])) {
      price = "3 Months";
      subtitle = "Quarterly with 7-Day Free Trial";

    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_9999.ordinal()])
      ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()])
      ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()]) ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()])) {
      price = "1 Year";
      subtitle = "Annual with 7-Day Free Trial";

    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999.ordinal()]) ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()])) {
      // Both the 6999 yearly SKU and the 2023 promo SKU get the promo subtitle that includes a
      // trial.
      price = "1 Year";
      subtitle = "Promo Annual with 7-Day Free Trial";

    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()])
      ||
      currentlySubscribedSku.getSku()
                            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()])) {
      // Unlike the branch above, these two promo yearly SKUs show no free-trial wording.
      price = "1 Year";
      subtitle = "Promo Annual";
    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_T_MOBILE_2020_2999.ordinal()])) {
      price = "3 Months";
      subtitle = "Promo Quarterly with 30-Day Free Trial";
    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_T_MOBILE_2020_6999.ordinal()])) {
      price = "1 Year";
      subtitle = "Promo Annual with 30-Day Free Trial";
    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_YAHOO_VERIZON_2020_1999.ordinal()])) {
      price = "3 Months";
      subtitle = "Promo Quarterly with 7-Day Free Trial";
    } else if (currentlySubscribedSku.getSku()
                                     .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999.ordinal()])) {
      price = "1 Year";
      subtitle = "Promo Annual with 7-Day Free Trial";
    }

    // The stored value is a JSON string. An empty or null value skips parsing, leaves expiration
    // null and hides the expiration view.
    String nextBillingDate = UserPreferences.getDrupalSubscriptionJsonObject();
    if (!TextUtils.isEmpty(nextBillingDate)) {
      try {
        JSONObject jObj = new JSONObject(nextBillingDate);
        // optString gives an empty string when the key is absent, and the view is then hidden as
        // well. A parse failure is only logged and also leaves expiration null.
        expiration = jObj.optString("next_billing_date");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // The view lookups below assume all four TextViews exist in frag_manage_subscription.
    if (inflatingView != null) {
      TextView currentSubscriptionTextView = inflatingView.findViewById(R.id.current_subscription);
      TextView currentFrequencyTextView = inflatingView.findViewById(R.id.current_frequency);
      TextView paymentPlatformTextView = inflatingView.findViewById(R.id.current_plan_type);

      if (!TextUtils.isEmpty(subtitle)) {
        currentSubscriptionTextView.setText(subtitle);
      } else {
        currentSubscriptionTextView.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(price)) {
        currentFrequencyTextView.setText(price);
      } else {
        currentFrequencyTextView.setVisibility(View.GONE);
      }

      // The platform is always written as Play Store, because only Play Billing purchases get
      // through initFragment.
      paymentPlatformTextView.setText("Play Store");

      TextView expirationDateTextView = inflatingView.findViewById(R.id.current_expiration_date);
      if (!TextUtils.isEmpty(expiration)) {
        expirationDateTextView.setText(expiration);
      } else {
        expirationDateTextView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * This screen adds no sub-views beyond what initFragment and the base class set up.
   */
  @Override
  protected void presentSubViews() {

  }

  /**
   * Fills one plan card. The discountText value -1 means no discount text, as tested before
   * offTextView.setText. The visibility argument is applied to the discount view as passed in.
   */
  @Override
  protected void initSubItemView(CheckableRelativeLayout checkableRelativeLayout,
                                 int titleRes,
                                 String orderNum,
                                 int thumbnailRes,
                                 int discountText,
                                 int visibility) {

    // The card is made visible even when it has no SkuDetails tag. In that case it is left
    // unfilled and setPlanStatus is not called.
    checkableRelativeLayout.setVisibility(View.VISIBLE);

    SkuDetails cardSku = (SkuDetails) checkableRelativeLayout.getTag();

    if (cardSku != null) {
      String price = cardSku.getPrice();

      // These card-specific discount strings are the defaults. The same-group blocks below can
      // override them based on the user's current SKU.
      if (cardSku
        .getSku()
        .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()])) {
        discountText = R.string.yearly_off_for_11999;
      } else if (cardSku
        .getSku()
        .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_3499.ordinal()])) {
        discountText = R.string.quarterly_off_for_3499;
      }

      // When the card belongs to the yearly group and the user holds a different yearly SKU from
      // the same group, the card shows the user's current price. Example: subscribed to
      // YEARLY_9999 and rendering the YEARLY_14999 card gives price = the 9999 SkuDetails price
      // and discountText = yearly_off.
      if (cardSku
        .getSku()
        .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999.ordinal()]) ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_9999.ordinal()]) ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()]) ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()])
        ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()]) ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()]) ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()]) ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()])) {
        // The currentlySubscribedSku null check comes first, so the group test and the inequality
        // test are only evaluated when a subscription is stored.
        if (currentlySubscribedSku != null &&
          (currentlySubscribedSku
            .getSku()
            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999.ordinal()]) ||
            currentlySubscribedSku
              .getSku()
              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_9999.ordinal()]) ||
            currentlySubscribedSku
              .getSku()
              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()]) ||
            currentlySubscribedSku
              .getSku()
              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()])
            ||
            currentlySubscribedSku
              .getSku()
              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()]) ||
            currentlySubscribedSku
              .getSku()
              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()]) ||
            currentlySubscribedSku
              .getSku()
              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()]) ||
            currentlySubscribedSku
              .getSku()
              .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()])) &&
          !currentlySubscribedSku
          .getSku()
          .equalsIgnoreCase(cardSku.getSku())) {
          // If the subscribed SKU is 2023_PROMO_9999 or 14999, the price is still replaced, but
          // discountText keeps the value it had on entry or from the earlier 11999/3499 check.
          String subscribedSku = currentlySubscribedSku.getSku();
          price = currentlySubscribedSku.getPrice();
          if (subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999.ordinal()])
            ||
            subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()])
            ||
            subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()])) {
            discountText = R.string.yearly_off_for_promotion;
          } else if (subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_9999.ordinal()])) {
            discountText = R.string.yearly_off;
          } else if (subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()])) {
            discountText = R.string.yearly_off_for_8999;
          } else if (subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_11999.ordinal()])) {
            discountText = R.string.yearly_off_for_11999;
          }
        }
      }

      // The quarterly cards follow the same rule within their own pair. Example: subscribed to
      // QUARTERLY_2999 and rendering the 3499 card shows the 2999 price with quarterly_off.
      if (cardSku
        .getSku()
        .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_3499.ordinal()]) ||
        cardSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_2999.ordinal()])) {
        if (currentlySubscribedSku != null && (currentlySubscribedSku
          .getSku()
          .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_3499.ordinal()]) ||
          currentlySubscribedSku
            .getSku()
            .equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_2999.ordinal()])) &&
          !currentlySubscribedSku
          .getSku()
          .equalsIgnoreCase(cardSku.getSku())) {
          String subscribedSku = currentlySubscribedSku.getSku();
          price = currentlySubscribedSku.getPrice();
          if (subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_2999.ordinal()])) {
            discountText = R.string.quarterly_off;
          } else if (subscribedSku.equalsIgnoreCase(SKUS[SkuName.SKU_SUB_QUARTERLY_3499.ordinal()])) {
            discountText = R.string.quarterly_off_for_3499;
          }
        }
      }

      // These IDs must exist in every card layout passed in, because the results are used without
      // null checks.
      TextView titleView = checkableRelativeLayout.findViewById(R.id.title_textview);
      TextView priceView = checkableRelativeLayout.findViewById(R.id.price_textview);
      TextView subTitleView = checkableRelativeLayout.findViewById(R.id.desc_textview);
      TextView offTextView = checkableRelativeLayout.findViewById(R.id.discount_textview);

      titleView.setText(titleRes);

      priceView.setText(price);
      offTextView.setVisibility(visibility);
      // With -1, the discount view keeps whatever text its layout already has, while its
      // visibility is still set from the argument.
      if (discountText > -1) {
        offTextView.setText(discountText);
      }
      // The subtitle embeds the final price, so for a same-group card it shows the user's current
      // price. Titles other than these three leave the subtitle untouched.
      if (titleRes == R.string.monthly) {
        subTitleView.setText(String.format(getString(R.string.monthly_billed_manage), price));
      } else if (titleRes == R.string.quarterly) {
        subTitleView.setText(String.format(getString(R.string.quarterly_billed_manage), price));
      } else if (titleRes == R.string.yearly) {
        subTitleView.setText(String.format(getString(R.string.yearly_billed_manage), price));
      }

      // Called last so the card's text is complete before its button state is decided.
      setPlanStatus(checkableRelativeLayout);
    }
  }

  /**
   * Shown whenever no usable Play subscription is found. Dismissing the dialog in any way pops
   * this fragment off the back stack.
   */
  private void runAlertDialog(BaseActivity activity) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
    alertDialogBuilder.setMessage(R.string.non_google_play_sub_alert);

    alertDialogBuilder.setNeutralButton("OK", (dialog, which) -> {
      dialog.dismiss();
    });

    // Dismissal through the OK button, back press or any other route reaches this listener, so the
    // screen closes however the dialog ends.
    alertDialogBuilder.setOnDismissListener(dialog -> {
      // Go back to the previous screen
      if (getFragmentManager() != null) {
        getFragmentManager().popBackStack();
      }
    });

    // Posted because this method is called from the billing callback, and the dialog must be
    // created and shown on the main thread.
    mHandler.post(() -> {
      alertDialogBuilder.create().show();
    });
  }

  /**
   * Only delegates to the base class.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Picks between the "current plan" label and the change-plan button. The label shows when the
   * card's SKU equals the subscribed SKU, or when both are in the nine-SKU yearly group. Example:
   * subscribed to YEARLY_T_MOBILE_2020_6999 and rendering the YEARLY_9999 card shows the label.
   * This requires currentlySubscribedSku to be set.
   */
  private void setPlanStatus(View planView) {

    TextView changePlanButton = planView.findViewById(R.id.change_sub_plan);
    TextView currentPlanTextView = planView.findViewById(R.id.current_plan_text_view);

    SkuDetails planSkuDetail = (SkuDetails) planView.getTag();

    if (planSkuDetail != null &&
      currentlySubscribedSku.getSku().equalsIgnoreCase(planSkuDetail.getSku())) {
      changePlanButton.setVisibility(View.GONE);
      currentPlanTextView.setVisibility(View.VISIBLE);
    } else if ((currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_9999.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_T_MOBILE_2020_6999.ordinal()]) ||
      currentlySubscribedSku.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999.ordinal()]))
      &&
      (planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_6999_TO_8999.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2019_6999.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_9999.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_8999_2019.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_2023_PROMO_9999.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_14999.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_T_MOBILE_2020_6999.ordinal()]) ||
        planSkuDetail.getSku().equalsIgnoreCase(SKUS[SkuName.SKU_SUB_YEARLY_YAHOO_VERIZON_2020_5999.ordinal()]))) {
      changePlanButton.setVisibility(View.GONE);
      currentPlanTextView.setVisibility(View.VISIBLE);
    } else {
      // Any other pairing, including any quarterly or monthly card that differs from the current
      // SKU, gets the change button.
      currentPlanTextView.setVisibility(View.GONE);
      changePlanButton.setVisibility(View.VISIBLE);
    }

    // The SkuDetails is stored on the button itself, and the click handler reads it back from the
    // clicked view's tag.
    changePlanButton.setTag(planSkuDetail);
    changePlanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SkuDetails skuDetail = (SkuDetails) view.getTag();

        // A null activity (fragment detached) or a card without SkuDetails makes the click do
        // nothing.
        if (activity != null && skuDetail != null) {
          // The activity is finished from the result callback whatever purchaseResult reports.
          activity.changeSubscriptionPlan(skuDetail.getSku(),
                                          (purchasedSku, purchaseResult) -> {
                                            activity.finish();
                                          });
        }
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared after the base class has populated it, so this screen shows no option
    // items.
    super.onCreateOptionsMenu(menu, inflater);
    if (menu != null) {
      menu.clear();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title is reapplied on every resume, because other screens may change the action bar
    // title while this one is in the background.
    if (activity != null) {
      if (activity.getSupportActionBar() != null) {
        activity.getSupportActionBar().setTitle("Manage Subscription");
      }
    }
  }
}
