/*
 * Room's implementation of BookDao, written in the shape the annotation processor generates (Room
 * finds it by the name BookDatabase_Impl gives it). Every DAO call is a suspend function, so each
 * method hands a Callable to CoroutinesRoom.execute: writes run in a transaction, reads run a
 * RoomSQLiteQuery and map the cursor columns of recent_books, reading_progress and
 * cached_books_response onto their entities. The column names and order match the tables that
 * BookDatabase_Impl creates.
 */
package com.app.chromux.books.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each public method wraps its SQL in a Callable and returns whatever CoroutinesRoom.execute
 * returns for the given Continuation. Writes pass true so Room runs them on its transaction
 * executor, and reads pass false plus a CancellationSignal.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDao_Impl implements BookDao {
  // The database every adapter, shared statement and query below is built on; all transactions
  // begin and end on it.
  private final RoomDatabase __db;

  // Writes a whole recent_books row with INSERT OR REPLACE, so saving a book whose book_id already
  // exists overwrites every column of that row, including is_downloaded and local_file_path.
  private final EntityInsertionAdapter<RecentBookEntity> __insertionAdapterOfRecentBookEntity;

  private final EntityInsertionAdapter<ReadingProgressEntity> __insertionAdapterOfReadingProgressEntity;

  private final EntityInsertionAdapter<CachedBooksResponse> __insertionAdapterOfCachedBooksResponse;

  // The three SharedSQLiteStatement fields each hold one reusable compiled statement; callers must
  // acquire it, bind, execute and then release it so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecentBook;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProgress;

  public BookDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecentBookEntity = new EntityInsertionAdapter<RecentBookEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `recent_books` (`book_id`,`title`,`author`,`cover`,`read_url`,`language`,`last_opened_at`,`is_downloaded`,`local_file_path`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RecentBookEntity entity) {
        // Placeholders are bound by position, so indices 1 to 9 must follow the column list in
        // createQuery exactly; reordering either side silently stores values in the wrong columns.
        statement.bindLong(1, entity.getBookId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getAuthor());
        statement.bindString(4, entity.getCover());
        statement.bindString(5, entity.getReadUrl());
        statement.bindString(6, entity.getLanguage());
        statement.bindLong(7, entity.getLastOpenedAt());
        // The boolean is stored as 1 or 0; getDownloadedBooks filters on is_downloaded = 1 and the
        // cursor converter reads any nonzero value as true, so both depend on this encoding.
        final int _tmp = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(8, _tmp);
        // local_file_path is the one nullable column, so a null path is bound as SQL NULL rather
        // than passed to bindString.
        if (entity.getLocalFilePath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLocalFilePath());
        }
      }
    };
    this.__insertionAdapterOfReadingProgressEntity = new EntityInsertionAdapter<ReadingProgressEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `reading_progress` (`book_id`,`scroll_position`,`last_read_at`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ReadingProgressEntity entity) {
        statement.bindLong(1, entity.getBookId());
        // The Float scroll position is widened to a double for binding and narrowed back with
        // getFloat when read, so it round-trips at float precision.
        statement.bindDouble(2, entity.getScrollPosition());
        statement.bindLong(3, entity.getLastReadAt());
      }
    };
    this.__insertionAdapterOfCachedBooksResponse = new EntityInsertionAdapter<CachedBooksResponse>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `cached_books_response` (`id`,`response_json`,`last_updated_at`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CachedBooksResponse entity) {
        // With the entity's default id of 1, every cached response lands on the same primary key
        // and REPLACE keeps a single row.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getResponseJson());
        statement.bindLong(3, entity.getLastUpdatedAt());
      }
    };
    this.__preparedStmtOfDeleteRecentBook = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes at most one row, because book_id is the primary key; an unknown id deletes
        // nothing and raises no error.
        final String _query = "DELETE FROM recent_books WHERE book_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The three placeholders are bound in this order by updateDownloadStatus: flag at 1, path
        // at 2, book_id at 3. A book with no recent_books row is left absent, since UPDATE never
        // inserts.
        final String _query = "UPDATE recent_books SET is_downloaded = ?, local_file_path = ? WHERE book_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM reading_progress WHERE book_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsertRecentBook(final RecentBookEntity book,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The insert runs inside an explicit transaction; if it throws, setTransactionSuccessful
        // is skipped and endTransaction in the finally block rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRecentBookEntity.insert(book);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertProgress(final ReadingProgressEntity progress,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReadingProgressEntity.insert(progress);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertCachedBooks(final CachedBooksResponse cachedResponse,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCachedBooksResponse.insert(cachedResponse);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteRecentBook(final long bookId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens; the outer finally
        // returns it to the shared slot even when the delete or the transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecentBook.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        try {
          __db.beginTransaction();
          try {
            // The count of affected rows returned here is discarded, so callers cannot tell
            // whether a row existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteRecentBook.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateDownloadStatus(final long bookId, final boolean isDownloaded,
      final String localPath, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatus.acquire();
        int _argIndex = 1;
        // Binds the download flag as 1 or 0 to match the encoding used by the insertion adapter
        // and the read filters.
        final int _tmp = isDownloaded ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        // A null localPath clears local_file_path to SQL NULL, which the converter maps back to a
        // null path.
        if (localPath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, localPath);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, bookId);
        try {
          __db.beginTransaction();
          try {
            // The flag and the path change in one UPDATE, so a reader never sees one of them
            // updated without the other.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateDownloadStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteProgress(final long bookId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Removes only the reading_progress row; the recent_books entry for the same book_id is
        // left unchanged.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProgress.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getRecentBooks(final int limit,
      final Continuation<? super List<RecentBookEntity>> $completion) {
    // Rows come newest first by last_opened_at and are cut to limit. For example, with 8 stored
    // books and limit 5, the 5 most recently opened are returned; limit 0 yields an empty list. In
    // SQLite, a negative LIMIT returns every row.
    final String _sql = "SELECT * FROM recent_books ORDER BY last_opened_at DESC LIMIT ?";
    // The query is taken from Room's pool with one argument slot; it must be released after use,
    // which the finally block inside call does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    // The signal lets Room cancel the running SQLite query when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecentBookEntity>>() {
      @Override
      @NonNull
      public List<RecentBookEntity> call() throws Exception {
        // A null signal is passed here because cancellation is already wired through the execute
        // call above.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is presized to the row count, and an empty table yields an empty list rather
          // than null.
          final List<RecentBookEntity> _result = new ArrayList<RecentBookEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_RecentBookEntity(_cursor));
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, and both happen even if
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getDownloadedBooks(final Continuation<? super List<RecentBookEntity>> $completion) {
    // Matches only rows whose flag was stored as 1 by the adapter or by updateDownloadStatus,
    // newest first with no limit.
    final String _sql = "SELECT * FROM recent_books WHERE is_downloaded = 1 ORDER BY last_opened_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecentBookEntity>>() {
      @Override
      @NonNull
      public List<RecentBookEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RecentBookEntity> _result = new ArrayList<RecentBookEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_RecentBookEntity(_cursor));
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
  public Object getRecentBook(final long bookId,
      final Continuation<? super RecentBookEntity> $completion) {
    // book_id is the primary key, so this matches at most one row.
    final String _sql = "SELECT * FROM recent_books WHERE book_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecentBookEntity>() {
      @Override
      @Nullable
      public RecentBookEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RecentBookEntity _result;
          // moveToFirst is false when no row matches, and the method then returns null rather than
          // throwing.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_RecentBookEntity(_cursor);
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
  public Object getProgress(final long bookId,
      final Continuation<? super ReadingProgressEntity> $completion) {
    // One row at most per book, since reading_progress is keyed on book_id; a book never saved
    // returns null.
    final String _sql = "SELECT * FROM reading_progress WHERE book_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ReadingProgressEntity>() {
      @Override
      @Nullable
      public ReadingProgressEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ReadingProgressEntity _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_ReadingProgressEntity(_cursor);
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
  public Object getAllProgress(final Continuation<? super List<ReadingProgressEntity>> $completion) {
    // No ordering is requested, so the order of the returned progress rows is whatever SQLite
    // yields.
    final String _sql = "SELECT * FROM reading_progress";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReadingProgressEntity>>() {
      @Override
      @NonNull
      public List<ReadingProgressEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ReadingProgressEntity> _result = new ArrayList<ReadingProgressEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_ReadingProgressEntity(_cursor));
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
  public Object getCachedBooks(final Continuation<? super CachedBooksResponse> $completion) {
    // LIMIT 1 takes whichever row comes first; with the fixed id there is normally only one.
    final String _sql = "SELECT * FROM cached_books_response LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CachedBooksResponse>() {
      @Override
      @Nullable
      public CachedBooksResponse call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Unlike the entity converters, this read uses the throwing lookup, so a result missing
          // any of the three columns raises an exception instead of falling back to a default.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfResponseJson = CursorUtil.getColumnIndexOrThrow(_cursor, "response_json");
          final int _cursorIndexOfLastUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_at");
          final CachedBooksResponse _result;
          // An empty cache table yields null, which the caller must handle as no cached response.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpResponseJson;
            _tmpResponseJson = _cursor.getString(_cursorIndexOfResponseJson);
            final long _tmpLastUpdatedAt;
            _tmpLastUpdatedAt = _cursor.getLong(_cursorIndexOfLastUpdatedAt);
            _result = new CachedBooksResponse(_tmpId, _tmpResponseJson, _tmpLastUpdatedAt);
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

  // No TypeConverters are needed; booleans are converted inline as 1 or 0 and the other fields are
  // plain SQLite types.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the current cursor row of a SELECT * on recent_books; local_file_path is the only
  // nullable column.
  private RecentBookEntity __entityCursorConverter_RecentBookEntity(@NonNull final Cursor cursor) {
    final RecentBookEntity _entity;
    // Column indices are resolved by name on every call, so the mapping works for any column order
    // a SELECT * returns; a column that is absent resolves to -1.
    final int _cursorIndexOfBookId = CursorUtil.getColumnIndex(cursor, "book_id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "title");
    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndex(cursor, "author");
    final int _cursorIndexOfCover = CursorUtil.getColumnIndex(cursor, "cover");
    final int _cursorIndexOfReadUrl = CursorUtil.getColumnIndex(cursor, "read_url");
    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndex(cursor, "language");
    final int _cursorIndexOfLastOpenedAt = CursorUtil.getColumnIndex(cursor, "last_opened_at");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(cursor, "is_downloaded");
    final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndex(cursor, "local_file_path");
    final long _tmpBookId;
    // A missing column falls back to a type default: 0 for longs, null for strings, false for the
    // flag. Null strings then reach the constructor's non-null Kotlin parameters.
    if (_cursorIndexOfBookId == -1) {
      _tmpBookId = 0;
    } else {
      _tmpBookId = cursor.getLong(_cursorIndexOfBookId);
    }
    final String _tmpTitle;
    if (_cursorIndexOfTitle == -1) {
      _tmpTitle = null;
    } else {
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    }
    final String _tmpAuthor;
    if (_cursorIndexOfAuthor == -1) {
      _tmpAuthor = null;
    } else {
      _tmpAuthor = cursor.getString(_cursorIndexOfAuthor);
    }
    final String _tmpCover;
    if (_cursorIndexOfCover == -1) {
      _tmpCover = null;
    } else {
      _tmpCover = cursor.getString(_cursorIndexOfCover);
    }
    final String _tmpReadUrl;
    if (_cursorIndexOfReadUrl == -1) {
      _tmpReadUrl = null;
    } else {
      _tmpReadUrl = cursor.getString(_cursorIndexOfReadUrl);
    }
    final String _tmpLanguage;
    if (_cursorIndexOfLanguage == -1) {
      _tmpLanguage = null;
    } else {
      _tmpLanguage = cursor.getString(_cursorIndexOfLanguage);
    }
    final long _tmpLastOpenedAt;
    if (_cursorIndexOfLastOpenedAt == -1) {
      _tmpLastOpenedAt = 0;
    } else {
      _tmpLastOpenedAt = cursor.getLong(_cursorIndexOfLastOpenedAt);
    }
    final boolean _tmpIsDownloaded;
    if (_cursorIndexOfIsDownloaded == -1) {
      _tmpIsDownloaded = false;
    } else {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsDownloaded);
      // Any nonzero stored value counts as downloaded; for example 2 maps to true, and only 0 maps
      // to false.
      _tmpIsDownloaded = _tmp != 0;
    }
    final String _tmpLocalFilePath;
    if (_cursorIndexOfLocalFilePath == -1) {
      _tmpLocalFilePath = null;
    } else {
      // The column exists but may hold NULL for books never saved offline, so isNull is checked
      // before reading the string.
      if (cursor.isNull(_cursorIndexOfLocalFilePath)) {
        _tmpLocalFilePath = null;
      } else {
        _tmpLocalFilePath = cursor.getString(_cursorIndexOfLocalFilePath);
      }
    }
    // Constructor arguments follow the entity's declared parameter order, which matches
    // recent_books' column order.
    _entity = new RecentBookEntity(_tmpBookId, _tmpTitle, _tmpAuthor, _tmpCover, _tmpReadUrl, _tmpLanguage, _tmpLastOpenedAt, _tmpIsDownloaded, _tmpLocalFilePath);
    return _entity;
  }

  // Maps the current cursor row of a SELECT * on reading_progress, using the same fallback of 0 or
  // 0f for any column the cursor lacks.
  private ReadingProgressEntity __entityCursorConverter_ReadingProgressEntity(
      @NonNull final Cursor cursor) {
    final ReadingProgressEntity _entity;
    final int _cursorIndexOfBookId = CursorUtil.getColumnIndex(cursor, "book_id");
    final int _cursorIndexOfScrollPosition = CursorUtil.getColumnIndex(cursor, "scroll_position");
    final int _cursorIndexOfLastReadAt = CursorUtil.getColumnIndex(cursor, "last_read_at");
    final long _tmpBookId;
    if (_cursorIndexOfBookId == -1) {
      _tmpBookId = 0;
    } else {
      _tmpBookId = cursor.getLong(_cursorIndexOfBookId);
    }
    final float _tmpScrollPosition;
    if (_cursorIndexOfScrollPosition == -1) {
      _tmpScrollPosition = 0f;
    } else {
      // Read with getFloat to match the entity's Float field, even though the adapter bound the
      // value with bindDouble.
      _tmpScrollPosition = cursor.getFloat(_cursorIndexOfScrollPosition);
    }
    final long _tmpLastReadAt;
    if (_cursorIndexOfLastReadAt == -1) {
      _tmpLastReadAt = 0;
    } else {
      _tmpLastReadAt = cursor.getLong(_cursorIndexOfLastReadAt);
    }
    _entity = new ReadingProgressEntity(_tmpBookId, _tmpScrollPosition, _tmpLastReadAt);
    return _entity;
  }
}
