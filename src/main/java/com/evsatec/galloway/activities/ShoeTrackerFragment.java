/*
 * Lists the user's shoes: loads them from JSON stored in user preferences into a list shared with
 * a RecyclerView adapter, and writes the whole list back as JSON on every pause. Row and dialog
 * actions come back through one listener, which opens bottom-sheet dialogs for edit, remove and
 * selection, applies their results to the list and notifies the adapter of each changed position.
 * Selection tracks a current and a last-selected shoe, so removing the selected shoe restores the
 * previous one. The options menu opens the shoe advice fragment.
 */
package com.evsatec.galloway.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.interfaces.OnShoeItemUpdatedListener;
import com.lannorix.jillianmichaels.parsers.ShoeDataJsonParser;
import com.evsatec.galloway.R;
import com.evsatec.galloway.adapters.ShoeDataAdapter;
import com.evsatec.galloway.beans.ShoeDataBean;
import com.evsatec.galloway.bottomsheets.EditShoeBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.RemoveShoeBottomDialogFrag;
import com.evsatec.galloway.bottomsheets.ShoeSelectionBottomDialogFrag;

import java.util.ArrayList;
import java.util.List;

public class ShoeTrackerFragment extends Fragment {

    private GW_ProfileSettingsActivity activity;
    /**
     * The list is parsed in onViewCreated and shared with the adapter; the listener callbacks
     * change it directly, so they must not run before the view exists.
     */
    private List<ShoeDataBean> shoeDataBeanList;
    private ShoeDataAdapter adapter;

    /**
     * This listener is passed to the adapter and to every dialog, so each list change flows
     * through these callbacks.
     */
    private final OnShoeItemUpdatedListener onShoeItemUpdatedListener = new OnShoeItemUpdatedListener() {
        @Override
        public void onEditShoeClicked(ShoeDataBean shoeDataBean) {
            showShoeEditShoeBottomDialog(shoeDataBean);
        }

        @Override
        public void onNewShoeAdded(ShoeDataBean shoeDataBean) {
            shoeDataBeanList.add(shoeDataBean);
            adapter.notifyItemInserted(shoeDataBeanList.indexOf(shoeDataBean));
        }

        @Override
        public void onRemoveShoeClicked(ShoeDataBean shoeDataBean) {
            showRemoveShoeAlertBottomDialog(shoeDataBean);
        }

        @Override
        public void onSelectShoeClicked(ShoeDataBean shoeDataBean) {
            // Order matters: clearing the old last-selected flag first means only the shoe
            // selected just before keeps it. Example: with A selected and B last-selected,
            // choosing C clears B, makes A last-selected, then selects C.
            clearLastSelectedShoe();
            markCurrentSelectedShoeAsLastSelected();
            shoeDataBean.setShoeSelected(true);
            adapter.notifyItemChanged(shoeDataBeanList.indexOf(shoeDataBean), shoeDataBean);
        }

        @Override
        public void onShoeItemClicked(ShoeDataBean shoeDataBean) {
            showShoeSelectionBottomDialog(shoeDataBean);
        }

        @Override
        public void onShoeRemoved(ShoeDataBean shoeDataBean) {

            // Removing the selected shoe first promotes the last-selected shoe back to selected.
            if (shoeDataBean.isShoeSelected())
                markLastSelectedShoeAsCurrentSelected();

            // The index is taken before removal because the bean is no longer in the list
            // afterwards.
            int index = shoeDataBeanList.indexOf(shoeDataBean);
            shoeDataBeanList.remove(shoeDataBean);
            adapter.notifyItemRemoved(index);
        }

        @Override
        public void onShoeUpdated(ShoeDataBean shoeDataBean) {
            int i = shoeDataBeanList.indexOf(shoeDataBean);
            adapter.notifyItemChanged(i, shoeDataBean);
        }
    };

    private void clearLastSelectedShoe() {
        ShoeDataBean lastSelectedShoe = getLastSelectedShoe();
        if (lastSelectedShoe != null) {
            lastSelectedShoe.setLastSelectedShoe(false);
            adapter.notifyItemChanged(shoeDataBeanList.indexOf(lastSelectedShoe), lastSelectedShoe);
        }
    }

