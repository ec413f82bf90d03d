/*
 * Shows one row per preference type, each with a heading and a ChipGroup of chips built from that
 * type's preferences, and tracks which chip ids are checked. Checked ids from all rows collect in
 * checkedIdList. Every bound chip's name and id go into chipNamesAndIds, so
 * getSelectedChipIdNamesArray can map checked ids back to names. Each chip keeps its bean as its
 * tag, and toggling the chip writes the new state back into that bean.
 */
package com.lannorix.jillianmichaels.adapters;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.beans.PreferenceParentBean;
import com.lannorix.jillianmichaels.beans.PreferenceTypeParentBean;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChooseYourPreferencesAdapter
    extends RecyclerView.Adapter<ChooseYourPreferencesAdapter.ChooseYourPreferencesViewHolder>{

  private List<PreferenceTypeParentBean> preferenceTypeParentBeanList;
  /**
   * One set serves every row, so chips in different groups that share a preference id count as a
   * single entry.
   */
  private HashSet<Integer> checkedIdList = new HashSet<>();
  private int checkedIdCount = 0;
  /**
   * Each bind appends pairs, so a rebound row adds its pairs again; because names are returned in
   * a HashSet, the duplicates collapse.
   */
  private ArrayList<Pair<String, Integer>> chipNamesAndIds = new ArrayList<>(0);


  public ChooseYourPreferencesAdapter(List<PreferenceTypeParentBean> preferenceTypeParentBeanList) {
    this.preferenceTypeParentBeanList = preferenceTypeParentBeanList;
  }

  @Override
  public int getItemCount() {
    return preferenceTypeParentBeanList != null ? preferenceTypeParentBeanList.size() : 0;
  }

  /**
   * Returns the adapter's own set, so changes the caller makes to it change this adapter's
   * selection.
   */
  public HashSet<Integer> getSelectedChipIdArray(){
    return checkedIdList;
  }

  /**
   * Example: with pairs (Yoga, 3) and (Cardio, 5) and checked ids {5}, the result is {Cardio}.
   */
  public HashSet<String> getSelectedChipIdNamesArray(){
    HashSet<String> nameArray = new HashSet<>();
    for (Pair<String, Integer> chipNamesAndId : chipNamesAndIds) {
      if (checkedIdList.contains(chipNamesAndId.second)){
        nameArray.add(chipNamesAndId.first);
      }
    }
    return nameArray;
  }

  @Override
  public void onBindViewHolder(@NonNull ChooseYourPreferencesViewHolder holder, int position) {
   if (preferenceTypeParentBeanList != null){
     PreferenceTypeParentBean preferenceTypeParentBean =
         preferenceTypeParentBeanList.get(position);

     holder.headingTextView.setText(preferenceTypeParentBean.getName());
     // A recycled holder still holds the previous row's chips, so they are removed before the new
     // ones are added.
     holder.choiceChipGroup.removeAllViews();
     for (int i=0; i<preferenceTypeParentBean.getPreferenceList().size(); i++){
      Chip chip = (Chip)LayoutInflater.from(holder.choiceChipGroup.getContext()).inflate(R.layout.single_chip_layout, holder.choiceChipGroup, false);
      PreferenceParentBean preferenceParentBean =
          preferenceTypeParentBean.getPreferenceList().get(i);
      chip.setText(preferenceParentBean.getName());
      // The chip id is the preference id, which is what getCheckedChipIds reports and what
      // checkedIdList stores.
      chip.setId(preferenceParentBean.getId());
      chip.setTag(preferenceParentBean);
      // The checked state is set before the listener is attached, so the initial state does not
      // run the listener.
      chip.setChecked(preferenceParentBean.isSelected());
      chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          ViewParent parent = compoundButton.getParent();
          if (parent instanceof  ChipGroup){
            ChipGroup parentChipGroup = (ChipGroup)parent;
            List<Integer> checkedIds = parentChipGroup.getCheckedChipIds();
            // This only adds the group's checked ids; an unchecked id is removed further down, and
            // only for the chip that just changed.
            checkedIdList.addAll(checkedIds);
            checkedIdCount = checkedIdList.size();
            if (checkedIdCount >0){
              if (compoundButton instanceof Chip){
                Chip updatedChip = (Chip)compoundButton;
                PreferenceParentBean preferenceParentBean =
                    (PreferenceParentBean) compoundButton.getTag();
                preferenceParentBean.setSelected(b);
                if (!b){
                  checkedIdList.remove(updatedChip.getId());
                }
              }
            }
            // Example: unchecking the only checked chip empties the set, so the chip is checked
            // again and its id put back. That setChecked(true) runs this listener again with b
            // true, which sets the bean's selected flag back to true.
            checkedIdCount = checkedIdList.size();
            // Keep at least one chip selected
            if (checkedIdCount<=0){
              compoundButton.setChecked(true);
              checkedIdList.add(compoundButton.getId());
              checkedIdCount = checkedIdList.size();
            }
          }
        }
      });

      chipNamesAndIds.add(new Pair<String, Integer>(chip.getText().toString(), chip.getId()));
      holder.choiceChipGroup.addView(chip);
      // The group's checked ids are added after each chip, so beans that start out selected are
      // counted before any tap.
      checkedIdList.addAll(holder.choiceChipGroup.getCheckedChipIds());
     }
   }
  }

  @NonNull
  @Override
  public ChooseYourPreferencesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_your_preferences_listitem, parent,
        false);
    return new ChooseYourPreferencesViewHolder(itemView);
  }



  public class ChooseYourPreferencesViewHolder extends RecyclerView.ViewHolder {
    public TextView headingTextView;
    public ChipGroup choiceChipGroup;

    public ChooseYourPreferencesViewHolder(@NonNull View itemView) {
      super(itemView);
      headingTextView = itemView.findViewById(R.id.heading);
      choiceChipGroup = itemView.findViewById(R.id.choice_chipgroup);
    }
  }
}
