/*
 * Turns parallel title and description arrays into expandable cards, one card per title. The base
 * adapter inflates the layout returned by getLayoutToInflate and gets its holders through
 * getViewHolder. Each holder passes the title to the base card holder and puts the description
 * into its own text view.
 */
package com.evsatec.galloway.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.adapters.BaseExpandableCardViewAdapter;
import com.lannorix.jillianmichaels.adapters.ExpandableCardViewHolder;
import com.evsatec.galloway.R;

public class BostonMarathonInfoExpandableAdapter extends BaseExpandableCardViewAdapter<BostonMarathonInfoExpandableAdapter.BostonMarathonInfoExpandableViewHolder>
{
    /**
     * Indexed in step with titles, so it must be at least as long as titles: getItemCount counts
     * titles, and onBindViewHolder reads the same position from both arrays.
     */
    private final String[] descriptions;
    private final String[] titles;

    public BostonMarathonInfoExpandableAdapter(String[] titles, String[] descriptions)
    {
        this.descriptions = descriptions;
        this.titles = titles;
    }

    @Override
    public int getItemCount()
    {
        return titles.length;
    }

    @Override
    protected int getLayoutToInflate(int viewType)
    {
        return R.layout.adapter_expandable_cardview_item;
    }

    @Override
    protected BostonMarathonInfoExpandableViewHolder getViewHolder(View view)
    {
        return new BostonMarathonInfoExpandableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BostonMarathonInfoExpandableViewHolder holder, int position) {
        holder.bindData(titles[position], descriptions[position]);
    }

    public static class BostonMarathonInfoExpandableViewHolder extends ExpandableCardViewHolder
    {
        private final TextView info;

        public BostonMarathonInfoExpandableViewHolder(@NonNull View itemView)
        {
            super(itemView);
            info = itemView.findViewById(R.id.desc);
        }

        /**
         * The base class sets the card title; this holder only adds the body text to the R.id.desc
         * view.
         */
        public void bindData(String title, String description)
        {
            super.bindData(title);
            info.setText(description);
        }
    }
}
