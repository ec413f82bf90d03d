package com.lannorix.jillianmichaels.db;

import android.util.Log;
import android.util.NoSuchPropertyException;

import androidx.annotation.NonNull;

import com.lannorix.jillianmichaels.model.ActiveRecordObject;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Class that contains static methods for querying the DB using ORMLite
 */
public class DBSearchUtils {


    /* ------------------------------------------------------------------------- */
    /* Variables for class */
    /* ------------------------------------------------------------------------- */

    public static final Random rand = new Random();


    /* ------------------------------------------------------------------------- */
    /* Querying */
    /* ------------------------------------------------------------------------- */

    /**
     * Queries the Db for the object entries and then returns
     * all objects of the given class. Pass the class for the object, like "GetAllObjects(Album.class)"
     *
     * @param classname - Class to be used for the query
     * @param <T>       - Database Object within the queue
     * @return List of database objects that match listed criteria
     */
    public static <T extends ActiveRecordParentObject> List<T> GetAllObjects(Class<T> classname) {
        // A null term list adds no where clause, so every row of the class is returned.
        return GetAllObjectsForTerms(classname, null);
    }

    /**
     * Queries the Db for the  object entries that matched the criteria obtained from a
     * given list of search items
     *
     * @param classname - Class to be used for the query
     * @param search    - Items to search for
     * @param <T>       - Database Object within the queue
     * @return - List of database objects that match given search criteria
     */
    public static <T extends ActiveRecordParentObject> List<T> GetAllObjectsForTerms(Class<T> classname, List<DBSearchItem> search) {
        // Stays as this empty list when the query throws, so callers never get null from this
        // method.
        List<T> returnList = new ArrayList<>();

        try {
            // The unlock in the finally block pairs with this lock, so a failing query still
            // releases it.
            ActiveRecordParentObject.lockDaoAccess();

            QueryBuilder builder = ActiveRecordParentObject.getStaticDao(classname).queryBuilder();
            if (search != null && search.size() > 0) {
                // If the where clause cannot be built, the null it returns makes this call throw;
                // that is caught below and the list stays empty.
                returnList = GetQueryStatementForTerms(builder, search).query();
            } else {
                returnList = builder.query();
            }

        } catch (RuntimeException ex) {
            // RuntimeException has to be caught before Exception; both branches only log, and the
            // method carries on to return the list.
            ex.printStackTrace();
            Log.e("Query exception", ex.getMessage());

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("Query exception", e.getMessage());

        } finally {

            ActiveRecordParentObject.unlockDaoAccess();
        }

        return returnList;
    }

    /**
     * Queries the Db for the  object entries and then returns
     * the first object found.
     *
     * @param classname - Class to be used for the query
     * @param <T>       - Database Object within the queue
     * @return - Returns a single database object that matches the given
     * search criteria
     */
    public static <T extends ActiveRecordParentObject> T GetFirstObject(Class<T> classname) {
        return GetFirstObjectForTerms(classname, null);
    }

