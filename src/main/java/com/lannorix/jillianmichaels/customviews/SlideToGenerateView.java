/*
 * Turns a rightward drag of a child thumb image into a swipe-completed notification. The child
 * views are looked up on the first touch. ACTION_DOWN clears swipeCompleted and records the raw x.
 * ACTION_MOVE slides the thumb by each rightward step and fades the label. Reaching the right edge
 * during a move, or releasing past three quarters of the width, notifies the listener, and reset
 * then snaps the thumb back.
 */
package com.lannorix.jillianmichaels.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lannorix.jillianmichaels.interfaces.OnSwipedListener;
import com.evsatec.galloway.R;

public class SlideToGenerateView extends ConstraintLayout {
    private static final String TAG = "SlideToGenerateView";

    private ImageView imageView;
    private TextView textView;
    private OnSwipedListener onSwipedListener;

    /**
     * x is the raw screen x of the previous event, and dx is the step between the last two events.
     */
    float x;
    float dx;
    /**
     * Once set, later moves in the same gesture are refused; ACTION_DOWN clears it again.
     */
    private boolean swipeCompleted;

    public SlideToGenerateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void init(){
        imageView = (ImageView)findViewById(R.id.slide_btn);
        textView = (TextView)findViewById(R.id.generate_text);

        this.invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // check if components have been initialized
        if(imageView == null){
            init();
        }

        float parentWidth = getRight() - getLeft();
        // This is the release threshold. For a view 1000 px wide, the thumb's right edge must
        // reach 750.
        float parentCenterX = .75f * parentWidth;
        // Taken before this event moves the thumb; it also drives the fade, so an edge at 375
        // against 750 gives an alpha of 0.5.
        float boundWidth = imageView.getX() + imageView.getWidth();

        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:
                swipeCompleted = false;
                x = event.getRawX();
                performClick();
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if(swipeCompleted){
                    return false;
                }
                dx = event.getRawX() - x;
                x = event.getRawX();

                // A leftward step is dropped, but x has already been updated, so the next step is
                // measured from here.
                if(dx < 0){
                    return false;
                }

                // if the thumb didnt reach the hotzone but still near the edge assume slide completed
                if(x > (getRight() - getResources().getDimension(com.intuit.sdp.R.dimen._7sdp))){
                    // A swipe that ends at the edge notifies only once, because swipeCompleted
                    // makes later moves return early.
                    swipeCompleted = true;
                    notifySwipeCompleted();
                    reset();
                    return false;
                }

                // move slide buttons horizontally based on d(X)
                imageView.setX(imageView.getX() + dx);

                // fade the text as slide btn moves right
                textView.setAlpha(1 - (boundWidth/parentCenterX));
                break;

            case MotionEvent.ACTION_UP:
                // notify parent that the swipe has completed
                if(boundWidth >= parentCenterX){
                    // A release counts as a swipe even if the edge check never fired; reset runs
                    // in either case.
                    notifySwipeCompleted();
                }
                reset();
                break;
        }

        return true;
    }

    // reset values back to normal
    private void reset(){
        // The thumb returns to a fixed _3sdp offset rather than its laid-out position.
        imageView.setX(getResources().getDimension(com.intuit.sdp.R.dimen._3sdp));
        textView.setAlpha(1);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    private void notifySwipeCompleted(){
        if(onSwipedListener != null){
            onSwipedListener.onSwipeCompleted();
        }
    }

    /**
     * Set the onSwipedListener
     * */
    public void setOnSwipedListener(OnSwipedListener onSwipedListener) {
        this.onSwipedListener = onSwipedListener;
    }
}
