/*
 * Room's implementation of NewsDao, written in the shape the annotation processor generates (Room
 * finds it through NewsRoomDatabase_Impl). Every call is blocking and refuses to run inside a
 * suspending transaction. Inserts go through the shared news_items insertion adapter
 * (RoomInsertAdapter, entity type 3), the single update binds every column and matches on link,
 * and each read maps the news_items columns onto NewsEntity in table order.
 */
package com.app.chromux.news.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.RoomInsertAdapter;

/**
 * Every write runs in its own transaction that commits only when the statement returns normally.
 * Every read takes a pooled RoomSQLiteQuery and gives it back, with its cursor, in a finally
 * block, so an exception while mapping a row still returns the query to the pool.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NewsDao_Impl implements NewsDao {
  // This is the database that every statement, cursor and transaction here goes through; the
  // constructor also hands it to each adapter and shared statement.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NewsEntity> __insertionAdapterOfNewsEntity;

  // Only updateNews uses this adapter, and it is compiled once and then reused.
  private final EntityDeletionOrUpdateAdapter<NewsEntity> __updateAdapterOfNewsEntity;

  // A SharedSQLiteStatement compiles its SQL once and hands the same statement back on later
  // calls, so each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldNews;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNews;

  public NewsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Any entity type other than 0, 1 and 2 selects the news_items columns of the shared adapter.
    this.__insertionAdapterOfNewsEntity = new RoomInsertAdapter(this, __db, 3);
    // UPDATE OR ABORT makes a constraint violation abort this statement instead of replacing rows.
    this.__updateAdapterOfNewsEntity = new EntityDeletionOrUpdateAdapter<NewsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `news_items` SET `link` = ?,`title` = ?,`description` = ?,`imageUrl` = ?,`publishDate` = ?,`category` = ?,`language` = ?,`cachedTime` = ?,`isRead` = ?,`isBookmarked` = ?,`sourceName` = ?,`videoId` = ?,`trendingLevel` = ?,`altSources` = ? WHERE `link` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NewsEntity entity) {
        // Positions 1 and 15 both receive the link, so SET rewrites the key to its own value and
        // WHERE finds the row by it. An update can therefore never move a row to a different link.
        statement.bindString(1, entity.getLink());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getDescription());
        statement.bindString(4, entity.getImageUrl());
        statement.bindLong(5, entity.getPublishDate());
        statement.bindString(6, entity.getCategory());
        statement.bindString(7, entity.getLanguage());
        statement.bindLong(8, entity.getCachedTime());
        // Booleans are stored as 1 or 0. This matches the `!= 0` decode in the row converter and
        // the isRead = 0 and isBookmarked = 1 filters in the queries.
        final int _tmp = entity.isRead() ? 1 : 0;
        statement.bindLong(9, _tmp);
        final int _tmp_1 = entity.isBookmarked() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        statement.bindString(11, entity.getSourceName());
        // bindString does not accept null, so a missing videoId is bound as SQL NULL; videoId is
        // the one column the schema leaves nullable.
        if (entity.getVideoId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getVideoId());
        }
        statement.bindLong(13, entity.getTrendingLevel());
        statement.bindString(14, entity.getAltSources());
        statement.bindString(15, entity.getLink());
      }
    };
    this.__preparedStmtOfDeleteOldNews = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The comparison is strict: with timestamp 1000, a row cached at 999 is deleted and one
        // cached at 1000 is kept.
        final String _query = "DELETE FROM news_items WHERE cachedTime < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllNews = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM news_items";
        return _query;
      }
    };
  }

  // The whole list is written in one transaction, so if any row throws, none of the batch is kept.
  // An empty list commits without changing anything.
  @Override
  public void insertNews(final List<NewsEntity> news) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsEntity.insert(news);
      // This is reached only if the insert returned. endTransaction in the finally block then
      // commits, and otherwise rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNews(final NewsEntity news) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows it changed, and that count is dropped here. An entity
      // whose link is not in the table changes nothing and reports nothing.
      __updateAdapterOfNewsEntity.handle(news);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteOldNews(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding, and position 1 is rebound on every call. A reused
    // statement therefore never carries an older timestamp.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldNews.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    try {
      __db.beginTransaction();
      try {
        // This is the number of rows removed; for example, three rows older than timestamp give 3.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release sits in the outer finally so the statement is returned even when beginning or
      // ending the transaction throws.
      __preparedStmtOfDeleteOldNews.release(_stmt);
    }
  }

  @Override
  public int deleteAllNews() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNews.acquire();
    try {
      __db.beginTransaction();
      try {
        // This gives 0 on an empty table. Unlike clearAllTables, it runs no checkpoint or VACUUM
        // afterwards.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllNews.release(_stmt);
    }
  }

  @Override
  public List<NewsEntity> getLatestNews(final int limit) {
    // Only unread rows are returned, newest publishDate first, and at most limit of them. A limit
    // of 0 gives an empty list, and SQLite reads a negative LIMIT as no bound.
    final String _sql = "SELECT * FROM news_items WHERE isRead = 0 ORDER BY publishDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // false asks for no in-memory copy of the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized to the cursor's row count, so it never has to grow while rows are added.
      final List<NewsEntity> _result = new ArrayList<NewsEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_NewsEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to the pool only after the cursor is closed, because the cursor was
      // built from it.
      _statement.release();
    }
  }

  @Override
  public List<NewsEntity> getAllNews() {
    // Read and bookmarked rows are included here, unlike getLatestNews.
    final String _sql = "SELECT * FROM news_items ORDER BY publishDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<NewsEntity> _result = new ArrayList<NewsEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_NewsEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsEntity> getNewsByCategory(final String category) {
    // The stored category text must match exactly; SQLite's default text comparison is
    // case-sensitive.
    final String _sql = "SELECT * FROM news_items WHERE category = ? ORDER BY publishDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<NewsEntity> _result = new ArrayList<NewsEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_NewsEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NewsEntity getNewsByLink(final String link) {
    // link is the primary key, so at most one row can match, and LIMIT 1 stops the scan early.
    final String _sql = "SELECT * FROM news_items WHERE link = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, link);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final NewsEntity _result;
      // When no row has this link, the method returns null, so callers must handle that case.
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_NewsEntity(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsEntity> getBookmarkedNews() {
    final String _sql = "SELECT * FROM news_items WHERE isBookmarked = 1 ORDER BY publishDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<NewsEntity> _result = new ArrayList<NewsEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_NewsEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getReadArticleLinks() {
    // Only the link column is selected, so it sits at index 0. No ORDER BY is given, so the order
    // is whatever SQLite returns.
    final String _sql = "SELECT link FROM news_items WHERE isRead = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // link is NOT NULL in the schema, so this never yields null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NewsEntity> getNewsByLinks(final List<String> links) {
    // The IN list gets one placeholder per link. For example, three links give "IN (?,?,?)" and an
    // argument count of 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM news_items WHERE link IN (");
    final int _inputSize = links.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : links) {
      // Links are bound in list order, from position 1 up to the list size.
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<NewsEntity> _result = new ArrayList<NewsEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Rows come back in SQLite's order, not the order of links, and a link that appears twice
        // still yields its row once.
        _result.add(__entityCursorConverter_NewsEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getNewsCount() {
    // COUNT(*) always produces exactly one row, so the 0 fallback is never reached on a working
    // database.
    final String _sql = "SELECT COUNT(*) FROM news_items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every NewsEntity field is a string, a number or a
  // boolean. NewsRoomDatabase_Impl.getRequiredTypeConverters reports this empty list for NewsDao.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the current row of a SELECT * on news_items; videoId is the only nullable column.
  private NewsEntity __entityCursorConverter_NewsEntity(@NonNull final Cursor cursor) {
    // Columns are looked up by name, so the mapping does not depend on the column order SELECT *
    // returns. A missing column throws. The lookups are repeated for every row, because this
    // method is called once per row.
    final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(cursor, "link");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
    final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
    final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(cursor, "publishDate");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(cursor, "language");
    final int _cursorIndexOfCachedTime = CursorUtil.getColumnIndexOrThrow(cursor, "cachedTime");
    final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(cursor, "isRead");
    final int _cursorIndexOfIsBookmarked = CursorUtil.getColumnIndexOrThrow(cursor, "isBookmarked");
    final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(cursor, "sourceName");
    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(cursor, "videoId");
    final int _cursorIndexOfTrendingLevel = CursorUtil.getColumnIndexOrThrow(cursor, "trendingLevel");
    final int _cursorIndexOfAltSources = CursorUtil.getColumnIndexOrThrow(cursor, "altSources");
    final String _tmpLink;
    _tmpLink = cursor.getString(_cursorIndexOfLink);
    final String _tmpTitle;
    _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    final String _tmpDescription;
    _tmpDescription = cursor.getString(_cursorIndexOfDescription);
    final String _tmpImageUrl;
    _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
    final long _tmpPublishDate;
    _tmpPublishDate = cursor.getLong(_cursorIndexOfPublishDate);
    final String _tmpCategory;
    _tmpCategory = cursor.getString(_cursorIndexOfCategory);
    final String _tmpLanguage;
    _tmpLanguage = cursor.getString(_cursorIndexOfLanguage);
    final long _tmpCachedTime;
    _tmpCachedTime = cursor.getLong(_cursorIndexOfCachedTime);
    final boolean _tmpIsRead;
    final int _tmp_isRead;
    _tmp_isRead = cursor.getInt(_cursorIndexOfIsRead);
    // Any nonzero stored value reads as true, not only 1.
    _tmpIsRead = _tmp_isRead != 0;
    final boolean _tmpIsBookmarked;
    final int _tmp_isBookmarked;
    _tmp_isBookmarked = cursor.getInt(_cursorIndexOfIsBookmarked);
    _tmpIsBookmarked = _tmp_isBookmarked != 0;
    final String _tmpSourceName;
    _tmpSourceName = cursor.getString(_cursorIndexOfSourceName);
    final String _tmpVideoId;
    // videoId is the only column checked for SQL NULL before it is read.
    if (cursor.isNull(_cursorIndexOfVideoId)) {
      _tmpVideoId = null;
    } else {
      _tmpVideoId = cursor.getString(_cursorIndexOfVideoId);
    }
    final int _tmpTrendingLevel;
    _tmpTrendingLevel = cursor.getInt(_cursorIndexOfTrendingLevel);
    final String _tmpAltSources;
    _tmpAltSources = cursor.getString(_cursorIndexOfAltSources);
    // The argument order must match NewsEntity's constructor, and it follows the table's column
    // order.
    return new NewsEntity(_tmpLink, _tmpTitle, _tmpDescription, _tmpImageUrl, _tmpPublishDate, _tmpCategory, _tmpLanguage, _tmpCachedTime, _tmpIsRead, _tmpIsBookmarked, _tmpSourceName, _tmpVideoId, _tmpTrendingLevel, _tmpAltSources);
  }
}