    /**
     * Returns the first shoe flagged as last selected, or null when none is flagged or the list is
     * empty.
     */
    private ShoeDataBean getLastSelectedShoe() {

        for (ShoeDataBean shoeDataBean : shoeDataBeanList)
            if (shoeDataBean.isLastSelectedShoe())
                return shoeDataBean;

        return null;
    }

    private void markCurrentSelectedShoeAsLastSelected() {

        // The loop does not stop at the first match, so every selected shoe is demoted and its row
        // refreshed.
        for (ShoeDataBean shoeDataBean : shoeDataBeanList)
            if (shoeDataBean.isShoeSelected()) {
                shoeDataBean.setLastSelectedShoe(true);
                shoeDataBean.setShoeSelected(false);
                adapter.notifyItemChanged(shoeDataBeanList.indexOf(shoeDataBean), shoeDataBean);
            }
    }

    private void markLastSelectedShoeAsCurrentSelected() {

        ShoeDataBean lastSelectedShoe = getLastSelectedShoe();
        if (lastSelectedShoe != null) {
            lastSelectedShoe.setLastSelectedShoe(false);
            lastSelectedShoe.setShoeSelected(true);
            adapter.notifyItemChanged(shoeDataBeanList.indexOf(lastSelectedShoe), lastSelectedShoe);
        }
    }

    private void saveShoeDataToPrefs() {
        // The whole list is serialized and replaces the stored data.
        UserPreferences.setShoeTrackerData(new ShoeDataJsonParser().getParsedJsonForShoe(shoeDataBeanList));
    }

    private void showRemoveShoeAlertBottomDialog(ShoeDataBean shoeDataBean) {

        RemoveShoeBottomDialogFrag removeShoeBottomDialogFrag = RemoveShoeBottomDialogFrag.newInstance(shoeDataBean, onShoeItemUpdatedListener);
        // The dialog is hosted by the child fragment manager with no tag.
        removeShoeBottomDialogFrag.show(getChildFragmentManager(), null);
    }

    private void showShoeEditShoeBottomDialog(ShoeDataBean shoeDataBean) {

        EditShoeBottomDialogFrag editShoeBottomDialogFrag = EditShoeBottomDialogFrag.newInstance(shoeDataBean, onShoeItemUpdatedListener);
        editShoeBottomDialogFrag.show(getChildFragmentManager(), null);
    }

    private void showShoeSelectionBottomDialog(ShoeDataBean shoeDataBean) {

        ShoeSelectionBottomDialogFrag shoeSelectionBottomDialogFrag = ShoeSelectionBottomDialogFrag.newInstance(shoeDataBean, onShoeItemUpdatedListener);
        shoeSelectionBottomDialogFrag.show(getChildFragmentManager(), null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be GW_ProfileSettingsActivity, which onResume and the
        // adapter then use.
        activity = (GW_ProfileSettingsActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        inflater.inflate(R.menu.menu_shoe_tracker, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_shoe_tracker, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The advice fragment is opened only while attached. It replaces content_view and joins
        // the back stack under its class name, so back returns here, and commitAllowingStateLoss
        // still commits after state is saved.
        if (item.getItemId() == R.id.i_menu) {
            if (activity == null)
                return super.onOptionsItemSelected(item);

            getParentFragmentManager().beginTransaction().replace(R.id.content_view, new ShoeAdviceFragment(), ShoeAdviceFragment.class.getSimpleName())
                    .addToBackStack(ShoeAdviceFragment.class.getSimpleName())
                    .commitAllowingStateLoss();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps every edit made through the dialogs, including when the advice
        // fragment replaces this one.
        saveShoeDataToPrefs();
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null)
            actionBar.setTitle(getString(R.string.shoe_tracker));
        // The options menu is enabled on each resume so the advice item appears in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        String shoeTrackerData = UserPreferences.getShoeTrackerData();

        // the adapter shares this list, so later changes only need notifications
        shoeDataBeanList = new ShoeDataJsonParser().parse(shoeTrackerData);
        // The cast requires the parser to return an ArrayList, or it throws ClassCastException.
        recyclerView.setAdapter(adapter = new ShoeDataAdapter((ArrayList<ShoeDataBean>) shoeDataBeanList, activity, onShoeItemUpdatedListener));
    }
}
