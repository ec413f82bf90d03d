/*
 * Base for an equipment picker: it builds one checkbox per optional home equipment item taken from
 * UserPreferences, ticks those a database query reports as available, and writes the ticked set
 * back on request. Subclasses provide the layouts, the container ID, optional layout params,
 * checkbox images and a summary refreshed on each change. onActivityCreated binds the host
 * activity and calls initLayout, which adds the boxes and then starts the query. Its callback
 * ticks boxes and only afterwards attaches change listeners, so loading never marks the selection
 * dirty. applyChangesIfDirty runs applyChanges through the host's queryToDB and then notifies an
 * OnChangesAppliedListener.
 */
package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.Equipment;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.GenericParentActivity;
import com.lannorix.jillianmichaels.utills.AvailableEquipmentQueryExecutor;

import io.noties.markwon.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class EquipmentSelectionFragment extends Fragment {

	private static final String TAG = "EquipmentSelectionFragment";

	protected GenericParentActivity activity;

	/**
	 * Kept in step with optionalEquipmentList: slot i holds the box for item i, which lets an
	 * index found in the list address its box.
	 */
	private CheckBox[] equipmentCheckBox;
	
	private List<Equipment> optionalEquipmentList = new ArrayList<Equipment>();
	
	/**
	 * Set by any box change after listeners are attached; cleared once applyChanges has saved.
	 */
	private boolean isDirty;
	
	private OnChangesAppliedListener onChangesAppliedListener;
	
	private class EquipmentCheckBoxOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			isDirty = true;
			setEquipmentNamesOnTextView();
		}
	}
	
	protected abstract int getCheckboxesContainerViewId();
	
	/**
	 * Returns null for an empty list, so initLayout then adds no boxes.
	 */
	protected CheckBox[] initEquipmentCheckBoxArray() {
		if (optionalEquipmentList != null && optionalEquipmentList.size() > 0)
			return new CheckBox[optionalEquipmentList.size()];
		return null;
	}
	
	/**
	 * Allocated on first need; later calls return the same array while it is non-empty.
	 */
	protected CheckBox[] getEquipmentCheckBoxArray() {
		if (equipmentCheckBox == null || equipmentCheckBox.length <= 0)
			equipmentCheckBox = initEquipmentCheckBoxArray();
		return equipmentCheckBox;
	}
	
	protected abstract int getLayoutToInflate();
	
	protected abstract int getCheckboxLayoutToInflate();
	
	protected abstract ViewGroup.LayoutParams getCheckboxLayoutParamsIfAny();
	
	/**
	 * Reads UserPreferences only while the list is empty, so later layouts reuse the first list.
	 */
	protected List<Equipment> initOptionalEquipmentList(){
		if (optionalEquipmentList == null || optionalEquipmentList.size() <= 0)
			optionalEquipmentList = UserPreferences.getHomeOptionalEquipment();
		return optionalEquipmentList;
	}
	
	public static interface OnChangesAppliedListener {
		public void onChangesApplied();
	}
	
	/**
	 * Apply selected equipments and update them in UserPreferences if changed
	 * 
	 * @param onChangesAppliedListener On applying selected equipments callback
	 * @param showLoader               Indicate whether a loading icon is to be
	 *                                 displayed while saving selected equipments or
	 *                                 not
	 */
	public void applyChangesIfDirty(OnChangesAppliedListener onChangesAppliedListener, final boolean showLoader, final boolean canHideProgressBar) {
		
		this.onChangesAppliedListener = onChangesAppliedListener;

		// With no host activity nothing runs and the listener is never called.
		if (this.activity != null) {

			if(showLoader)
				this.activity.showGlobalLoadView(true, null, null, null , 0);

			this.activity.queryToDB(new BaseActivity.DBQueryExecutor() {

				@Override
				public void cancel() {}

				@Override
				public Object dbQueryExecution() {
					// The result is unused; onResultFetched hides the loader only when
					// canHideProgressBar is true, then calls the listener passed to this method.
					applyChanges();
					return null;
				}
				
				@Override
				public boolean isCancelled() {
					if(activity != null && canHideProgressBar){
						activity.hideGlobalLoadView();
					}
					return false;
				}

				@Override
				public void onResultFetched(Object queryResult) {
					if(activity != null && canHideProgressBar){
						activity.hideGlobalLoadView();
					}
					if (onChangesAppliedListener != null) {
						onChangesAppliedListener.onChangesApplied();
					}
				}
			});
		}
	}
	
	private void applyChanges() {
		
		if (isDirty) {
			// A HashSet, so an item ticked directly and also added through the ID lookup below is
			// stored once under Equipment equality.
			Set<Equipment> equipmentSet = new HashSet<Equipment>();
			Equipment equipment;
			Equipment equipmentBand;
			// Bounded by the shorter of the array and the list, keeping box i matched to item i.
			for (int i=0; i < equipmentCheckBox.length && i < optionalEquipmentList.size(); i++) {
				if (equipmentCheckBox[i].isChecked()) {//if checked
					equipment = optionalEquipmentList.get(i);
					equipmentBand = null;
					if (equipment.id == 59000)//equipment 59000 also brings equipment 7000 along
						equipmentBand = DBSearchUtils.GetObjectWithID(Equipment.class, 7000);
					equipmentSet.add(equipment);
					if (equipmentBand != null)
						equipmentSet.add(equipmentBand);
					
				}
			}
			
	
			// The stored set is replaced whole, so unticked items drop out; DAOs are then cleared
			// and an upload is flagged.
			UserPreferences.clearAndSetAvailableHomeEquipments(new ArrayList<Equipment>(equipmentSet));
			if(activity != null) {
				activity.clearAllDaos();	
			}

			UserPreferences.setUserPrefsNeedUpload(true);
	
			isDirty = false;
		}
	}
	
	protected abstract void setEquipmentNamesOnTextView();
	
	protected String[] getSelectedEquipmentNamesArray() {
		
		// Returns null, not an empty array, when no box is ticked; the names are the checkbox
		// texts set from equipment names in initLayout.
		String[] equipmentNamesArray = null;
		List<String> list = null;
		
		for (int i=0; i < equipmentCheckBox.length; i++) {
			
			if (equipmentCheckBox[i].isChecked()) {
				if (list == null) {
					list = new ArrayList<String>();
				}
				
				list.add(equipmentCheckBox[i].getText().toString());
			}
		}
		
		if (list != null) equipmentNamesArray = list.toArray(new String[]{});

		return equipmentNamesArray;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Casts the host, so it must be a GenericParentActivity.
		activity = (GenericParentActivity) getActivity();
		
		initLayout(getView());
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(getLayoutToInflate(), container, false);
	}
	
	protected abstract void setImageOnCheckbox(CheckBox checkBox,  int id);
	
	protected void initLayout(View view) {
		
		if (null == view) return;

		initOptionalEquipmentList();
		
		ViewGroup container = (ViewGroup) view.findViewById(getCheckboxesContainerViewId());
		
		// Falls back to the root view when the subclass's container ID is not found.
		if (null == container) container = (ViewGroup) view;
		
		// Each layout is inserted at index i, so the boxes come first in the container and in list
		// order.
		for (int i = 0; getEquipmentCheckBoxArray() != null && i < getEquipmentCheckBoxArray().length && i < optionalEquipmentList.size(); i++) {
			
			View checkboxLayout = LayoutInflater.from(activity).inflate(getCheckboxLayoutToInflate(), null);
			
			ViewGroup.LayoutParams lp;
			if (null != (lp = getCheckboxLayoutParamsIfAny())) {
				container.addView(checkboxLayout, i, lp);
			} else {
				container.addView(checkboxLayout, i);
			}
			
			View checkbox = checkboxLayout.findViewById(R.id.checkbox);
			
			// The box takes the equipment ID as its view ID; a layout without a matching CheckBox
			// leaves slot i null.
			if (null != checkbox && checkbox instanceof CheckBox) {
				equipmentCheckBox[i] = (CheckBox) checkbox;
				equipmentCheckBox[i].setId(optionalEquipmentList.get(i).id);
				equipmentCheckBox[i].setText(optionalEquipmentList.get(i).name);
				
				setImageOnCheckbox(equipmentCheckBox[i], optionalEquipmentList.get(i).id);
			}
		}
		// Started only after every box exists, because results are mapped onto boxes by index.
		queryToDB();
	}

	protected void queryToDB() {
		activity.queryToDB(new AvailableEquipmentQueryExecutor(queryResult -> {

			List<Equipment> availableEquipmentsList = queryResult;
			
			if (availableEquipmentsList != null) {
				int index;
				Equipment eq;
				for (int i=0; i < availableEquipmentsList.size(); i++) {
					eq = availableEquipmentsList.get(i);
					// indexOf uses Equipment equality; available items not in the optional list
					// are ignored. Example: an item at position 2 of the optional list ticks box
					// 2.
					index = optionalEquipmentList.indexOf(eq);
					if (index >= 0) {
						if (equipmentCheckBox[index] != null)
							equipmentCheckBox[index].setChecked(true);
					}
				}

				// The summary is refreshed once after ticking, since no listener fires during the
				// initial ticks.
				setEquipmentNamesOnTextView();
				
				// listeners are attached after the initial check state so it doesn't mark the selection dirty
				for (int i = 0; equipmentCheckBox != null && i < equipmentCheckBox.length && i < optionalEquipmentList.size(); i++) {
					if (equipmentCheckBox[i] != null)
						equipmentCheckBox[i].setOnCheckedChangeListener(new EquipmentCheckBoxOnCheckedChangeListener());
				}
			}
		}));
	}
}
