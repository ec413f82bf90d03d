/*
 * Lists Play Billing subscription products as rows of title, description and price, with one row
 * drawn as checked. The checked row is kept only as a position index: setCheckedPosition changes
 * it and redraws the list, and each getView call sets the checked state of all three text views
 * from that index.
 */
package com.lannorix.jillianmichaels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.android.billingclient.api.SkuDetails;
import com.evsatec.galloway.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SubscriptionProductsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<SkuDetails> skuDetailsArrayList;

    private Pattern pattern;

    private int checkedPosition;

    public SubscriptionProductsListAdapter(ArrayList<SkuDetails> skuDetailsArrayList, Context context) {
        this.skuDetailsArrayList = skuDetailsArrayList;
        this.inflater = LayoutInflater.from(context);
        // Matches from the first "(" to the last ")" in a title, since the class [[\S][\s]]
        // accepts any character and the star is greedy; removing the match turns "Monthly (Extra)"
        // into "Monthly " and keeps the trailing space.
        this.pattern = Pattern.compile("\\(([[\\S][\\s]]*)\\)");
        // The third row starts checked; with fewer than three products no row is checked until
        // setCheckedPosition is called.
        this.checkedPosition = 2;
    }

    @Override
    public int getCount() {
        return skuDetailsArrayList != null ? skuDetailsArrayList.size() : 0;
    }

    @Override
    public SkuDetails getItem(int position) {
        return skuDetailsArrayList != null ? skuDetailsArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuDetails skuDetails = getItem(position);

        if (skuDetails != null) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.adapter_subscription_products_list, null);

                holder.title = convertView.findViewById(R.id.sku_title);
                holder.description = convertView.findViewById(R.id.sku_desc);
                holder.price = convertView.findViewById(R.id.sku_price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(pattern.matcher(skuDetails.getTitle()).replaceAll(""));
            holder.description.setText(skuDetails.getDescription());
            holder.price.setText(skuDetails.getPrice());

            // Both branches run so that a recycled row loses the checked look of the row it last
            // showed.
            if (position == checkedPosition) {
                setCheck(holder, true);
            } else {
                setCheck(holder, false);
            }
        }

        return convertView;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        // The redraw makes getView apply the new check state to every visible row.
        notifyDataSetChanged();
    }

    private void setCheck(ViewHolder holder, boolean isChecked) {
        holder.title.setChecked(isChecked);
        holder.description.setChecked(isChecked);
        holder.price.setChecked(isChecked);
    }

    private static class ViewHolder {
        private CheckedTextView title;
        private CheckedTextView description;
        private CheckedTextView price;
    }
}
