/*
 * Room's implementation of DownloadDao, written by hand in the form Room's annotation processor
 * generates for suspend DAO methods: each call runs through CoroutinesRoom.execute, writes inside a
 * transaction, reads with a cancellation signal. upsert uses the downloads insert adapter of
 * unnamed.RoomInsertAdapter (kind 0, INSERT OR REPLACE).
 */
package com.app.chromux.download;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.lang.Exception;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import unnamed.RoomInsertAdapter;

/**
 * Each DownloadDao suspend method wraps its SQL in a Callable and hands it to
 * CoroutinesRoom.execute, which runs it away from the caller's thread and resumes $completion with
 * the result. The boolean argument is true for the two writes, upsert and delete, and false for
 * the two reads. Every row the reads return is built by __entityOfCursor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadDao_Impl implements DownloadDao {
  private final RoomDatabase __db;

  // Created once in the constructor against the same database and reused by every upsert call.
  private final EntityInsertionAdapter<DownloadEntity> __insertionAdapterOfDownloadEntity;

  public DownloadDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadEntity = new RoomInsertAdapter(this, __db, 0);
  }

  @Override
  public Object upsert(final DownloadEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful must run before endTransaction, or endTransaction rolls the
        // insert back. If insert throws, the success mark is skipped, the row is undone and the
        // exception reaches the awaiting coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDownloadEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<DownloadEntity>> $completion) {
    final String _sql = "SELECT * FROM downloads";
    // Takes a pooled query object with no bind arguments. It has to be released exactly once,
    // after its cursor is closed, and the finally block below does both in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal goes to CoroutinesRoom.execute, which cancels it if the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DownloadEntity>>() {
      @Override
      @NonNull
      public List<DownloadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the row count, so an empty table gives an empty list rather
          // than null.
          final List<DownloadEntity> _result = new ArrayList<DownloadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityOfCursor(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final String id, final Continuation<? super DownloadEntity> $completion) {
    final String _sql = "SELECT * FROM downloads WHERE id = ?";
    // One bind slot for the single ? placeholder. Bind indices start at 1, so id goes to index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DownloadEntity>() {
      @Override
      public DownloadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final DownloadEntity _result;
          // id is the primary key, so at most one row can match. When none does, the coroutine
          // resumes with null instead of throwing.
          if (_cursor.moveToFirst()) {
            _result = __entityOfCursor(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final List<String> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The IN list is built at call time because its length depends on ids. For ids ["a", "b",
        // "c"] the SQL becomes DELETE FROM downloads WHERE id IN (?,?,?), and the loop below binds
        // "a", "b" and "c" to indices 1, 2 and 3. An empty list leaves the parentheses empty,
        // which SQLite accepts as matching no rows.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM downloads WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // The placeholder count and the bind count both come from ids, so they agree only while
        // the list is not changed during this call.
        for (String _item : ids) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        // The statement is compiled and bound before the transaction opens, and only
        // executeUpdateDelete runs inside it. A throw there skips setTransactionSuccessful, so no
        // row is removed.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Reads the current cursor row; the nullable columns are read with an isNull check and
  // supports_resume is stored as 1 or 0.
  private DownloadEntity __entityOfCursor(final Cursor _cursor) {
    // Positions are looked up by column name rather than assumed from SELECT *, so reordering the
    // table's columns does not move values between properties. A name missing from the cursor
    // makes CursorUtil throw.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
    final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
    final int _cursorIndexOfDestinationPath = CursorUtil.getColumnIndexOrThrow(_cursor, "destination_path");
    final int _cursorIndexOfTempPath = CursorUtil.getColumnIndexOrThrow(_cursor, "temp_path");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfDownloadedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_bytes");
    final int _cursorIndexOfTotalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "total_bytes");
    final int _cursorIndexOfSupportsResume = CursorUtil.getColumnIndexOrThrow(_cursor, "supports_resume");
    final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
    final int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "cookies");
    final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_agent");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
    final String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
    final String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
    // destination_path, temp_path, cookies and user_agent are the four columns created without NOT
    // NULL. The rest are read without a null check.
    final String _tmpDestinationPath;
    if (_cursor.isNull(_cursorIndexOfDestinationPath)) {
      _tmpDestinationPath = null;
    } else {
      _tmpDestinationPath = _cursor.getString(_cursorIndexOfDestinationPath);
    }
    final String _tmpTempPath;
    if (_cursor.isNull(_cursorIndexOfTempPath)) {
      _tmpTempPath = null;
    } else {
      _tmpTempPath = _cursor.getString(_cursorIndexOfTempPath);
    }
    final String _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
    final long _tmpDownloadedBytes = _cursor.getLong(_cursorIndexOfDownloadedBytes);
    final long _tmpTotalBytes = _cursor.getLong(_cursorIndexOfTotalBytes);
    // Any non-zero value reads as true: both 1 and 5 give true, and only 0 gives false.
    final boolean _tmpSupportsResume = _cursor.getInt(_cursorIndexOfSupportsResume) != 0;
    final long _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
    final String _tmpCookies;
    if (_cursor.isNull(_cursorIndexOfCookies)) {
      _tmpCookies = null;
    } else {
      _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
    }
    final String _tmpUserAgent;
    if (_cursor.isNull(_cursorIndexOfUserAgent)) {
      _tmpUserAgent = null;
    } else {
      _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
    }
    // Arguments follow DownloadEntity's constructor order. Swapping two values of the same type
    // here, such as url and fileName, would still compile but put the data in the wrong
    // properties.
    return new DownloadEntity(_tmpId, _tmpUrl, _tmpFileName, _tmpMimeType, _tmpDestinationPath, _tmpTempPath, _tmpStatus, _tmpDownloadedBytes, _tmpTotalBytes, _tmpSupportsResume, _tmpLastUpdated, _tmpCookies, _tmpUserAgent);
  }

  // An empty list tells Room that this DAO needs no @TypeConverters class.
  // DownloadDatabase_Impl.getRequiredTypeConverters reports this list under DownloadDao.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
