/*
 * Runs Room reads and writes on history_table for HistoryDatabase_Impl.historyDao(). Each write
 * method casts __db to RoomDatabase, acquires a shared statement, binds arguments by 1-based index,
 * runs it inside a transaction and releases the statement last. Each read maps cursor rows to
 * HistoryEntity objects and closes the cursor before releasing the query. (R8 had merged appcompat
 * tint tables, a MotionLayout holder and a PopupMenu into this class; that library part is in
 * left-out/unnamed/HistoryDaoImpl.library-parts.java.)
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.chromux.history.data.HistoryDao;
import com.app.chromux.history.data.HistoryDatabase;
import com.app.chromux.history.data.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * History DAO implementation.
 */
public final class HistoryDaoImpl implements HistoryDao {

    /**
     * The HistoryDatabase this DAO runs on.
     */
    public final Object __db;

    /**
     * Insertion adapter for history_table (RoomInsertAdapter kind 1).
     */
    public final Object __insertionAdapterOfHistoryEntity;

    /**
     * Shared update statement.
     */
    public Object __preparedStmtOfUpdateHistoryItem;

    /**
     * Shared delete statement.
     */
    public final Object __preparedStmtOfDeleteHistoryItem;

    /**
     * Shared clear-all statement.
     */
    public Object __preparedStmtOfClearAllHistory;

    /**
     * Shared clear-old statement.
     */
    public Object __preparedStmtOfClearOldHistory;

    /**
     * The methods below bind these statements as follows: update binds time then url, delete binds
     * one id string, clear-old binds one timestamp, and clear-all binds nothing. The second
     * HistoryStatement argument is all that tells the four fields apart, so it must select a
     * statement that takes those parameters.
     */
    public HistoryDaoImpl(HistoryDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfHistoryEntity = new RoomInsertAdapter(this, __db, 1);
        this.__preparedStmtOfUpdateHistoryItem = new HistoryStatement(__db, 0);
        this.__preparedStmtOfDeleteHistoryItem = new HistoryStatement(__db, 1);
        this.__preparedStmtOfClearAllHistory = new HistoryStatement(__db, 2);
        this.__preparedStmtOfClearOldHistory = new HistoryStatement(__db, 3);
    }

