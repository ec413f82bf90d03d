/*
 * Handles the edit and delete buttons of the weight entry list. Both paths read the entry id from
 * the button's tag and open a WeightEntryFragment in the owning fragment's child fragment manager.
 * The web service type passed in tells that fragment which action to perform, and the delete path
 * goes through a Yes/No dialog first.
 */
package com.lannorix.jillianmichaels.fragments.myDayMyJourneyCardFragments;

import android.app.AlertDialog;
import android.view.View;

import com.lannorix.jillianmichaels.webapis.UltralitefootAPIService;
import com.evsatec.galloway.R;

class WeightEntryClickListener implements View.OnClickListener {

    /**
     * The list fragment whose child fragment manager and activity host the screens this listener
     * opens.
     */
    final WeightEntriesEditListFragment fragment;

    WeightEntryClickListener(WeightEntriesEditListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        boolean isEditDeleteButtonClicked = false;

        UltralitefootAPIService.WEB_SERVICE_TYPES webServiceType = null;

        int id = view.getId();

        // The tag must be a Long set by the adapter; a missing tag or one of another type fails
        // this cast.
        long weightEntryId = (long) view.getTag();

        // A view other than these two buttons leaves the flag false, so its click does nothing.
        if (id == R.id.edit_btn) {
            isEditDeleteButtonClicked = true;
            webServiceType = UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_EDIT;
        } else if (id == R.id.delete_btn) {
            isEditDeleteButtonClicked = true;
            webServiceType = UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_DELETE;
        }

        if (isEditDeleteButtonClicked) {
            if (id == R.id.edit_btn && webServiceType != null) {
                // The fragment is added by tag only, with no container view.
                fragment.getChildFragmentManager().beginTransaction()
                        .add(WeightEntryFragment.getInstance(null, weightEntryId, webServiceType), WeightEntryFragment.class.getSimpleName()).commit();
            } else if (id == R.id.delete_btn && webServiceType != null) {
                // Ask for confirmation before deleting the entry
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle("Delete Entry");
                builder.setMessage("Are you sure you want to delete this Weight Entry?");
                builder.setCancelable(true);
                // Only the Yes button starts the delete; No, or cancelling the dialog, leaves the
                // entry in place.
                builder.setPositiveButton("Yes", (dialog1, id1) -> {
                    UltralitefootAPIService.WEB_SERVICE_TYPES webServiceType1 = UltralitefootAPIService.WEB_SERVICE_TYPES.WS_WEIGHT_ENTRY_DELETE;

                    dialog1.dismiss();
                    if (webServiceType1 != null) {
                        fragment.getChildFragmentManager().beginTransaction()
                                .add(WeightEntryFragment.getInstance(null, weightEntryId, webServiceType1), WeightEntryFragment.class.getSimpleName()).commit();
                    }
                });
                builder.setNegativeButton("No", (dialog, id1) -> dialog.dismiss());

                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

}
