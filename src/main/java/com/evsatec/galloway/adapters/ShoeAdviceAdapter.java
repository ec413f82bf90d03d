/*
 * Supplies four expandable advice cards, each showing the title and description at its position in
 * two parallel string arrays. Positions 0 and 1 get their own view types, which pick dedicated
 * layouts. The other positions fall back to the base adapter's type and the shared expandable card
 * layout. Only the first card gets a nested list, filled by a new RightShoeForYouAdapter on every
 * bind.
 */
package com.evsatec.galloway.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannorix.jillianmichaels.adapters.BaseExpandableCardViewAdapter;
import com.lannorix.jillianmichaels.adapters.ExpandableCardViewHolder;
import com.evsatec.galloway.R;

public class ShoeAdviceAdapter extends BaseExpandableCardViewAdapter<ShoeAdviceAdapter.ShoeAdviceVH> {

    private static final int RIGHT_SHOE_FOR_YOU_LAYOUT_TYPE = 1;
    private static final int SHOE_BUYING_TIPS_LAYOUT_TYPE = 2;

    private final String[] titles, desc;

    public ShoeAdviceAdapter(String[] titles, String[] desc){
        super();
        this.titles = titles;
        this.desc = desc;
    }

    @Override
    public int getItemCount() {
        // Fixed count, so both arrays must hold at least four entries, or binding throws
        // ArrayIndexOutOfBoundsException.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return RIGHT_SHOE_FOR_YOU_LAYOUT_TYPE;
        if(position == 1)
            return SHOE_BUYING_TIPS_LAYOUT_TYPE;
        // Positions 2 and 3 take whatever type the base adapter assigns. getLayoutToInflate maps
        // that type to the default card layout unless it equals one of the two constants above.
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutToInflate(int viewType) {
        if(viewType == RIGHT_SHOE_FOR_YOU_LAYOUT_TYPE)
            return R.layout.adapter_shoe_advice_right_shoe_item;
        if(viewType == SHOE_BUYING_TIPS_LAYOUT_TYPE)
            return R.layout.shoe_buying_tips_item;
        return R.layout.adapter_expandable_cardview_item;
    }

    @Override
    protected ShoeAdviceVH getViewHolder(View view) {
        return new ShoeAdviceVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShoeAdviceVH holder, int position) {
        holder.bindData(titles[position], desc[position]);
        if(getItemViewType(position) == RIGHT_SHOE_FOR_YOU_LAYOUT_TYPE)
            holder.initRightShoeForYouCard();
    }

    public static class ShoeAdviceVH extends ExpandableCardViewHolder {

        private final RecyclerView recyclerView;
        private final TextView descTV;

        public ShoeAdviceVH(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null when the inflated layout lacks this id. recyclerView is
            // touched only from initRightShoeForYouCard, and onBindViewHolder calls that only for
            // the first card's type.
            this.recyclerView = itemView.findViewById(R.id.recyclerview);
            this.descTV = itemView.findViewById(R.id.desc);
        }

        public void bindData(String title, String desc){
            super.bindData(title);
            this.descTV.setText(desc);
        }

        public void initRightShoeForYouCard(){
            recyclerView.setAdapter(new RightShoeForYouAdapter(itemView.getContext()));
        }
    }
}
