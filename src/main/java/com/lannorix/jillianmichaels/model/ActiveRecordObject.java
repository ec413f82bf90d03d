/*
 * Adds creation and update timestamp columns to persisted records, stored as text and parsed into
 * Date on request. Both parsers use the shared formatter from the parent class.
 */
package com.lannorix.jillianmichaels.model;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;

import java.text.ParseException;
import java.util.Date;

public abstract class ActiveRecordObject extends ActiveRecordParentObject {
    @DatabaseField(defaultValue = "")
    protected String created_at;
    @DatabaseField(defaultValue = "")
    protected String updated_at;

    public Date createdAt() {
        if (this.created_at == null)
            return null;
        try {
            // The shared static SimpleDateFormat keeps mutable parse state, so every parse locks
            // on the formatter to stop threads from corrupting each other's results.
            synchronized (activeRecordDateFormat) {
                return activeRecordDateFormat.parse(this.created_at);
            }
        } catch (ParseException e) {
            // A string that doesn't match the pattern is logged and yields null rather than
            // throwing.
            Log.e("ActiveRecordObject", "Bad created_at date:" + e.getLocalizedMessage());
            return null;
        }
    }

    public Date updatedAt() {
        try {
            synchronized (activeRecordDateFormat) {
                return activeRecordDateFormat.parse(this.updated_at);
            }
        } catch (ParseException e) {
            Log.e("ActiveRecordObject", "Bad updated_at date:" + e.getLocalizedMessage());
            return null;
        }
    }
}
