/*
 * Room's implementation of MediaHistoryDatabase, written by hand in the form Room's annotation
 * processor generates (Room finds <Database>_Impl by name at run time). createOpenHelper wraps a
 * RoomOpenHelper delegate in the platform open helper: on a fresh file the delegate creates the
 * media_history table plus room_master_table, on every open it checks the table column by column,
 * and onOpen records the live database and starts invalidation tracking before user callbacks run.
 * The identity hash is the MD5 of the media_history CREATE TABLE statement; it changes whenever
 * that statement does. The DAO is unnamed.MediaHistoryDaoImpl.
 */
package com.app.chromux.media.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.MediaHistoryDaoImpl;

/**
 * Room calls createOpenHelper to create, upgrade and open the media history file,
 * createInvalidationTracker to watch media_history, and mediaHistoryDao for the single DAO. The
 * SQL in createAllTables and the expected column map in onValidateSchema must be edited together,
 * or the database fails its own check.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaHistoryDatabase_Impl extends MediaHistoryDatabase {
  // Volatile so that the lock-free read in mediaHistoryDao sees a fully built DAO.
  private volatile MediaHistoryDao _mediaHistoryDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // url is the primary key, so there is at most one row per URL and a second insert for the
        // same url is a conflict. duration is the only column created without NOT NULL; position
        // and timestamp are INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_history` (`url` TEXT NOT NULL, `title` TEXT NOT NULL, `media_type` TEXT NOT NULL, `thumbnail_url` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `duration` TEXT, `position` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 carries the hash that later opens compare. INSERT OR REPLACE keeps it one row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17a18af2e38956633dc752562b6247a4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Called on destructive fallback when a version change has no migration. Callbacks are
        // told after the table has been dropped.
        db.execSQL("DROP TABLE IF EXISTS `media_history`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs once, for a newly created file, after the table exists. A null mCallbacks means no
        // callbacks were added.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The live database is stored and tracking is set up on it before any callback runs, so
        // callbacks can already query.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops Room's FTS sync triggers before migrating. media_history is not an FTS table, so
        // none are expected.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, not-null flag, primary key position and default
        // value; they must match createAllTables.
        final HashMap<String, TableInfo.Column> _columnsMediaHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsMediaHistory.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaHistory.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaHistory.put("media_type", new TableInfo.Column("media_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaHistory.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaHistory.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaHistory.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaHistory = new TableInfo("media_history", _columnsMediaHistory, _foreignKeysMediaHistory, _indicesMediaHistory);
        // TableInfo.read describes the table actually in the file. For example, a file where
        // thumbnail_url allows NULL differs in that column's not-null flag, and equals returns
        // false.
        final TableInfo _existingMediaHistory = TableInfo.read(db, "media_history");
        if (!_infoMediaHistory.equals(_existingMediaHistory)) {
          // On a mismatch RoomOpenHelper aborts the open with this message, which shows the
          // expected and found tables side by side.
          return new RoomOpenHelper.ValidationResult(false, "media_history(com.app.chromux.media.data.MediaHistoryEntity).\n"
                  + " Expected:\n" + _infoMediaHistory + "\n"
                  + " Found:\n" + _existingMediaHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "17a18af2e38956633dc752562b6247a4", "17a18af2e38956633dc752562b6247a4");
    // The file name and the open helper factory both come from the builder's configuration; this
    // method only adds the Room callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // media_history is the only observed table; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "media_history");
  }

  @Override
  public void clearAllTables() {
    // The delete, checkpoint and VACUUM all block, so the call is refused on the main thread
    // unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `media_history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint moves logged pages into the main file so VACUUM can reclaim space.
      // VACUUM is skipped if a transaction is still open, since SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // An empty list means MediaHistoryDao needs no converter from the builder.
    _typeConvertersMap.put(MediaHistoryDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Version 1 declares no auto-migrations, so both the spec set and this list are empty.
    return new ArrayList<Migration>();
  }

  @Override
  public MediaHistoryDao mediaHistoryDao() {
    // The first check returns an existing DAO without locking. The second check, inside the lock,
    // keeps two threads from each constructing a MediaHistoryDaoImpl.
    if (_mediaHistoryDao != null) {
      return _mediaHistoryDao;
    } else {
      synchronized(this) {
        if(_mediaHistoryDao == null) {
          _mediaHistoryDao = new MediaHistoryDaoImpl(this);
        }
        return _mediaHistoryDao;
      }
    }
  }
}
