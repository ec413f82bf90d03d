/*
 * Extends the standard scrolling-view behaviour for a view below an AppBarLayout. The view also
 * gets bottom padding equal to how far the bar can still collapse.
 */
package com.lannorix.jillianmichaels.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {
  private AppBarLayout appBarLayout;

  public FixScrollingFooterBehavior() {
  }

  public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * With a scroll range of 200 px: expanded (top 0) gives 200, half collapsed (top -100) gives
   * 100, and fully collapsed (top -200) gives 0.
   */
  private int calculateBottomPadding(AppBarLayout appBarLayout) {
    return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
  }

  @Override public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
      View dependency) {
    if (appBarLayout == null) {
      // The first dependency is cached and used on every later call.
      appBarLayout = (AppBarLayout) dependency;
    }
    boolean superChanged = super.onDependentViewChanged(parent, child, dependency);
    int bottomPadding = calculateBottomPadding(appBarLayout);
    boolean paddingChanged = bottomPadding != child.getPaddingBottom();

    if (paddingChanged) {
      child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
          bottomPadding);
      child.requestLayout();
    }
    // Returns true when the base offset or the padding changed, so the coordinator lays the child
    // out again.
    return paddingChanged || superChanged;
  }
}
