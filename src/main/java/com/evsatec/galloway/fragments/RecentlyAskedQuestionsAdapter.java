/*
 * RecyclerView adapter with a fixed count of three rows, each inflated from the platform
 * test_list_item layout. Every row gets the same HTML-formatted string resource, drawn in grey
 * with only its first character in black.
 */
package com.evsatec.galloway.fragments;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evsatec.galloway.R;

class RecentlyAskedQuestionsAdapter extends RecyclerView.Adapter<RecentlyAskedQuestionsAdapter.ViewHolder> {

    @Override
    public int getItemCount() {
        // Fixed row count with no backing data.
        return 3;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is passed as text, but bind does not use its argument.
        holder.bind(String.valueOf(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.test_list_item, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }

        public final void bind(String text1) {
            // The string resource is formatted with a fixed argument before it is parsed as HTML.
            String htmlString = itemView.getResources().getString(R.string.text, "Lorem Ipsum bla bla bla bla ");
            SpannableString fullText = new SpannableString(Html.fromHtml(htmlString));
            final ForegroundColorSpan minusfc = new ForegroundColorSpan(Color.BLACK);
            final int minusFcStart = 0;
            final int minusFcEnds = 1;
            // The span covers index 0 up to 1, exclusive, which is only the first character;
            // setSpan throws IndexOutOfBoundsException if the parsed text is empty.
            fullText.setSpan(minusfc, minusFcStart, minusFcEnds, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(fullText);
            // The view's grey color applies to all text except the first character, because the
            // black foreground span overrides the view's text color.
            textView.setTextColor(itemView.getResources().getColor(R.color.inactive_grey));
        }
    }
}
