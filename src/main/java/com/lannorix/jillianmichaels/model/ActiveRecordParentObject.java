/*
 * Base for persisted models that keeps one cached ORMLite DAO per model class in a static map. One
 * lock guards the map and the DAOs behind it. getDao and getStaticDao create each DAO lazily and
 * reuse it afterwards. The clear methods drop cached DAOs and empty their object caches.
 */
package com.lannorix.jillianmichaels.model;

import com.lannorix.jillianmichaels.db.WorkoutDatabaseHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ActiveRecordParentObject extends DBObject {
	/**
	 * Keyed by model class, and read or written only while daoLock is held.
	 */
	private static HashMap<Class, RuntimeExceptionDao> daoHashMap;
	private static Lock daoLock;
	protected static SimpleDateFormat activeRecordDateFormat;

	static {
		daoHashMap = new HashMap<Class, RuntimeExceptionDao>();
		daoLock = new ReentrantLock();
		// Locale.US keeps weekday and month names in English, so stored strings parse the same way
		// on any device locale.
		activeRecordDateFormat = new SimpleDateFormat("E, MMM dd HH:mm:ss Z yyyy", Locale.US);
	}

	public static void clearAllStaticDao() {
		daoLock.lock();
		for (RuntimeExceptionDao runtimeExceptionDao : daoHashMap.values()) {
			// Each DAO's object cache is emptied before the map drops it, so cached instances
			// aren't kept alive by a DAO still referenced elsewhere.
			runtimeExceptionDao.clearObjectCache();
		}
		daoHashMap.clear();
		daoLock.unlock();
	}

	public static <T extends ActiveRecordParentObject> void clearStaticDao(Class<T> clazz) {
		daoLock.lock();
		new StringBuilder().append("Clear DAO for ").append(clazz.getName());
		RuntimeExceptionDao remove = daoHashMap.remove(clazz);
		if (remove != null) {
			remove.clearObjectCache();
		}
		daoLock.unlock();
	}

	public static <T extends ActiveRecordParentObject> RuntimeExceptionDao<T, Integer> getStaticDao(Class<T> clazz) {
		daoLock.lock();
		RuntimeExceptionDao<T, Integer> runtimeExceptionDao2 = daoHashMap.get(clazz);
		if (runtimeExceptionDao2 == null) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Creating DAO for class:");
			stringBuilder.append(clazz.getSimpleName());
			WorkoutDatabaseHelper sharedDBHelper = WorkoutDatabaseHelper.sharedDBHelper(sContext);
			// Opens the writable database before the DAO is created for this class.
			sharedDBHelper.getWritableDatabase();
			runtimeExceptionDao2 = sharedDBHelper.getRuntimeExceptionDao(clazz);
			// With the object cache on, repeated queries for the same id return the same instance
			// until the cache is cleared.
			runtimeExceptionDao2.setObjectCache(true);
			daoHashMap.put(clazz, runtimeExceptionDao2);
		}
		daoLock.unlock();
		return runtimeExceptionDao2;
	}

	/**
	 * Lets a caller hold the lock across several DAO calls. Every call must be paired with
	 * unlockDaoAccess, and because the lock is reentrant, the same thread can still go through
	 * getStaticDao.
	 */
	public static void lockDaoAccess() {
		daoLock.lock();
	}

	public static void unlockDaoAccess() {
		daoLock.unlock();
	}

	@Override
	public RuntimeExceptionDao<? extends ActiveRecordParentObject, Integer> getDao() {
		daoLock.lock();
		// getStaticDao takes the same lock again, which works only because ReentrantLock counts
		// nested holds.
		RuntimeExceptionDao<? extends ActiveRecordParentObject, Integer> runtimeExceptionDao = getStaticDao(getClass());
		daoLock.unlock();
		return runtimeExceptionDao;
	}
}
