/*
 * All state is the integer selectedItem plus a sub-item drag offset. Touch moves add up the finger
 * distance in dragRemainder, turn whole spacings into items through movePickerTo, and keep the
 * rest. movePickerTo is the single funnel: it clamps to the type's item range, redraws and
 * notifies the listener. onDraw lays ticks out around a fixed centre indicator, each shifted by
 * its item distance from selectedItem and by the leftover drag.
 */
package com.lannorix.jillianmichaels.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Horizontal ruler scrolled by dragging. It works in whole items: the picked value is the item
 * divided by the type's divide factor, so CM items are centimetres, FEET items are inches (value
 * in feet), KG items are tenths of a kilogram and LBS items are pounds. Every pick reports the
 * value and its display text to the listener.
 */
public class RulerPicker extends View {

    /**
     * Each type's item range is min times factor to max times factor: CM 50..250, FEET 36..96, KG
     * 300..2500, LBS 66..550.
     */
    public enum PICKER_TYPE {
        CM(1, 50, 250, "cm"),
        FEET(12, 3, 8, "ft"),
        KG(10, 30, 250, "kg"),
        LBS(1, 66, 550, "lbs");

        private final int divideFactor;
        private final int minValue;
        private final int maxValue;
        private final String unit;

        PICKER_TYPE(int divideFactor, int minValue, int maxValue, String unit) {
            this.divideFactor = divideFactor;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.unit = unit;
        }

        public int getDivideFactor() {
            return divideFactor;
        }

        private int getMinItem() {
            return minValue * divideFactor;
        }

        private int getMaxItem() {
            return maxValue * divideFactor;
        }

        /**
         * A major tick every whole unit, or every ten units when a unit is a single item.
         */
        private int getMajorTickInterval() {
            // Major ticks come every 10 cm, every 12 items (each foot), every 10 items (each kg)
            // and every 10 lbs.
            return divideFactor == 1 ? 10 : divideFactor;
        }

        private String getDisplayText(int item) {
            if (this == FEET) {
                // FEET item 70 displays as 5' 10".
                return String.format(Locale.US, "%d' %d\"", item / divideFactor, item % divideFactor);
            } else if (divideFactor == 1) {
                return String.format(Locale.US, "%d %s", item, unit);
            }
            // KG item 725 displays as "72.5 kg".
            return String.format(Locale.US, "%.1f %s", item / (float) divideFactor, unit);
        }

        private String getTickLabel(int item) {
            // Integer division, so a KG major tick at item 730 is labelled "73".
            return String.valueOf(item / divideFactor);
        }
    }

    /**
     * Each pick calls both methods in order, first the numeric value and then the display text.
     */
    public interface OnValuePickedListener {
        void onValuePicked(float value);

        void onValuePicked(String unit);
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp between neighbouring items, both for drawing and for turning drag distance into items.
     */
    private final float itemSpacing;

    private PICKER_TYPE pickerType = PICKER_TYPE.CM;
    /**
     * Starts at the lowest CM item (50); the listener hears nothing until the first movePickerTo.
     */
    private int selectedItem = PICKER_TYPE.CM.getMinItem();
    private OnValuePickedListener onValuePickedListener;

    /**
     * Finger x at the previous event, used to get each move's delta.
     */
    private float lastTouchX;
    /**
     * Drag distance not yet turned into whole items.
     */
    private float dragRemainder;

    public RulerPicker(Context context) {
        this(context, null);
    }

    public RulerPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        indicatorPaint.setColor(Color.rgb(0xF2, 0x8C, 0x28));
        indicatorPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));

        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public PICKER_TYPE getPickerType() {
        return pickerType;
    }

    /**
     * Keeps the current item, moved into the new type's range. Callers pick the value for the new
     * unit with movePickerTo.
     */
    public void setPickerType(PICKER_TYPE pickerType) {
        if (pickerType == null) {
            return;
        }
        this.pickerType = pickerType;
        dragRemainder = 0;
        // The old item is re-clamped to the new range before the caller moves it, so going from KG
        // 725 to LBS briefly reports 550 lbs.
        movePickerTo(selectedItem);
    }

    public void setOnValuePickedListener(OnValuePickedListener onValuePickedListener) {
        this.onValuePickedListener = onValuePickedListener;
    }

    /**
     * @param item value times the type's divide factor; clamped to the type's range
     */
    public void movePickerTo(int item) {
        // The listener is notified even when the clamped item equals the current one.
        selectedItem = Math.max(pickerType.getMinItem(), Math.min(pickerType.getMaxItem(), item));
        invalidate();
        notifyValuePicked();
    }

    /**
     * At the range ends, next and previous clamp back and report the same value again.
     */
    public void movePickerToNextItem() {
        movePickerTo(selectedItem + 1);
    }

    public void movePickerToPreviousItem() {
        movePickerTo(selectedItem - 1);
    }

    private void notifyValuePicked() {
        if (onValuePickedListener != null) {
            // FEET item 70 reports 70 / 12 = 5.833 ft.
            onValuePickedListener.onValuePicked(selectedItem / (float) pickerType.getDivideFactor());
            onValuePickedListener.onValuePicked(pickerType.getDisplayText(selectedItem));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 72 dp unless the measure spec limits it; width comes from the spec.
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        // With a 1080 px width and 30 px spacing, this gives 1080 / 30 / 2 + 1 = 19 items on each
        // side; the extra item fills the edge when ticks shift by dragRemainder.
        int visibleItems = (int) (getWidth() / itemSpacing / 2) + 1;

        for (int item = selectedItem - visibleItems; item <= selectedItem + visibleItems; item++) {
            if (item < pickerType.getMinItem() || item > pickerType.getMaxItem()) {
                continue;
            }
            // A dragRemainder of 12 px shifts every tick 12 px left, so the ruler follows the
            // finger between whole items.
            float x = centerX + (item - selectedItem) * itemSpacing - dragRemainder;
            // Majors are tested on the raw item, so FEET item 60 (5 ft) is major.
            boolean isMajor = item % pickerType.getMajorTickInterval() == 0;
            float tickHeight = isMajor ? height / 2f : height / 4f;
            canvas.drawLine(x, 0, x, tickHeight, tickPaint);
            if (isMajor) {
                canvas.drawText(pickerType.getTickLabel(item), x, tickHeight + labelPaint.getTextSize() * 1.2f, labelPaint);
            }
        }

        // The indicator stays at the centre; the ticks move under it.
        canvas.drawLine(centerX, 0, centerX, height * 0.6f, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                dragRemainder = 0;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left moves the ruler left, which brings larger values to the centre.
                dragRemainder += lastTouchX - event.getX();
                lastTouchX = event.getX();
                // With 30 px spacing, a remainder of 75 moves 2 items and keeps 15; -45 truncates
                // toward zero to -1 and keeps -15.
                int itemsMoved = (int) (dragRemainder / itemSpacing);
                if (itemsMoved != 0) {
                    dragRemainder -= itemsMoved * itemSpacing;
                    movePickerTo(selectedItem + itemsMoved);
                } else {
                    // Without a whole item, redrawing still moves the ticks by the new remainder.
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearest item.
                int snapItems = Math.round(dragRemainder / itemSpacing);
                dragRemainder = 0;
                movePickerTo(selectedItem + snapItems);
                // The lift is reported as a click for accessibility services.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // Overridden so the performClick call in onTouchEvent has a matching override; it only
        // calls the superclass.
        return super.performClick();
    }
}
