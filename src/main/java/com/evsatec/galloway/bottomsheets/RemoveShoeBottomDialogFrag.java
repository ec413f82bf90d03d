/*
 * Bottom sheet that asks the user to confirm removing one shoe. It shows the shoe name inside a
 * styled sentence, and on confirm hands the same `ShoeDataBean` to
 * `OnShoeItemUpdatedListener.onShoeRemoved`. The bean and listener are plain fields filled only by
 * `newInstance`, so the fragment must be built that way before it is shown.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;
import com.lannorix.jillianmichaels.interfaces.OnShoeItemUpdatedListener;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.ShoeDataBean;

public class RemoveShoeBottomDialogFrag extends BaseBottomDialogFrag {

    private OnShoeItemUpdatedListener listener;
    private ShoeDataBean bean;

    @Override
    protected int getLayoutToInflate() {
        return R.layout.dialog_remove_shoe;
    }

    /**
     * Styles a fixed range of the formatted text. The range starts at offset 31 and ends at 31 +
     * name length + 1; a name of 7 characters gives 31..39. This reads `bean`, so it is only
     * called after the null check in `onViewCreated`.
     */
    private SpannableString getStyledDesc(String desc) {
        int shoeNameFullIndex = 31;
        SpannableString spannableString = new SpannableString(desc);

        UtillFunctions.getStyledDescription(spannableString, shoeNameFullIndex, shoeNameFullIndex + bean.getName().length() + 1, true, false, -1);
        return spannableString;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView desc = view.findViewById(R.id.desc);
        TextView removeShoeBtn = view.findViewById(R.id.remove_shoe_btn);

        // The bean is set through newInstance before the view is created, because the name is
        // read here. A recreated sheet has no bean, so it closes instead.
        if (this.bean == null) {
            dismiss();
            return;
        }
        // The shoe name is put into the string resource first, and then the offsets in
        // `getStyledDesc` are applied to the result.
        desc.setText(getStyledDesc(getString(R.string.remove_shoe_dialog_text, this.bean.getName())));

        // The listener receives the same bean the sheet was built with; if no listener was given,
        // the tap only dismisses.
        removeShoeBtn.setOnClickListener(v -> {
            if(listener != null)
                listener.onShoeRemoved(bean);
            dismiss();
        });
    }
    public static RemoveShoeBottomDialogFrag newInstance(ShoeDataBean shoeDataBean, OnShoeItemUpdatedListener onShoeItemUpdatedListener) {
        RemoveShoeBottomDialogFrag frag = new RemoveShoeBottomDialogFrag();
        frag.listener = onShoeItemUpdatedListener;
        frag.bean = shoeDataBean;
        return frag;
    }
}
