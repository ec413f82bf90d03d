/*
 * Manages the app's single SQLite workout database through an ORMLite helper whose file is seeded
 * by copying a prebuilt database from the assets, as a plain file, a .zip or a .gz. sharedDBHelper
 * builds the one shared instance and checks it with createAndValidateDB, which opens through
 * getWritableDatabase; that method opens or copies the file via createOrOpenDatabase, discards
 * files older than version 3, and runs the create and upgrade callbacks in a transaction.
 * deleteCurrentDB is the common reset path for the file, the cached handle, the connection source
 * and related preferences. The reentrant helperLock plus the object monitor guard opening and
 * resetting, and the DAO lock from ActiveRecordParentObject is held while the shared instance is
 * replaced. An inner helper attaches a second asset database and copies its tables into the main
 * one.
 */
package com.lannorix.jillianmichaels.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.ActiveRecordParentObject;
import com.lannorix.jillianmichaels.model.Duration;
import com.lannorix.jillianmichaels.model.Exercise;
import com.lannorix.jillianmichaels.model.ExercisePool;
import com.lannorix.jillianmichaels.model.ExercisePoolItem;
import com.lannorix.jillianmichaels.model.Hold;
import com.lannorix.jillianmichaels.model.Intensity;
import com.lannorix.jillianmichaels.model.IntensityStyle;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.Meme;
import com.lannorix.jillianmichaels.model.Script;
import com.lannorix.jillianmichaels.model.Trainer;
import com.lannorix.jillianmichaels.model.WorkoutActivity;
import com.lannorix.jillianmichaels.model.WorkoutTemplate;
import com.lannorix.jillianmichaels.model.history.CalorieData;
import com.lannorix.jillianmichaels.model.history.CompletedActivity;
import com.lannorix.jillianmichaels.model.history.CompletedSet;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.model.history.GPSData;
import com.lannorix.jillianmichaels.model.history.HRCardioTestData;
import com.lannorix.jillianmichaels.model.history.HRData;
import com.lannorix.jillianmichaels.model.history.IntensityData;
import com.lannorix.jillianmichaels.model.history.Snapshot;
import com.lannorix.jillianmichaels.utills.UtillFunctions;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

