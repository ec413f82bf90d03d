/*
 * Base holder for a card whose hidden section opens and closes on tap. bindData sets the title and
 * attaches the toggle listener to the card. Each tap switches the hidden container between VISIBLE
 * and GONE with an AutoTransition and swaps the title's end icon to match.
 */
package com.lannorix.jillianmichaels.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.evsatec.galloway.R;

public abstract class ExpandableCardViewHolder extends RecyclerView.ViewHolder {
  private final View cardView;
  protected final View hiddenContainer;
  protected final TextView titleTV;

  public ExpandableCardViewHolder(@NonNull View itemView) {
    super(itemView);
    cardView = itemView.findViewById(R.id.cardview);
    hiddenContainer = itemView.findViewById(R.id.hidden_container);
    titleTV = itemView.findViewById(R.id.title);
  }

  public void bindData(String data) {
    titleTV.setText(data);
    // The listener is built on each bind, and subclasses can override getOnClickListener to change
    // what a tap does.
    cardView.setOnClickListener(getOnClickListener());
  }

  protected View.OnClickListener getOnClickListener() {
    return v -> {
      // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so the tap expands
      // the card.
      int visibility = hiddenContainer.getVisibility();
      if (visibility == View.VISIBLE) {
        // The delayed transition has to start before the visibility change so that change is
        // animated; it covers the whole root view, so the shifting of surrounding views is
        // animated too.
        TransitionManager.beginDelayedTransition((ViewGroup) cardView.getRootView(), new AutoTransition());
        hiddenContainer.setVisibility(View.GONE);
        titleTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
      } else {
        TransitionManager.beginDelayedTransition((ViewGroup) cardView.getRootView(), new AutoTransition());
        hiddenContainer.setVisibility(View.VISIBLE);
        titleTV.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_arrow, 0);
      }
    };
  }
}
