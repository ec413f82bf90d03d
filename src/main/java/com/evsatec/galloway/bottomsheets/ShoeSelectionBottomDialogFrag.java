/*
 * Bottom sheet offering select, edit and remove actions for one shoe. All three buttons share one
 * click listener, which sends the stored bean to the matching `OnShoeItemUpdatedListener` callback
 * by view id and then closes the sheet. The bean and listener come only from `newInstance`, and
 * the bean's selected state changes the select button's label and tint.
 */
package com.evsatec.galloway.bottomsheets;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;
import com.lannorix.jillianmichaels.interfaces.OnShoeItemUpdatedListener;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.ShoeDataBean;

public class ShoeSelectionBottomDialogFrag extends BaseBottomDialogFrag {

    private OnShoeItemUpdatedListener listener;
    private ShoeDataBean bean;


    @Override
    protected int getLayoutToInflate() {
        return R.layout.shoe_selection_dialog;
    }

    /**
     * Routes a tap by view id to one of the three callbacks. The sheet closes after any click,
     * even when no listener is set or the id matches none of the three. `bean` is passed as stored
     * and may be null on a recreated sheet.
     */
    private void onItemClicked(View view) {
        int viewId = view.getId();
        if (listener != null) {
            if (viewId == R.id.selectTv) {
                listener.onSelectShoeClicked(bean);
            } else if (viewId == R.id.editTv) {
                listener.onEditShoeClicked(bean);
            } else if (viewId == R.id.button_for_alert) {
                listener.onRemoveShoeClicked(bean);
            }
        }
        dismiss();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView select_tv = view.findViewById(R.id.selectTv);
        TextView edit_tv = view.findViewById(R.id.editTv);
        TextView remove_tv = view.findViewById(R.id.button_for_alert);

        // The bean is set through newInstance; a recreated sheet has none. An already selected shoe
        // gets a different label and a green tint.
        if (bean != null && bean.isShoeSelected()) {
            //is already selected
            select_tv.setText(sActivity.getResources().getString(R.string.shoe_selected));
            // Index 0 of the relative compound drawables is the start drawable. This relies on the
            // layout giving `selectTv` a start drawable, which SRC_ATOP then tints green.
            select_tv.getCompoundDrawablesRelative()[0]
                    .setColorFilter(
                            new PorterDuffColorFilter(
                                    ContextCompat.getColor(
                                            sActivity,
                                            R.color.main_green_stroke_color
                                    ),
                                    PorterDuff.Mode.SRC_ATOP)
                    );

        }
        // All three views share one listener, so telling them apart depends entirely on the id
        // checks in `onItemClicked`.
        select_tv.setOnClickListener(onClickListener);
        edit_tv.setOnClickListener(onClickListener);
        remove_tv.setOnClickListener(onClickListener);

    }

    /**
     * The field initialiser runs when the fragment is constructed, so it is already set when
     * `onViewCreated` attaches it.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            onItemClicked(v);

        }
    };

    public static ShoeSelectionBottomDialogFrag newInstance(ShoeDataBean shoeDataBean, OnShoeItemUpdatedListener onShoeItemUpdatedListener) {
        ShoeSelectionBottomDialogFrag frag = new ShoeSelectionBottomDialogFrag();

        frag.listener = onShoeItemUpdatedListener;
        frag.bean = shoeDataBean;
        return frag;

    }
}
