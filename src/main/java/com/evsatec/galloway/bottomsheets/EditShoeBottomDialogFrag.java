/*
 * Reuses the add-shoe sheet to edit an existing ShoeDataBean. The overridden hooks return the
 * given bean and its id, show the edit title and report through onShoeUpdated. onViewCreated
 * prefills the inherited fields after the superclass has bound them, so a save writes the user's
 * changes into the same bean object that was passed in.
 */
package com.evsatec.galloway.bottomsheets;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannorix.jillianmichaels.interfaces.OnShoeItemUpdatedListener;
import com.evsatec.galloway.R;
import com.evsatec.galloway.beans.ShoeDataBean;

public class EditShoeBottomDialogFrag extends AddNewShoeBottomDialogFrag {

    private ShoeDataBean shoeData;

    public static EditShoeBottomDialogFrag newInstance(ShoeDataBean shoeData,OnShoeItemUpdatedListener listener) {
        EditShoeBottomDialogFrag addMwfragment = new EditShoeBottomDialogFrag();
        addMwfragment.setListener(listener);
        addMwfragment.shoeData = shoeData;
        return addMwfragment;
    }

    @Override
    protected ShoeDataBean getShoeDataObj() {
        // The fallback to a new bean applies only when shoeData is null; otherwise the caller's
        // object is the one that gets modified.
        return shoeData == null ? super.getShoeDataObj() : shoeData;
    }

    @Override
    protected long getShoeId() {
        // Keeps the existing id, so the listener receives the updated shoe under its original id;
        // this relies on shoeData being set.
        return shoeData.getId();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.edit_shoe);
    }

    @Override
    protected void onShoeSaved(ShoeDataBean shoeData) {
        listener.onShoeUpdated(shoeData);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super has bound the fields. A recreated sheet has no shoeData (it is set only
        // through newInstance), so it closes instead.
        if (shoeData == null) {
            dismiss();
            return;
        }
        name.setText(shoeData.getName());
        startingDistance.setText(String.valueOf(shoeData.getStartingDistance()));
        maxDistance.setText(String.valueOf(shoeData.getMaxDistance()));

    }

    @Override
    protected final void setListener(OnShoeItemUpdatedListener listener) {
        this.listener = listener;
    }
}