    /**
     * Runs the shared clear-all statement, which takes no arguments; the outer finally returns the
     * statement for reuse even when the transaction throws.
     */
    @Override
    public void clearAllHistory() {
        final RoomDatabase _db = (RoomDatabase) __db;
        // Room throws here if a suspending (coroutine) transaction is active, so this blocking
        // call cannot run inside one.
        _db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement _shared = (SharedSQLiteStatement) __preparedStmtOfClearAllHistory;
        final SupportSQLiteStatement _stmt = _shared.acquire();
        try {
            _db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                // Marked successful only after the statement runs, so an exception skips this line
                // and endTransaction rolls the change back.
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Binds the cutoff to parameter 1 before the transaction starts; which rows it removes
     * relative to the cutoff is set by the statement's SQL.
     */
    @Override
    public void clearOldHistory(final long timestamp) {
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement _shared = (SharedSQLiteStatement) __preparedStmtOfClearOldHistory;
        final SupportSQLiteStatement _stmt = _shared.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timestamp);
        try {
            _db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * Binds the id as a string to the shared delete statement's only parameter and runs it in a
     * transaction, releasing the statement in the outer finally.
     */
    @Override
    public void deleteHistoryItem(final String id) {
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement _shared = (SharedSQLiteStatement) __preparedStmtOfDeleteHistoryItem;
        final SupportSQLiteStatement _stmt = _shared.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
            _db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }

    /**
     * The SQL is built on each call because the number of placeholders depends on the list size;
     * for ids [a, b, c] it compiles DELETE FROM history_table WHERE id IN (?,?,?) and binds a, b
     * and c to parameters 1, 2 and 3.
     */
    @Override
    public void deleteHistoryItems(final List<String> ids) {
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM history_table WHERE id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = _db.compileStatement(_sql);
        int _argIndex = 1;
        // Parameter indexes start at 1 and follow the list's iteration order, matching the
        // placeholders one to one.
        for (String _item : ids) {
            _stmt.bindString(_argIndex, _item);
            _argIndex ++;
        }
        _db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
    }

    /**
     * Returns every row, newest first by lastVisit, or an empty list when the table is empty.
     */
    @Override
    public List<HistoryEntity> getAllHistory() {
        final String _sql = "SELECT * FROM history_table ORDER BY lastVisit DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        // The false argument tells DBUtil not to copy the cursor, so it is read directly and
        // closed in finally.
        final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            // Columns are looked up by name once, before the loop; getColumnIndexOrThrow throws if
            // one is missing rather than reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfVisitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visitCount");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "lastVisit");
            final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
            // Sized from the row count so the list does not grow during the loop.
            final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HistoryEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpVisitCount;
                _tmpVisitCount = _cursor.getInt(_cursorIndexOfVisitCount);
                final long _tmpLastVisit;
                _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
                final String _tmpDomain;
                _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
                // Constructor arguments must stay in this order: id, title, url, timestamp,
                // visitCount, lastVisit, domain.
                _item = new HistoryEntity(_tmpId,_tmpTitle,_tmpUrl,_tmpTimestamp,_tmpVisitCount,_tmpLastVisit,_tmpDomain);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, so the RoomSQLiteQuery is
            // returned for reuse only after nothing reads from it.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches the url exactly; with LIMIT 1, if several rows share a url only the first one SQLite
     * returns is mapped, and null comes back when none match.
     */
    @Override
    public HistoryEntity getHistoryItemByUrl(final String url) {
        final String _sql = "SELECT * FROM history_table WHERE url = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, url);
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfVisitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visitCount");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "lastVisit");
            final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
            final HistoryEntity _result;
            // moveToFirst is false on an empty result, which selects the null branch.
            if (_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpVisitCount;
                _tmpVisitCount = _cursor.getInt(_cursorIndexOfVisitCount);
                final long _tmpLastVisit;
                _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
                final String _tmpDomain;
                _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
                _result = new HistoryEntity(_tmpId,_tmpTitle,_tmpUrl,_tmpTimestamp,_tmpVisitCount,_tmpLastVisit,_tmpDomain);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts through the shared insertion adapter inside a transaction; how a duplicate row is
     * handled is decided by that adapter's SQL.
     */
    @Override
    public void insertHistoryItem(final HistoryEntity historyItem) {
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        _db.beginTransaction();
        try {
            ((EntityInsertionAdapter) __insertionAdapterOfHistoryEntity).insert(historyItem);
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
    }

    /**
     * The query string is bound to both LIKE placeholders unchanged, so callers supply their own
     * wildcards: "news" matches only a title or url equal to news (ASCII case ignored by SQLite's
     * default LIKE), while "%news%" matches any title or url containing it.
     */
    @Override
    public List<HistoryEntity> searchHistory(final String query) {
        final String _sql = "SELECT * FROM history_table WHERE title LIKE ? OR url LIKE ? ORDER BY lastVisit DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindString(_argIndex, query);
        _argIndex = 2;
        _statement.bindString(_argIndex, query);
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfVisitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visitCount");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "lastVisit");
            final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
            final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HistoryEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final int _tmpVisitCount;
                _tmpVisitCount = _cursor.getInt(_cursorIndexOfVisitCount);
                final long _tmpLastVisit;
                _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
                final String _tmpDomain;
                _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
                _item = new HistoryEntity(_tmpId,_tmpTitle,_tmpUrl,_tmpTimestamp,_tmpVisitCount,_tmpLastVisit,_tmpDomain);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds time to parameter 1 and url to parameter 2, so the shared update statement's
     * placeholders must appear in that order.
     */
    @Override
    public void updateHistoryItem(final String url, final long time) {
        final RoomDatabase _db = (RoomDatabase) __db;
        _db.assertNotSuspendingTransaction();
        final SharedSQLiteStatement _shared = (SharedSQLiteStatement) __preparedStmtOfUpdateHistoryItem;
        final SupportSQLiteStatement _stmt = _shared.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        _argIndex = 2;
        _stmt.bindString(_argIndex, url);
        try {
            _db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _shared.release(_stmt);
        }
    }
}
