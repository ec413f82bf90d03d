/*
 * ItemTouchHelper callback for drag and swipe in a RecyclerView. It sends move and swipe events to
 * a caller-supplied `OnTouchListener`. While an item is swiped, it paints a coloured strip and an
 * icon on the side the item leaves. The icon is a bitmap rendered once in the constructor from a
 * layout, and the same drawables are reused on every frame.
 */
package com.evsatec.galloway.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;

public class ItemDragSwipeCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable mIcon;
    private final ColorDrawable mBackground;

    private OnTouchListener mOnTouchListener;

    /**
     * `dragDir` and `swipeDir` go straight to `SimpleCallback`. `backgroundColor` is a colour
     * resource id, not an ARGB value, because it goes through `getResources().getColor`.
     */
    public ItemDragSwipeCallback(Context context, int backgroundColor, int deleteDrawbleColor, int dragDir, int swipeDir,
                                 OnTouchListener onTouchListener) {
        super(dragDir, swipeDir);
        mOnTouchListener = onTouchListener;
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View binView = inflater.inflate(R.layout.delete_workout_avg_pace, null, false);

        binView.setDrawingCacheEnabled(true);
        // Measuring with UNSPECIFIED lets the layout take its natural size, which becomes the
        // bitmap size and so the icon's intrinsic size.
        binView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        binView.layout(0, 0, binView.getMeasuredWidth(), binView.getMeasuredHeight());
        binView.buildDrawingCache(true);
        // The bitmap is created while the drawing cache is still enabled, before the next line
        // turns the cache off.
        Bitmap bm = Bitmap.createBitmap(binView.getDrawingCache());
        binView.setDrawingCacheEnabled(false);
        mIcon = new BitmapDrawable(context.getResources(), bm);

        mBackground = new ColorDrawable(context.getResources().getColor(backgroundColor));
    }

    /**
     * Both overrides forward to the listener unchanged, so a null `onTouchListener` fails on the
     * first move or swipe.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return mOnTouchListener.onMove(recyclerView, viewHolder, target);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int swipeDir) {
        mOnTouchListener.onSwiped(viewHolder, swipeDir);
    }

    /**
     * A swipe must cover half the item's width before `onSwiped` fires.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return 0.5f;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;

        int intrinsicHeight = mIcon.getIntrinsicHeight();
        // The icon is centred vertically, and the same gap is used as its horizontal inset. For
        // example, an item 120 tall with a 40-tall icon gives a margin of 40, with the icon
        // spanning top+40 to top+80.
        int iconMargin = (itemView.getHeight() - intrinsicHeight) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - intrinsicHeight) / 2;
        int iconBottom = iconTop + mIcon.getIntrinsicHeight();

        if (dX > 0) { // Swiping to the right
            int left = itemView.getLeft() + iconMargin;
            int right = left + mIcon.getIntrinsicWidth();
            mIcon.setBounds(left, iconTop, right, iconBottom);
            // The strip runs from the item's left edge to 25 px past the swipe distance; dX 100
            // makes it end at left+125.
            mBackground.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 25, itemView.getBottom());
        } else if (dX < 0) { // Swiping to the left
            int left = itemView.getRight() - iconMargin - mIcon.getIntrinsicWidth();
            int right = itemView.getRight() - iconMargin;
            mIcon.setBounds(left, iconTop, right, iconBottom);
            // Mirror of the right swipe: dX -100 starts the strip at right-125.
            mBackground.setBounds(itemView.getRight() + ((int) dX) - 25, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // view is unSwiped
            // Zero-sized bounds make both draw calls paint nothing when the item rests, since the
            // drawables are shared across frames.
            mIcon.setBounds(0, 0, 0, 0);
            mBackground.setBounds(0, 0, 0, 0);

        }
        mBackground.draw(c);
        mIcon.draw(c);
    }

    /**
     * The host implements this to reorder or remove items. The return value of `onMove` is passed
     * straight back to ItemTouchHelper.
     */
    public interface OnTouchListener {
        boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        void onSwiped(RecyclerView.ViewHolder viewHolder, int i);
    }

}
