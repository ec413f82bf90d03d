/*
 * Stand-in for the curved bottom navigation library (np.com.susanthapa.curved_bottom_navigation),
 * written for this project: only the members the project calls. A plain row with one icon per
 * item; the selected item is shown at full opacity, with its selected icon, on a circle in the fab
 * colour. Tapping an item selects it.
 */
package np.com.susanthapa.curved_bottom_navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CurvedBottomNavigationView extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.5f;

    private CbnMenuItem[] menuItems = new CbnMenuItem[0];
    private ImageView[] itemViews = new ImageView[0];
    private int selectedIndex = -1;
    private long animDuration = 300L;
    private int fabBackgroundColor = Color.WHITE;

    public CurvedBottomNavigationView(Context context) {
        this(context, null);
    }

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Duration in milliseconds of the change of highlight; 0 changes it at once.
     */
    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Each item's destinationId is never read in this stub; the library uses it when the bar is
     * tied to a NavController.
     */
    public void setMenuItems(CbnMenuItem[] items, int activeIndex) {
        removeAllViews();
        menuItems = items;
        itemViews = new ImageView[items.length];
        selectedIndex = -1;
        int padding = dp(8);
        for (int i = 0; i < items.length; i++) {
            ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setImageResource(items[i].icon);
            itemView.setAlpha(UNSELECTED_ALPHA);
            final int index = i;
            itemView.setOnClickListener(v -> onMenuItemClick(index));
            addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            itemViews[i] = itemView;
        }
        onMenuItemClick(activeIndex);
    }

    public void setNavBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * The fab colour here only tints the circle behind the selected icon; the library draws its
     * fab as a button raised in the bar's curve.
     */
    public void setFabBackgroundColor(int color) {
        fabBackgroundColor = color;
        if (selectedIndex >= 0) {
            itemViews[selectedIndex].setBackground(createFabBackground());
        }
    }

    /**
     * Selects the item at index, as a tap on it does. An index outside the items is ignored.
     */
    public void onMenuItemClick(int index) {
        if (index < 0 || index >= itemViews.length || index == selectedIndex) {
            return;
        }
        if (selectedIndex >= 0) {
            ImageView previous = itemViews[selectedIndex];
            previous.setImageResource(menuItems[selectedIndex].icon);
            previous.setBackground(null);
            fade(previous, UNSELECTED_ALPHA);
        }
        selectedIndex = index;
        ImageView selected = itemViews[index];
        selected.setImageResource(menuItems[index].avdIcon);
        selected.setBackground(createFabBackground());
        Drawable drawable = selected.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        fade(selected, 1f);
    }

    private void fade(ImageView view, float alpha) {
        if (animDuration <= 0) {
            view.animate().cancel();
            view.setAlpha(alpha);
        } else {
            view.animate().alpha(alpha).setDuration(animDuration);
        }
    }

    private Drawable createFabBackground() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(fabBackgroundColor);
        int outline = Color.rgb(Color.red(fabBackgroundColor) * 7 / 10, Color.green(fabBackgroundColor) * 7 / 10,
                Color.blue(fabBackgroundColor) * 7 / 10);
        circle.setStroke(dp(2), outline);
        return circle;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
