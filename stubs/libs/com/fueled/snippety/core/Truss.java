/*
 * Stand-in for the Snippety library's com.fueled.snippety.core.Truss, written for this project:
 * builds styled text with a SpannableStringBuilder. Only the members the project calls.
 */
package com.fueled.snippety.core;

import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.Spanned;

public class Truss {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public Truss append(String string) {
        builder.append(string);
        return this;
    }

    /**
     * Appends text and a line break, and puts the spans of snippety on that whole line.
     */
    public Truss appendln(CharSequence text, Snippety snippety) {
        int start = builder.length();
        builder.append(text).append("\n");
        for (Object span : snippety.spans) {
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence build() {
        return new SpannedString(builder);
    }
}
