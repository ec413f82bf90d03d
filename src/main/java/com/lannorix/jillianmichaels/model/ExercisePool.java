/*
 * Pool row whose items link it to weighted exercises and whose orderings tie it to workout
 * activities. The items collection is eager, so it loads with the pool. Two accessors copy it into
 * separate cached lists, and exercises() maps the cached items to their exercises.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "exercise_pool")
public class ExercisePool extends ActiveRecordObject {
    @DatabaseField
    public String name;

    @DatabaseField(foreign = true)
    public Trainer trainer;

    @ForeignCollectionField(foreignFieldName = "exercise_pool")
    public ForeignCollection<ExercisePoolOrdering> exercise_pool_orderings;

    @ForeignCollectionField(eager = true, foreignFieldName = "exercise_pool")
    private ForeignCollection<ExercisePoolItem> exercise_pool_items;

    @DatabaseField(foreign = true)
    public ExerciseCategory exercise_category;

    private List<ExercisePoolItem> _cachedItems;

    private List<ExercisePoolItem> exercisePoolItemList;

    public List<Exercise> exercises() {
        List<Exercise> eclist = new ArrayList<Exercise>();
        List<ExercisePoolItem> epiList = getExercisePoolItems();
        for(ExercisePoolItem epi : epiList) {
            eclist.add(epi.exercise);
        }
        return eclist;
    }

    /**
     * Rebuilt whenever the cache is null or empty, without any refresh, so an empty pool gives a
     * new copy on every call.
     */
    public List<ExercisePoolItem> getExercisePoolItemList() {
        if(exercisePoolItemList == null || exercisePoolItemList.size() <= 0) {
            exercisePoolItemList = new ArrayList<>(exercise_pool_items);
        }
        return exercisePoolItemList;
    }

    /**
     * A null name is taken as a sign that the row is not loaded and triggers one refresh. The copy
     * is then cached even if it is empty.
     */
    public List<ExercisePoolItem> getExercisePoolItems() {
        if(_cachedItems == null) {
            if(this.name == null) {
                ActiveRecordParentObject.getStaticDao(ExercisePool.class).refresh(this);
            }
            _cachedItems = new ArrayList<ExercisePoolItem>(exercise_pool_items);
        }
        return _cachedItems;
    }
}
