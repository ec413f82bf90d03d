/*
 * Maps a script row: its text, the required meme and trainer it belongs to, and the media rows
 * that point back to it.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "script")
public class Script extends ActiveRecordObject {

    @DatabaseField
    public String script;

    @DatabaseField(canBeNull = false, foreign = true)
    public Meme meme;

    @DatabaseField(canBeNull = false, foreign = true)
    public Trainer trainer;

    @ForeignCollectionField
    public ForeignCollection<Media> media;

}
