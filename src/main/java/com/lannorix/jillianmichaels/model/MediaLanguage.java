/*
 * Stores a language name; the media collection holds the Media rows whose media_language field
 * points to this row.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "media_language")
public class MediaLanguage extends ActiveRecordObject {
	@DatabaseField
	public String name;
	
	@ForeignCollectionField
	public ForeignCollection<Media> media;
	

}
