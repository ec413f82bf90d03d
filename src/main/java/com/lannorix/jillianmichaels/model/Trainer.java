/*
 * ORMLite entity stored in the "trainer" table. Its scripts, memes and exercise pools are child
 * rows pointing back at a trainer, exposed as lazy foreign collections that are queried when
 * iterated.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "trainer")
public class Trainer extends MemeObject {

    @DatabaseField
    public String name;

    @ForeignCollectionField
    public ForeignCollection<Script> scripts;

    @ForeignCollectionField
    public ForeignCollection<Meme> memes;

    @ForeignCollectionField
    public ForeignCollection<ExercisePool> exercise_pools;

}