public class WorkoutDatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Raised when the bundled database cannot be found in the assets or cannot be written to the
	 * data directory; as a SQLiteException it also reaches callers that catch that type, such as
	 * the read-only fallback in getReadableDatabase.
	 */
	public static class SQLiteAssetException extends SQLiteException {

		public SQLiteAssetException() {
			super();

		}

		public SQLiteAssetException(String error) {
			super(error);
		}
	}

	/**
	 * Model classes whose tables onUpgrade creates when they are missing from the copied database;
	 * a failure on one class is logged and the rest are still tried.
	 */
	private static final Class<?>[] sWorkoutClasses = {
		WorkoutTemplate.class,
		WorkoutActivity.class,
		Duration.class,
		Media.class,
		Meme.class,
		Script.class,
		Trainer.class,
		Hold.class,
		Exercise.class,
		ExercisePool.class,
		ExercisePoolItem.class,
		Intensity.class,
		IntensityStyle.class,
		CompletedSet.class,
		CompletedActivity.class,
		CompletedWorkout.class,
		Snapshot.class,
		CalorieData.class,
		GPSData.class,
		HRCardioTestData.class,
		HRData.class,
		IntensityData.class
	};

	/**
	 * Application context, used for asset access and for locating the database path.
	 */
	private Context mContext;
	/**
	 * The app data directory plus "/databases"; asset copies are written here and opened from
	 * here.
	 */
	private String mDatabasePath;
	/**
	 * File name used both for the asset lookup and for the file in mDatabasePath.
	 */
	private String mName;
	/**
	 * Handle cached by getWritableDatabase or getReadableDatabase; close and deleteCurrentDB close
	 * it and set it to null.
	 */
	private SQLiteDatabase mDatabase = null;
	/**
	 * True while a database is being opened, so a recursive get*Database call fails fast instead
	 * of looping.
	 */
	private boolean mIsInitializing = false;
	/**
	 * Target schema version; getWritableDatabase upgrades to it and the read-only path requires
	 * it.
	 */
	private int mNewVersion;
	private static final String DATABASE_NAME = "workout.db";

	/**
	 * The shared instance; sharedDBHelper and invalidateDatabase only replace it while DAO access
	 * is locked.
	 */
	private static WorkoutDatabaseHelper sHelper;
	/**
	 * Reentrant because getWritableDatabase holds it while calling createOrOpenDatabase, which
	 * locks it again on the same thread.
	 */
	private ReentrantLock helperLock = new ReentrantLock();
	/**
	 * Minimum number of rows in the execution table for createAndValidateDB to accept the
	 * database.
	 */
	private static final int DB_NUM_EXECUTIONS = 66420;
	private static final String TAG = WorkoutDatabaseHelper.class.getSimpleName();
	// helper method that ultimately gets called by all the public create and open methods
	private WorkoutDatabaseHelper(Context context, String name, int newVersion) {
		// The superclass always gets version 3; the upgrade target actually used by
		// getWritableDatabase is newVersion.
		super(context, DATABASE_NAME, null, 3);
		mContext = context;
		mDatabasePath = context.getApplicationInfo().dataDir + "/databases";
		mName = name;
		mNewVersion = newVersion;
	}
	/**
	 * Wipes the current file and state, copies a fresh file from the assets under mName and opens
	 * it; returns null if opening fails, while asset errors propagate as SQLiteAssetException.
	 */
	private SQLiteDatabase clearAndOpenNewDatabase()
	{
		deleteCurrentDB();
		copyDatabaseFromAssets(mName);
		return returnDatabase();
	}
	/**
	 * Tries the asset name, then name.zip, then name.gz; for example, with only workout.db.gz
	 * present the first two opens fail and the gzip stream is decompressed while it is written. A
	 * .zip asset is handled apart because its database entry must first be located by
	 * getFileFromZip.
	 */
	private void copyDatabaseFromAssets(String databaseName) throws SQLiteAssetException {
		Log.w(TAG, "copying database from assets...");
		String outFileName = mDatabasePath + "/" + databaseName;
		boolean zipped = false;
		InputStream fis = null;
		try {
			mContext.getAssets().list("");
			fis = mContext.getAssets().open(databaseName);
		} catch (IOException e) {
			try {
				fis = mContext.getAssets().open(databaseName + ".zip");
				zipped = true;
			} catch (IOException zfe) {
				try {
					fis = new GZIPInputStream(mContext.getAssets().open(databaseName + ".gz"));
				} catch (IOException gfe) {
					SQLiteAssetException fe = new SQLiteAssetException("Missing " + databaseName
							+ " file (or .zip, .gz archive) in assets, or target folder not writable");
					fe.setStackTrace(gfe.getStackTrace());
					throw fe;
				}
			}
		}
		try {
			File f = new File(mDatabasePath + "/");
			if (!f.exists())
			{
				f.mkdir();
			}
			if (zipped) {
				ZipInputStream zis = UtillFunctions.getFileFromZip(fis);
				if (zis == null) {
					throw new SQLiteAssetException(
							"Archive is missing a SQLite database file");
				}
				UtillFunctions.writeExtractedFileToDisk(zis, new FileOutputStream(outFileName));
			} else {
				UtillFunctions.writeExtractedFileToDisk(fis, new FileOutputStream(
						outFileName));
			}
			Log.w(TAG, "database copy complete");

		} catch (IOException e) {
			// Write failures are rewrapped with the original stack trace so callers see a single
			// exception type.
			SQLiteAssetException be = new SQLiteAssetException("Unable to write " + outFileName
					+ " to data directory");
			be.setStackTrace(e.getStackTrace());
			throw be;
		}
	}


	/**
	 * Opens the database through getWritableDatabase, which may copy it from the assets, and
	 * counts the ids in the execution table; the result is true only when there are at least
	 * DB_NUM_EXECUTIONS rows. Any RuntimeException, including a SQLiteException from a missing
	 * table, deletes the file and yields false.
	 */
	private boolean createAndValidateDB()
	{
		helperLock.lock();

		boolean validDB = false;
		Cursor cursor = null;

		try
		{
			SQLiteDatabase db = getWritableDatabase();
			if(db != null)
			{
				cursor = db.query("execution",
						new String[] {"id"},
						null,
						null,
						null,
						null,
						null);
				long count = cursor.getCount();
				cursor.close();

				if(count >= DB_NUM_EXECUTIONS)
				{
					validDB = true;
				}
			}
		}
		catch(RuntimeException e)
		{
			deleteCurrentDB();
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}

			helperLock.unlock();
		}
		return validDB;
	}
	/**
	 * Opens the existing file; when force is set or no handle could be opened, it recopies from
	 * the assets and then adds indexes and the media columns the model expects. The connection
	 * source is also recreated here after a reset.
	 */
	private SQLiteDatabase createOrOpenDatabase(boolean force) throws SQLiteAssetException {

		helperLock.lock();
		SQLiteDatabase db = null;
		try {
		if(dbExists())
		{
			db = returnDatabase();
		}

		if (force || db == null)
		{
			if(force)
			{
				db = clearAndOpenNewDatabase();
			}

			int tryNo = 0;
			// At most five further copy attempts are made while opening keeps failing.
			while(db == null && tryNo < 5)
			{
				db = clearAndOpenNewDatabase();
				tryNo++;
			}
			Cursor cursor = null;
			try {
				db.execSQL("CREATE INDEX execution_set_id ON execution_set (id);");
				db.execSQL("CREATE INDEX execution_set_execution_id ON execution_set (execution_id);");
				db.execSQL("CREATE INDEX execution_id_idx ON execution (id);");
				db.execSQL("CREATE INDEX execution_workout_activity_id_idx ON execution (workout_activity_id);");

				cursor = db.rawQuery( "PRAGMA table_info(media)", null );

				boolean isIndexGlitch = false;
				// Copied media tables may lack these columns; downloaded defaults to -1 for
				// existing rows.
				if (!existsColumnInTable( db, "media", "downloaded" ))
				{
					isIndexGlitch = true;
					db.execSQL("ALTER TABLE media ADD COLUMN 'downloaded' int DEFAULT -1");
				}

				if (!existsColumnInTable( db, "media", "androidDownloadId"))
				{
					isIndexGlitch = true;
					db.execSQL("ALTER TABLE `media` ADD COLUMN androidDownloadId LONG;");
				}

				if (isIndexGlitch)
				{
					// Media table changed, so drop the cached DAO
					ActiveRecordParentObject.clearStaticDao(Media.class);
				}
			}
			catch (Exception exe)
			{
				Log.e(TAG, "Alex's manual indexing monkey patch failed somehow. "+ exe.getMessage());
			}
			finally {
				if (cursor != null) cursor.close();
			}

		}
		// deleteCurrentDB sets connectionSource to null, so it is rebuilt here before DAOs need
		// it.
		if(connectionSource == null)
		{
			connectionSource = new AndroidConnectionSource(this);
		}
		} finally {
			helperLock.unlock();
		}

		return db;
	}

	private boolean dbExists() {
		File file = new File(mDatabasePath + "/" + mName);
		return file.exists();
	}

	/**
	 * Removes the file first, then closes the cached handle and the ORMLite connection source, and
	 * clears the stored workout and static-download preferences so they reset with the database.
	 */
	private void deleteCurrentDB() {
		File dbFile = new File(mDatabasePath + "/" + mName);
		if(dbFile.exists())
		{
			dbFile.delete();
		}

		if(mDatabase != null)
		{
			mDatabase.close();
		}

		if(connectionSource != null)
		{
			connectionSource.close();
		}
		UserPreferences.clearWorkoutData();
		UserPreferences.clearStaticDownload();

		mDatabase = null;
		connectionSource = null;
	}
	/**
	 * Checks whether the given table has a column with the given name.
	 */
	private boolean existsColumnInTable( SQLiteDatabase ourDatabase, String pTableName, String pColumnName ) {
		// getColumnIndex gives -1 for an absent column; any query failure, such as a missing
		// table, leaves the result false.
		boolean rc = false;
		Cursor cursor = null;
		try
		{
			//query no rows, only the column names are needed
			cursor = ourDatabase.rawQuery( "SELECT * FROM " + pTableName + " LIMIT 0", null );
			int columnIndex = cursor.getColumnIndex( pColumnName );
			rc = columnIndex == -1 ? false : true;
		}
		catch ( Exception e )
		{
			// treated as a missing column
		}
		finally
		{
			if ( cursor != null ) cursor.close();
		}
		return rc;
	}


	/**
	 * Copies the named asset into the databases folder, then merges its tables into the main
	 * database; the result is false in every case.
	 */
	private boolean mergeRoutineDatabase(String dbName)
	{
		copyDatabaseFromAssets(dbName);

		// Copy tables from source to dest
		new remoteRoutineDBHandler(dbName).copyFromFirstToSecond();

		return false;
	}

	/**
	 * Opens read-write with write-ahead logging and without localized collators; a SQLiteException
	 * is logged and turned into null, which the callers treat as a file that cannot be opened.
	 */
	private SQLiteDatabase returnDatabase() {
		SQLiteDatabase db = null;

		try {
			String myPath = mDatabasePath + "/" + mName;
			int flag = SQLiteDatabase.OPEN_READWRITE |
					SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING |
					SQLiteDatabase.NO_LOCALIZED_COLLATORS;
			db = (SQLiteDatabase.openDatabase(myPath, null, flag));
		} catch (SQLiteException sqle) {
			Log.w(TAG, "could not open database " + mName + " - " + sqle.getMessage());
			return null;
		}

		return db;
	}

	public static WorkoutDatabaseHelper sharedDBHelper(Context context) {
		return sharedDBHelper(context, DATABASE_NAME, 3, false);
	}

	public static WorkoutDatabaseHelper sharedDBHelper(Context context, boolean dontCreateDB) {
		return sharedDBHelper(context, DATABASE_NAME, 3, dontCreateDB);
	}
	/**
	 * Builds the instance only once while the DAO lock is held. If validation fails and
	 * dontCreateDB is false, the file and DAO caches are cleared and null is returned, so the next
	 * call tries again from scratch; with dontCreateDB true the unvalidated instance is kept and
	 * returned.
	 */
	public static WorkoutDatabaseHelper sharedDBHelper(Context context, String name, int newVersion, boolean dontCreateDB) {
		ActiveRecordParentObject.lockDaoAccess();
		if (sHelper == null) {
			sHelper = new WorkoutDatabaseHelper(context, name, newVersion);
			if(!sHelper.createAndValidateDB())
			{
				if(!dontCreateDB)
				{
					sHelper.deleteCurrentDB();
					ActiveRecordParentObject.clearAllStaticDao();
					sHelper = null;
				}
			}

		}
		ActiveRecordParentObject.unlockDaoAccess();
		return sHelper;
	}

	@Override
	public void close() {
		// Closes the cached handle before the superclass releases its own state.
		synchronized (this) {
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
				mDatabase = null;
			}
			super.close();
		}
	}

	/**
	 * Returns the open cached handle, else tries the writable path; only when that throws a
	 * SQLiteException does it open read-only, requiring the stored version to equal mNewVersion.
	 * The finally block closes a handle that was opened but not cached, for example after a
	 * version mismatch.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (this) {
			if (mDatabase != null && mDatabase.isOpen()) {
				// Database is already open.
				return mDatabase;
			}
			if (mIsInitializing) {
				throw new IllegalStateException("getReadableDatabase called recursively");
			}
			// Try to open for write first
			try {
				return getWritableDatabase();
			} catch (SQLiteException error) {
				if (mName == null) {
					throw error;
				}
				Log.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):", error);
			}
			SQLiteDatabase db = null;
			try {
				mIsInitializing = true;
				String fileName = mContext.getDatabasePath(mName).getPath();
				db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY);
				if (db.getVersion() != mNewVersion) {
					throw new SQLiteException("Can't upgrade read-only database from version "
							+ db.getVersion() + " to " + mNewVersion + ": " + fileName);
				}
				onOpen(db);
				Log.w(TAG, "Opened " + mName + " in read-only mode");
				mDatabase = db;
				return mDatabase;
			} finally {
				mIsInitializing = false;
				if (db != null && db != mDatabase) {
					db.close();
				}
			}
		}
	}

	@Override
	public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao( Class<T> clazz ) {
		D castedDao = null;
		helperLock.lock();
		try {
			// Looked up under helperLock so DAO creation does not interleave with opening or
			// resetting the database.
			castedDao = super.getRuntimeExceptionDao( clazz );
		}
		finally {
			helperLock.unlock();
		}
		return castedDao;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (this) {
			if (mDatabase != null && mDatabase.isOpen()
					&& !mDatabase.isReadOnly()) {
				// Database is already opened for both read and write.
				return mDatabase;
			}
			if (mIsInitializing) {
				throw new IllegalStateException("getWritableDatabase called recursively");
			}

			// Taken inside the monitor; the early null return, the success path and the Throwable
			// handler each release it.
			helperLock.lock();
			SQLiteDatabase db = null;
			int version = 0;

			try
			{
				mIsInitializing = true;
				if(dbExists()) {
					db = createOrOpenDatabase(false);

					// Upgrade path: If database version < 3, create a whole new version of database.
					if(db == null || db.getVersion() < 3)
					{
						// The old version is kept after deletion; for example, a version-2 file is
						// deleted, recopied below, and since version stays 2, onUpgrade runs from
						// 2 to mNewVersion instead of onCreate.
						version = (db == null) ? 0 : db.getVersion();
						if (db != null) db.close();
						deleteCurrentDB();
						db = null;
					}
					else
					{
						version = db.getVersion();
					}
				}

				if (db == null)
				{
					db = createOrOpenDatabase(false);
				}

				if (db == null)
				{
					deleteCurrentDB();
					mIsInitializing = false;
					if (db != null) {
						db.close();
					}
					helperLock.unlock();
					return null;
				}

				// A missing file gives version 0, so onCreate runs and then onUpgrade from 0; a
				// higher version is only logged and still set to mNewVersion. The whole step is
				// one transaction, so on failure the stored version is unchanged.
				if (version != mNewVersion) {
					db.beginTransaction();
					try {
						if (version == 0) {
							onCreate(db);
						} else {
							if (version > mNewVersion) {
								Log.w(TAG, "Can't downgrade read-only database from version "
										+ version + " to " + mNewVersion + ": " + db.getPath());
							}
						}
						onUpgrade(db, version, mNewVersion);
						db.setVersion(mNewVersion);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
				onOpen(db);
				mIsInitializing = false;
				// Any previous handle is closed and its errors ignored before the new one is
				// cached.
				if (mDatabase != null) {
					try {
						mDatabase.close();
					}
					catch(Exception e)
					{

					}

				}
				mDatabase = db;
				helperLock.unlock();

				return mDatabase;
			}
			catch (Throwable e) {
				mIsInitializing = false;
				if (db != null) {
					db.close();
				}
				helperLock.unlock();
				throw e;
			}
		}
	}

	/**
	 * With recreate set and a shared instance present, deletes the file and drops the shared
	 * instance and DAO caches, so the next sharedDBHelper call copies the database again; with
	 * recreate false nothing happens.
	 */
	public void invalidateDatabase(boolean recreate)
	{
		synchronized (this) {
			ActiveRecordParentObject.lockDaoAccess();
			{

				if(sHelper != null && recreate)
				{
					sHelper.deleteCurrentDB();
					sHelper = null;
					ActiveRecordParentObject.clearAllStaticDao();
				}
			}
			ActiveRecordParentObject.unlockDaoAccess();

		}
	}
	@Override
	public synchronized void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	/**
	 * Ignores both versions and, while holding helperLock and the DAO lock, creates the table for
	 * each class in sWorkoutClasses that does not yet exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
						  int oldVersion, int newVersion) {
		synchronized (this) {
			try {
				helperLock.lock();
				ActiveRecordParentObject
						.lockDaoAccess();
				{
					// Create any missing tables
					for (Class<?> clazz : sWorkoutClasses) {
						try {
							TableUtils.createTableIfNotExists(connectionSource, clazz);
						} catch (SQLException e) {
							Log.e(WorkoutDatabaseHelper.class.getName(), "Can't create table", e);
						}
					}
				}
				ActiveRecordParentObject.unlockDaoAccess();
			} finally {
				helperLock.unlock();
			}
		}
	}

	/**
	 * Opener for a second database at version 1 with empty callbacks; it serves only to read that
	 * file during a merge.
	 */
	class remoteRoutineDBHandler extends SQLiteOpenHelper{

		SQLiteDatabase routineDB;
		String fullRoutineDBPath;

		remoteRoutineDBHandler(String dbName)
		{
			super(mContext, dbName, null, 1);
			fullRoutineDBPath = mDatabasePath + "/" + dbName;
		}
		public void copyFromFirstToSecond()
		{
			// sourceDB is the main workout database; the routine database is attached to it as tempDb
			// and its tables are copied into main.
			SQLiteDatabase sourceDB;
			sourceDB = WorkoutDatabaseHelper.this.getWritableDatabase();
			Cursor tableCursor = null, cursor = null, sourceCursor = null;
			try
			{
				String ATTACH_QUERY = "ATTACH DATABASE '"
						+ fullRoutineDBPath + "' AS tempDb";
				// Attaching makes the routine tables reachable as tempDb.<table> on the main
				// connection, which the INSERT ... SELECT below requires.
				sourceDB.execSQL(ATTACH_QUERY);
				routineDB = getReadableDatabase();
				tableCursor = routineDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
				int numTables = tableCursor.getCount();
				if(tableCursor.moveToFirst())
				{
					while(!tableCursor.isAfterLast())
					{
						String tableName = tableCursor.getString(tableCursor.getColumnIndex("name"));
						// Advanced right after reading the name so the loop always moves forward.
						tableCursor.moveToNext();

						if(cursor != null)cursor.close();
						cursor = sourceDB.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='"+tableName+"'", null);

						if(cursor.moveToFirst()) {
							int count = cursor.getCount();

							boolean firstColumn = true;

							StringBuilder columnNames = new StringBuilder("(");
							if(sourceCursor != null)sourceCursor.close();
							sourceCursor = routineDB.rawQuery("pragma table_info("+tableName + ")", null);

							ArrayList<String> columnNames2 = new ArrayList<String>();
							ArrayList<String> columnTypes = new ArrayList<String>();
							StringBuilder columns = new StringBuilder();
							if (sourceCursor.moveToFirst())
							{
								while(!sourceCursor.isAfterLast())
								{
									int nameIndex = sourceCursor.getColumnIndex("name");

									int typeIndex = sourceCursor.getColumnIndex("type");


									if(firstColumn)
									{
										firstColumn = false;
									}
									else
									{
										columnNames.append(",");//prepare for another column regardless
									}
									String name = sourceCursor.getString(nameIndex);
									String type = sourceCursor.getString(typeIndex);
									// A datetime column is declared varchar(255) in the new table
									// and left out of the copied column list, so its values are
									// not copied.
									if(type.equals("datetime")) type = "varchar(255)";
									else
									{
										if(columns.length() > 0) columns.append(", ");
										columns.append(name);
									}
									if(!columnNames2.contains(name))
									{
										columnNames.append(name);//source cursor gives field names
										columnNames.append(" ");
										columnNames.append(type);
										if(name.equals("id"))
										{
											columnNames.append(" PRIMARY KEY UNIQUE ");
										}
										columnNames2.add(name);
										columnTypes.add(type);
									}
									else
									{
										Log.w(TAG, "Duplicate column? " + name);
									}
									sourceCursor.moveToNext();
								}
								String command = "CREATE TABLE IF NOT EXISTS main."+tableName+" "+ columnNames.append(")").toString();
								sourceDB.execSQL(command);

							}

							String s = columns.toString();
							String INSERT_QUERY = "INSERT OR IGNORE INTO main."+tableName+"("+ s +") SELECT "+s+" FROM tempDb."+tableName; // s = column names separated by commas
							sourceDB.execSQL(INSERT_QUERY);

						}
						else
						{
							throw new SQLiteException("What the fuck happened?");
						}
					}

				}
				// Detached on success; on a SQL error, detaching is retried below and a failure
				// there is ignored.
				sourceDB.execSQL("DETACH tempDb");
			}
			catch(SQLiteException e)
			{
				Log.e(TAG, "Uh-oh, bad sql" + e.getMessage());
				try {
					sourceDB.execSQL("DETACH tempDb");
				} catch (SQLiteException de) {
					// not attached
				}
			}
			finally {
				// Closes the routine database and every cursor, whether or not the merge
				// succeeded.
				if(routineDB != null)routineDB.close();
				if(tableCursor != null)tableCursor.close();
				if(cursor != null)cursor.close();
				if(sourceCursor != null)sourceCursor.close();
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
