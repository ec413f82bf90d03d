/*
 * Gives each decorated carousel item equal left and right spacing, so neighbours sit two gaps
 * apart.
 */
package com.lannorix.jillianmichaels.customviews;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.sdp.R;

public class HorizontalCarouselItem extends RecyclerView.ItemDecoration {

  @Override public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
      @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    // The float pixel size from the _20sdp dimension is truncated by the int cast.
    outRect.left = (int) parent.getResources().getDimension(R.dimen._20sdp);
    outRect.right = outRect.left;
  }
}
