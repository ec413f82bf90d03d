/*
 * Collects a shoe's name, starting distance and maximum distance in a bottom sheet and hands the
 * filled ShoeDataBean to a listener. Protected hooks supply the bean, its id, the title and the
 * save callback, so a subclass can reuse the same layout and click path for editing. onViewCreated
 * binds the input fields and wires the save text to the click handler. The handler reads those
 * fields, so they hold views only after view creation.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.bottomsheets.BaseBottomDialogFrag;
import com.lannorix.jillianmichaels.interfaces.OnShoeItemUpdatedListener;
import com.evsatec.galloway.beans.ShoeDataBean;

import java.util.Calendar;

public class AddNewShoeBottomDialogFrag extends BaseBottomDialogFrag {

    /**
     * Set only through setListener, not through fragment arguments, so a sheet recreated by the
     * system has none and saving is skipped.
     */
    protected OnShoeItemUpdatedListener listener;
    /**
     * Protected so a subclass can prefill them once this class has bound them in onViewCreated.
     */
    protected EditText startingDistance, maxDistance, name;
    protected TextView titleTV;

    public static AddNewShoeBottomDialogFrag newInstance(OnShoeItemUpdatedListener listener) {
        AddNewShoeBottomDialogFrag addMwfragment = new AddNewShoeBottomDialogFrag();
        addMwfragment.setListener(listener);
        return addMwfragment;
    }

    @Override
    protected int getLayoutToInflate() {
        return com.evsatec.galloway.R.layout.frag_add_new_shoe_bottom_dialog;
    }

    /**
     * A new shoe takes the current time in epoch milliseconds as its id.
     */
    protected long getShoeId(){
        return Calendar.getInstance().getTimeInMillis();
    }

    protected ShoeDataBean getShoeDataObj(){
        return new ShoeDataBean();
    }

    protected String getTitle(){
        return getString(com.evsatec.galloway.R.string.add_new_shoe);
    }

    protected void onShoeSaved(ShoeDataBean shoeData){
        listener.onNewShoeAdded(shoeData);

    }

    private final View.OnClickListener onClickListener = v -> {

        ShoeDataBean shoeData = getShoeDataObj();
        shoeData.setId(getShoeId());

        // These locals shadow the EditText fields, hence the this. prefix to reach the views.
        String name = this.name.getText().toString();
        String startingDistance = this.startingDistance.getText().toString();
        String maxDistance = this.maxDistance.getText().toString();

        // All three entries must be non-empty before anything is parsed or saved. If one is empty,
        // nothing is saved, but the sheet still closes below.
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(startingDistance)
                && !TextUtils.isEmpty(maxDistance)){
            shoeData.setName(name);
            shoeData.setStartingDistance(Long.parseLong(startingDistance));
            shoeData.setMaxDistance(Long.parseLong(maxDistance));

            if(listener != null){
                onShoeSaved(shoeData);
            }
        }
        // Runs whether or not the input was complete and whether or not a listener was set.
        dismiss();
    };


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        startingDistance = view.findViewById(com.evsatec.galloway.R.id.starting_distance);
        maxDistance = view.findViewById(com.evsatec.galloway.R.id.max_distance);
        titleTV = view.findViewById(com.evsatec.galloway.R.id.title);
        name = view.findViewById(com.evsatec.galloway.R.id.name);

        titleTV.setText(getTitle());

        TextView saveTV = view.findViewById(com.evsatec.galloway.R.id.save_tv);
        saveTV.setOnClickListener(onClickListener);


    }

    protected void setListener(OnShoeItemUpdatedListener listener) {
        this.listener = listener;
    }

}
