/*
 * Maps routine_group_item join rows, each linking a routine_group_id to an item_id whose kind is
 * given by item_type. The static getRoutineGroupForRoutine resolves a routine's group. The
 * instance methods resolve an item's nested routine or sibling groups through DBSearchUtils. DAO
 * lookups for this class go through a static lock.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@DatabaseTable(tableName = "routine_group_item")
public class RoutineGroupItem extends ActiveRecordParentObject {
    private static HashMap<Class, RuntimeExceptionDao> daoHashMap = new HashMap<>();
    private static Lock daoLock = new ReentrantLock();

    @DatabaseField
    public Integer routine_group_id;

    @DatabaseField
    public String item_type;

    @DatabaseField
    public Integer item_id;

    private String KEY_FOR_ROUTINE_GROUP = "RoutineGroup";

    /**
     * Loads every item row and returns the group of the first one whose item_id equals the routine
     * id. It does not check item_type. It returns null when nothing matches.
     */
    public static RoutineGroup getRoutineGroupForRoutine(int routineId) {
        RoutineGroup rg = null;

        List<RoutineGroupItem> routineGroupItems = DBSearchUtils.GetAllObjects(RoutineGroupItem.class);
        for(RoutineGroupItem routineGroupItem : routineGroupItems) {
            if(routineGroupItem.item_id.intValue()==routineId) {
                rg = DBSearchUtils.GetObjectWithID(RoutineGroup.class, routineGroupItem.routine_group_id);
                break;
            }
        }

        return rg;
    }

    /**
     * The static lock serialises DAO lookups for all instances. The lock is released before the
     * DAO is used.
     */
    @Override
    public RuntimeExceptionDao<? extends ActiveRecordObject,Integer> getDao() {
        daoLock.lock();
        RuntimeExceptionDao dao = getStaticDao(this.getClass());
        daoLock.unlock();
        return dao;
    }

    public Routine getNestedRoutine() {
        return DBSearchUtils.GetObjectWithID(Routine.class, item_id);
    }

    /**
     * True when item_type equals "RoutineGroup", ignoring case.
     */
    public boolean hasNestedRoutineGroup() {
        return item_type.equalsIgnoreCase(KEY_FOR_ROUTINE_GROUP);
    }

    /**
     * Finds every item with the same routine_group_id as this one and looks each item_id up as a
     * RoutineGroup, whatever its item_type. It returns null rather than an empty list when no
     * items are found.
     */
    public List<RoutineGroup> getNestedRoutineGroupList() {
        List<RoutineGroupItem> items;
        List<RoutineGroup> groupList = null;

        List<DBSearchUtils.DBSearchItem> searchItems = new ArrayList<>();
        searchItems.add(new DBSearchUtils.DBSearchItem("routine_group_id", this.routine_group_id));
        items = DBSearchUtils.GetAllObjectsForTerms(RoutineGroupItem.class, searchItems);

        if((items != null) && (items.size() > 0)) {
            groupList = new ArrayList<>();
            for(RoutineGroupItem item : items) {
                groupList.add(DBSearchUtils.GetObjectWithID(RoutineGroup.class, item.item_id.intValue()));
            }
        }

        return groupList;
    }

}