    /**
     * Queries the Db for the object entries that matched the criteria obtained from a
     * given list of search items
     *
     * @param classname - Class to be used for the query
     * @param search    - Items to search for
     * @param <T>       - Database Object within the queue
     * @return - Single database object that matches given search criteria
     */
    public static <T extends ActiveRecordParentObject> T GetFirstObjectForTerms(Class<T> classname, List<DBSearchItem> search) {
        T toReturn = null;
        List<T> returnlist = new ArrayList<>();

        // Fetched outside the try, so a failure to get the DAO reaches the caller instead of
        // returning null. limit(1) keeps the query to a single row.
        QueryBuilder builder = ActiveRecordParentObject.getStaticDao(classname).queryBuilder().limit(1L);

        try {
            if (search != null && search.size() > 0) {
                returnlist = GetQueryStatementForTerms(builder, search).query();
            } else {
                returnlist = builder.query();
            }

            // Null is returned both when nothing matches and when the query failed.
            if (returnlist != null && returnlist.size() > 0) {
                toReturn = returnlist.get(0);
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("Query exception", e.getMessage());
        }

        return toReturn;
    }

    /**
     * Returns the number of objects that are contained within the Db.
     * When given certain query terms, it will return the number of objects
     * that match the search criterium.
     *
     * @param classname - Class to be used for the query
     * @param search    - Items to search for
     * @param <T>       - Database Object within the queue
     * @return - Number of objects that meet the search criteria
     */
    public static <T extends ActiveRecordParentObject> long GetObjectCountForTerms(Class<T> classname, List<DBSearchItem> search) {
        // Stays 0 on failure, which callers cannot tell apart from no matching rows.
        long count = 0;

        try {

            ActiveRecordParentObject.lockDaoAccess();

            QueryBuilder builder = ActiveRecordParentObject.getStaticDao(classname).queryBuilder();
            if (search != null && search.size() > 0) {

                // countOf runs a count query, so no rows are loaded.
                count = GetQueryStatementForTerms(builder, search).countOf();
            } else {
                count = builder.countOf();
            }

        } catch (RuntimeException ex) {
            ex.printStackTrace();
            Log.e("Query exception", ex.getMessage());

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("Query exception", e.getMessage());

        } finally {

            ActiveRecordParentObject.unlockDaoAccess();
        }

        return count;
    }

    /**
     * Returns an object that matches the ID number provided. Most commonly
     * used to return an object from a different object
     *
     * @param classname - Class to be used for the query
     * @param id        - Id of the object
     * @param <T>       - Database Object within the queue
     * @return - The object with the specific id number
     */
    public static <T extends ActiveRecordParentObject> T GetObjectWithID(Class<T> classname, int id) {
        T toReturn = null;


        List<T> returnlist = new ArrayList<>();
        // Fetched outside the try, so a failure to get the DAO is not caught here.
        RuntimeExceptionDao dao = ActiveRecordParentObject.getStaticDao(classname);

        try {
            // queryForId gives null when no row has this id. A RuntimeException from the DAO is
            // logged and also yields null.
            toReturn = (T) dao.queryForId(id);
        } catch (RuntimeException e) {
            Log.e("SearchUtils", e.getMessage());
        }

        return toReturn;
    }


    /**
     * Returns a parameterized query that is built using all of the given
     * parameters.
     *
     * @param builder - QueryBuilder object for the query statement
     * @param search  - Query terms for the query
     * @param <T>     - Database Object within the queue
     * @return - Built query object, or null if it could not be built
     */
    public static <T extends ActiveRecordParentObject> Where<T, Integer> GetQueryStatementForTerms(QueryBuilder<T, Integer> builder, List<DBSearchItem> search) {
        // Stays null for a null or empty term list, or when any term fails to build.
        com.j256.ormlite.stmt.Where<T, Integer> where = null;

        try {
            if (search != null && search.size() > 0) {

                // Only handed back once every term has been added
                Where<T, Integer> built = builder.where();
                Iterator<DBSearchItem> iterator = search.iterator();
                int count = 0;
                while (iterator.hasNext()) {


                    // The first pass only sets the flag, so and() goes between terms, never before
                    // the first: terms a, b, c give "a AND b AND c".
                    if (count != 0) {
                        built = built.and();
                    } else {
                        count++;
                    }

                    DBSearchItem oneItem = iterator.next();
                    // Only EQ, NE, NULL, NOT_NULL, LT, GE and LE are handled. Any other comparison
                    // throws, and the method then returns null.
                    switch (oneItem.comparison) {
                        case EQ:
                            built = built.eq(oneItem.fieldName, oneItem.value);
                            break;
                        case NE:
                            built = built.ne(oneItem.fieldName, oneItem.value);
                            break;
                        case NULL:
                            // NULL and NOT_NULL ignore the item's value.
                            built = built.isNull(oneItem.fieldName);
                            break;
                        case NOT_NULL:
                            built = built.isNotNull(oneItem.fieldName);
                            break;
                        case LT:
                            built = built.lt(oneItem.fieldName, oneItem.value);
                            break;
                        case GE:
                            built = built.ge(oneItem.fieldName, oneItem.value);
                            break;
                        case LE:
                            built = built.le(oneItem.fieldName, oneItem.value);
                            break;
                        default:
                            throw new NoSuchPropertyException("Dana hasn't built this part yet. For shame.");
                    }
                }
                where = built;
            }
        } catch (Exception e) {
            // The exception is swallowed, and the caller receives null.
            e.printStackTrace();
        }

        return where;
    }


    /**
     * Allows specification of search criteria to be able to search
     * for a particular object or subgroup of objects
     */
    public static class DBSearchItem {

        /**
         * Must name a column as ORMLite knows it for the queried class.
         */
        public String fieldName = null;
        public Object value;
        public Comparisons comparison = Comparisons.EQ; //This is being set so every object has a value if it's left blank

        /**
         * Simplifies search by creating an object that pertains only to unique search criteria.
         *
         * @param field - Search term for the query
         * @param value - Value to be compared with
         */
        public DBSearchItem(String field, Object value) {
            // The comparison keeps its EQ default.
            this.fieldName = field;
            this.value = value;
        }

        /**
         * Simplifies search by creating an object that pertains only to unique search criteria.
         *
         * @param field - Search term for the query
         * @param value - Value to be compared with
         * @param comp  - Comparison to be used
         */
        public DBSearchItem(String field, Object value, Comparisons comp) {
            this.fieldName = field;
            this.value = value;
            this.comparison = comp;
        }
    }


    /**
     * Enum which holds the comparisons that can be made from a query
     */
    public enum Comparisons {
        /**
         * Not every entry is accepted by GetQueryStatementForTerms; see the switch there.
         */
        EQ, GE, GT, IN, NOT_IN, EXISTS, NULL, NOT_NULL, LE, LT, LIKE, NE
    }


    /**
     * Queries the Db for the  object entries and then returns
     * a random object of the given class.
     *
     * @param classname - Class to be used for the query
     * @param <T>       - Database Object within the queue
     * @return - Returns a single database object that matches the given
     * search criteria but picked at random.
     */
    @Deprecated
    private static <T extends ActiveRecordObject> T GetRandomObjectForTerms(Class<T> classname, @NonNull List<DBSearchItem> search) {
        T toReturn = null;

        List<T> returnlist = new ArrayList<>();
        RuntimeExceptionDao dao = ActiveRecordParentObject.getStaticDao(classname);

        try {
            QueryBuilder builder = dao.queryBuilder();

            if (search != null && search.size() > 0) {
                // Counts the matching rows first, so the random offset always lands inside the
                // result set.
                Long count = GetQueryStatementForTerms(builder, search).countOf();
                if (count > 0) {
                    // Gives an offset from 0 to count-1. For count 5, nextLong() % 5 is between -4
                    // and 4, and abs makes it 0 to 4.
                    Long offset = Math.abs(rand.nextLong() % count);
                    // A new builder is needed because the first one already carries the where
                    // clause used for counting. Ordering by id makes the offset select a definite
                    // row.
                    returnlist = GetQueryStatementForTerms(dao.queryBuilder().orderBy("id", true).offset(offset).limit(1L), search).query();
                }
            } else {

                Long count = builder.countOf();
                if (count > 0) {
                    Long offset = Math.abs(rand.nextLong() % count);
                    // The builder can be reused here because it has no where clause.
                    returnlist = builder.orderBy("id", true).offset(offset).limit(1L).query();
                }
            }

            if (returnlist != null && returnlist.size() > 0) {
                toReturn = returnlist.get(0);
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("Query exception", e.getMessage());
        }

        return toReturn;
    }

    public static <T extends ActiveRecordParentObject> void ClearDaoCacheForClass(Class<T> classname) {
    }
}
