/*
 * A RelativeLayout row that can be checked like a choice item and that fills in a price card's
 * text views. Checking refreshes the drawable state so state_checked selectors restyle the row,
 * and it passes the same state to each direct Checkable child. The setters find fixed child ids
 * and return this so calls can be chained, so the inflated layout must contain those ids.
 */
package com.lannorix.jillianmichaels.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsatec.galloway.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

  /**
   * This is merged into the drawable state while the row is checked, so selectors keyed on
   * state_checked match.
   */
  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

  private boolean mChecked = false;

  public CheckableRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean isChecked() {
    return mChecked;
  }

  @Override public int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is requested so there is room to merge the checked state into the array.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override public void setChecked(boolean isChecked) {
    // Setting the same value again does nothing, with no redraw and no update to the children.
    if (isChecked != mChecked) {
      mChecked = isChecked;
      refreshDrawableState();

      //Turning on/off children's checkable
      int childCount = getChildCount();
      // Only direct children are visited, so Checkable views nested deeper keep their own state.
      for (int i = 0; i < childCount; ++i) {
        View child = getChildAt(i);
        if (child instanceof Checkable) {
          ((Checkable) child).setChecked(isChecked);
        }
      }
    }
  }

  public CheckableRelativeLayout setCurrencyCode(String currencyCode) {
    //Setting price Code
    TextView priceCodeTextView = findViewById(R.id.price_code_textview);
    // The typeface is loaded from assets on every call, and createFromAsset throws if the font
    // file is missing.
    priceCodeTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
        "font/HelveticaNeue-Medium-11.ttf"));
    priceCodeTextView.setText(currencyCode);

    return this; //For Builder-pattern style
  }

  /**
   * This takes a string resource id, not literal text, as do the title and discount setters.
   */
  public CheckableRelativeLayout setDescriptionText(int resourceID) {
    TextView descTextViewView = findViewById(R.id.desc_textview);
    descTextViewView.setText(resourceID);
    return this;  //For Builder-pattern style
  }

  public CheckableRelativeLayout setDiscountText(int resourceID) {
    TextView discountTextViewView = findViewById(R.id.discount_textview);
    discountTextViewView.setText(resourceID);
    return this;  //For Builder-pattern style
  }

  public CheckableRelativeLayout setDiscountTextVisibility(int visibility) {
    TextView discountTextViewView = findViewById(R.id.discount_textview);
    discountTextViewView.setVisibility(visibility);
    return this;  //For Builder-pattern style
  }

  public CheckableRelativeLayout setPriceText(String currencyText) {
    //Setting price amount
    TextView priceTextView = findViewById(R.id.price_textview);
    priceTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
        "font/HelveticaNeue-Bold-02.ttf"));
    priceTextView.setText(currencyText);
    return this;  //For Builder-pattern style
  }

  /**
   * This shows the old-price view and ORs in the strike-through flag, keeping any paint flags
   * already set, so calling it twice changes nothing.
   */
  public CheckableRelativeLayout setStrikeThroughPriceTextVisibility() {
    TextView strikeThroughPriceTextView = findViewById(R.id.strikethrough_textview);
    strikeThroughPriceTextView.setVisibility(View.VISIBLE);
    strikeThroughPriceTextView.setPaintFlags(
        strikeThroughPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    return this;  //For Builder-pattern style
  }

  public CheckableRelativeLayout setTitleText(int resourceID) {
    //Setting the title
    TextView planTimeCategoryTextView = findViewById(R.id.title_textview);
    planTimeCategoryTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
        "font/HelveticaNeue-Medium-11.ttf"));
    planTimeCategoryTextView.setText(resourceID);
    return this;    //For Builder-pattern style
  }

  /**
   * Flipping goes through setChecked, so the drawable state and the children follow.
   */
  @Override public void toggle() {
    setChecked(!mChecked);
  }
}
