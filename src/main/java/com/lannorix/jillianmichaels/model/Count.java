/*
 * Loads every count row once into a static list sorted by ascending value, and looks entries up by
 * type and value.
 */
package com.lannorix.jillianmichaels.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "count")
public class Count extends MemeObject {

    @DatabaseField
    public String count_type;

    @DatabaseField
    public Long value;

    /**
     * Shared by all callers and not cleared here, so rows added after the first call are not seen.
     */
    private static List<Count> _cachedCountList;

    public static List<Count> getCountList()
    {
        if (_cachedCountList == null)
        {
            _cachedCountList = getStaticDao(Count.class).queryForAll();

            // Sorts ascending by the numeric value, so walks over the list visit smaller counts
            // first.
            Collections.sort(_cachedCountList, (o1, o2) -> {if (o1.value > o2.value) return 1; else if (o1.value < o2.value) return -1; else return 0;});
        }
        return _cachedCountList;
    }

    /**
     * Linear scan of the cached list that returns the first count whose type and value both match,
     * or null.
     */
    public static Count getCountForValue(long value, String type)
    {
        for(Count count : getCountList())
        {
            if (count.count_type.equals(type) && count.value == value)
            {
                return count;
            }
        }

        return null;
    }
}
