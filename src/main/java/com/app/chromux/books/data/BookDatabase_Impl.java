/*
 * Builds and checks the SQLite schema behind BookDatabase and hands out its one BookDao.
 * createOpenHelper wraps a RoomOpenHelper delegate in the platform open helper. On a fresh file
 * the delegate creates the three tables plus room_master_table; on every open it checks each table
 * column by column; onOpen then records the live database and starts invalidation tracking before
 * user callbacks run. The same three table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a table added or renamed must
 * be changed in all five.
 */
package com.app.chromux.books.data;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDatabase_Impl extends BookDatabase {
  // Lazily created by bookDao(); volatile so a thread that skips the lock still sees a fully built
  // instance written by another thread.
  private volatile BookDao _bookDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 3 passed to Delegate is the schema version. RoomOpenHelper compares the first hash
    // string with the one stored in room_master_table to detect a schema change; the delegate
    // supplies the create, drop and validate steps it runs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Runs only when the database file is new. IF NOT EXISTS makes a second run harmless, and
        // the column types and NOT NULL flags here must match the TableInfo built in
        // onValidateSchema or the next open fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recent_books` (`book_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `author` TEXT NOT NULL, `cover` TEXT NOT NULL, `read_url` TEXT NOT NULL, `language` TEXT NOT NULL, `last_opened_at` INTEGER NOT NULL, `is_downloaded` INTEGER NOT NULL, `local_file_path` TEXT, PRIMARY KEY(`book_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `reading_progress` (`book_id` INTEGER NOT NULL, `scroll_position` REAL NOT NULL, `last_read_at` INTEGER NOT NULL, PRIMARY KEY(`book_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cached_books_response` (`id` INTEGER NOT NULL, `response_json` TEXT NOT NULL, `last_updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row, so writing it again overwrites
        // the hash instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8f164073206b06376bd20607dcfda09')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used for destructive migration: only the entity tables are dropped, room_master_table
        // stays, and createAllTables then rewrites its hash.
        db.execSQL("DROP TABLE IF EXISTS `recent_books`");
        db.execSQL("DROP TABLE IF EXISTS `reading_progress`");
        db.execSQL("DROP TABLE IF EXISTS `cached_books_response`");
        // mCallbacks is read once into a local and may be null when no callbacks were registered,
        // so the loop is guarded instead of assuming a list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database must be stored and the tracker set up before user onOpen callbacks, so a
        // callback that queries or observes tables finds both ready.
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
        // Clears FTS sync triggers before migrations run; with no FTS tables declared here, there
        // is nothing for onPostMigrate to restore, so it stays empty.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // For each table an expected TableInfo is built and compared with TableInfo.read from the
        // live file. Column arguments are name, SQL type, not-null flag, primary key position (1
        // for the single key column, 0 otherwise) and default value. The first table that differs
        // returns false with an Expected/Found message, and later tables are not checked.
        final HashMap<String, TableInfo.Column> _columnsRecentBooks = new HashMap<String, TableInfo.Column>(9);
        _columnsRecentBooks.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentBooks.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentBooks.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentBooks.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentBooks.put("read_url", new TableInfo.Column("read_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentBooks.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentBooks.put("last_opened_at", new TableInfo.Column("last_opened_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentBooks.put("is_downloaded", new TableInfo.Column("is_downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only nullable column, matching the TEXT column without NOT NULL in createAllTables.
        _columnsRecentBooks.put("local_file_path", new TableInfo.Column("local_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentBooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentBooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentBooks = new TableInfo("recent_books", _columnsRecentBooks, _foreignKeysRecentBooks, _indicesRecentBooks);
        final TableInfo _existingRecentBooks = TableInfo.read(db, "recent_books");
        if (!_infoRecentBooks.equals(_existingRecentBooks)) {
          return new RoomOpenHelper.ValidationResult(false, "recent_books(com.app.chromux.books.data.RecentBookEntity).\n"
                  + " Expected:\n" + _infoRecentBooks + "\n"
                  + " Found:\n" + _existingRecentBooks);
        }
        final HashMap<String, TableInfo.Column> _columnsReadingProgress = new HashMap<String, TableInfo.Column>(3);
        _columnsReadingProgress.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingProgress.put("scroll_position", new TableInfo.Column("scroll_position", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReadingProgress.put("last_read_at", new TableInfo.Column("last_read_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadingProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadingProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingProgress = new TableInfo("reading_progress", _columnsReadingProgress, _foreignKeysReadingProgress, _indicesReadingProgress);
        final TableInfo _existingReadingProgress = TableInfo.read(db, "reading_progress");
        if (!_infoReadingProgress.equals(_existingReadingProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "reading_progress(com.app.chromux.books.data.ReadingProgressEntity).\n"
                  + " Expected:\n" + _infoReadingProgress + "\n"
                  + " Found:\n" + _existingReadingProgress);
        }
        final HashMap<String, TableInfo.Column> _columnsCachedBooksResponse = new HashMap<String, TableInfo.Column>(3);
        _columnsCachedBooksResponse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedBooksResponse.put("response_json", new TableInfo.Column("response_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedBooksResponse.put("last_updated_at", new TableInfo.Column("last_updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedBooksResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedBooksResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCachedBooksResponse = new TableInfo("cached_books_response", _columnsCachedBooksResponse, _foreignKeysCachedBooksResponse, _indicesCachedBooksResponse);
        final TableInfo _existingCachedBooksResponse = TableInfo.read(db, "cached_books_response");
        if (!_infoCachedBooksResponse.equals(_existingCachedBooksResponse)) {
          return new RoomOpenHelper.ValidationResult(false, "cached_books_response(com.app.chromux.books.data.CachedBooksResponse).\n"
                  + " Expected:\n" + _infoCachedBooksResponse + "\n"
                  + " Found:\n" + _existingCachedBooksResponse);
        }
        // Reached only when all three tables matched exactly, including their empty foreign key
        // and index sets.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8f164073206b06376bd20607dcfda09", "be240a3db2a4a0fca591560a226f9346");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the configuration builds the real helper; the name and callback come from
    // the Room configuration, so every open goes through the delegate above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, the tracker maps change notifications straight onto the
    // three named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "recent_books","reading_progress","cached_books_response");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread; all three DELETEs share one transaction, so either every
    // table is emptied or none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `recent_books`");
      _db.execSQL("DELETE FROM `reading_progress`");
      _db.execSQL("DELETE FROM `cached_books_response`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so a failed DELETE rolls back instead of leaving the
      // transaction open.
      super.endTransaction();
      // A FULL checkpoint copies WAL pages into the main file before VACUUM; the returned cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in an
      // outer transaction that is still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // BookDao_Impl reports the converter classes it needs, keyed by the DAO interface.
    _typeConvertersMap.put(BookDao.class, BookDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set and empty list: this database declares no auto-migrations or specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public BookDao bookDao() {
    // The fast path reads the volatile field without locking; the second null check under the lock
    // stops two racing threads from each building a BookDao_Impl.
    if (_bookDao != null) {
      return _bookDao;
    } else {
      synchronized(this) {
        if(_bookDao == null) {
          _bookDao = new BookDao_Impl(this);
        }
        return _bookDao;
      }
    }
  }
}
