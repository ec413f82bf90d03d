/*
 * Join row linking a meme to any object by its id and table type. The unique combined index allows
 * only one row per object id and type pair.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "assigned_memes")
public class AssignedMeme extends ActiveRecordObject {
    @DatabaseField(columnName = "meme_id", foreign = true, foreignColumnName = "id")
    public Meme meme;

    @DatabaseField(uniqueCombo = true, uniqueIndexName = "AssignedMemesJoin")
    public Integer meme_object_id;

    @DatabaseField(uniqueCombo = true, uniqueIndexName = "AssignedMemesJoin")
    public String meme_object_table_type;

}
