/*
 * Shows a fixed list of country labels as expandable cards, each with a nested list in its hidden
 * area. Each bound card gets its label through the base card holder. It also gets a fresh
 * TrainingEventInfoAdapter on the nested RecyclerView found in the card layout.
 */
package com.evsatec.galloway.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.BaseExpandableCardViewAdapter;
import com.lannorix.jillianmichaels.adapters.ExpandableCardViewHolder;
import com.evsatec.galloway.R;

public class CountryListExpandAdapter extends BaseExpandableCardViewAdapter<CountryListExpandAdapter.ExpandableCountryListViewHolder>
{
    /**
     * Seven labels give seven cards; getItemCount and onBindViewHolder both index this array.
     */
    private String[] countryList = new String[]{"USA", "USA", "USA", "USA", "USA", "USA", "USA"};

    @Override
    public int getItemCount()
    {
        return countryList.length;
    }

    @Override
    protected int getLayoutToInflate(int viewType)
    {
        return R.layout.adapter_training_group_info;
    }

    @Override
    protected ExpandableCountryListViewHolder getViewHolder(View view)
    {
        return new ExpandableCountryListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandableCountryListViewHolder holder, int position)
    {
        holder.bindData(countryList[position], null);
    }

    public static class ExpandableCountryListViewHolder extends ExpandableCardViewHolder
    {
        private final RecyclerView recyclerView;

        public ExpandableCountryListViewHolder(@NonNull View itemView)
        {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.hidden_container);
        }

        /**
         * A new nested adapter is set on every bind, so a recycled holder never keeps the adapter
         * instance of the card it showed before.
         */
        public void bindData(String name, Object object)
        {
            super.bindData(name);
            recyclerView.setAdapter(new TrainingEventInfoAdapter());
        }
    }
}
