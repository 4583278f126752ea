/*
 * Serves one of several roles depending on which constructor built it, all sharing six untyped
 * fields: with a HistoryDatabase it runs Room reads and writes on history_table, with no arguments
 * the fields hold drawable-ID tables, and the MotionLayout and popup constructors fill them with
 * transition or menu objects. Each write method casts __db to RoomDatabase, acquires a shared
 * statement, binds arguments by 1-based index, runs it inside a transaction and releases the
 * statement last. Each read maps cursor rows to HistoryEntity objects and closes the cursor before
 * releasing the query. getTintList casts fields to int[] for its table lookups, so those lookups
 * only work on an instance from the no-argument constructor.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.chromux.R;
import com.app.chromux.history.data.HistoryDao;
import com.app.chromux.history.data.HistoryDatabase;
import com.app.chromux.history.data.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * History DAO implementation. The same fields also back a drawable tint table, a view transition
 * controller and a popup menu, depending on which constructor created the instance.
 */
public final class HistoryDaoImpl implements HistoryDao {

    /**
     * Holds the RoomDatabase for the DAO constructor, an int[] of drawable IDs for the no-argument
     * constructor, and the MotionLayout or the activity for the other two; typing it Object lets
     * every constructor fill it.
     */
    public final Object __db;

    /**
     * Insertion adapter for the DAO; a table that getTintList maps to colorControlNormal; an empty
     * ArrayList in the MotionLayout form; the PopupMenuBuilder in the popup form.
     */
    public final Object __insertionAdapterOfHistoryEntity;

    /**
     * Shared update statement for the DAO, a drawable table in the no-argument form, and the
     * anchor view in the popup form; the MotionLayout form leaves it null.
     */
    public Object __preparedStmtOfUpdateHistoryItem;

    /**
     * Shared delete statement for the DAO, a drawable table, a fixed string in the MotionLayout
     * form, or the PopupHelper in the popup form.
     */
    public final Object __preparedStmtOfDeleteHistoryItem;

    /**
     * Shared clear-all statement for the DAO, or the table getTintList maps to abc_tint_default;
     * left null by the MotionLayout and popup constructors.
     */
    public Object __preparedStmtOfClearAllHistory;

    /**
     * Shared clear-old statement for the DAO, or the table getTintList maps to
     * abc_tint_btn_checkable; an empty ArrayList in the MotionLayout form and null in the popup
     * form.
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
        this.__insertionAdapterOfHistoryEntity = new HistoryInsertAdapter(this, __db, 1);
        this.__preparedStmtOfUpdateHistoryItem = new HistoryStatement(__db, 0);
        this.__preparedStmtOfDeleteHistoryItem = new HistoryStatement(__db, 1);
        this.__preparedStmtOfClearAllHistory = new HistoryStatement(__db, 2);
        this.__preparedStmtOfClearOldHistory = new HistoryStatement(__db, 3);
    }

    /**
     * Linear scan used by getTintList for table membership; an empty array returns false.
     */
    public static boolean arrayContains(int value, int[] array) {
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /** Builds the tint list for buttons: disabled, two highlighted states and the base color. */
    public static ColorStateList createButtonColorStateList(Context context, int baseColor) {
        // ColorStateList returns the color of the first state set that matches, so disabled is
        // listed first, pressed and focused next, and the default set last as the fallback;
        // pressed and focused share one composite of the theme highlight with baseColor.
        int[] colors = new int[4];
        int highlight = ThemeColorResolver.resolveColor(context, R.attr.colorControlHighlight);
        colors[0] = ThemeColorResolver.resolveDisabledColor(context, R.attr.colorButtonNormal);
        colors[1] = ColorBlending.composite(highlight, baseColor);
        colors[2] = ColorBlending.composite(highlight, baseColor);
        int[][] states = {ThemeColorResolver.DISABLED_STATES, ThemeColorResolver.PRESSED_STATES,
                ThemeColorResolver.FOCUSED_STATES, ThemeColorResolver.DEFAULT_STATES};
        // The default color is baseColor itself, so a borderless button (baseColor 0) has color 0
        // unless it is disabled, pressed or focused.
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    /** Builds the layered star drawable, scaling the star bitmaps to the given dimension. */
    public static LayerDrawable createRatingStarDrawable(DrawableCache drawableCache, Context context, int sizeRes) {
        // Converts the dimension resource to whole pixels; both star images end up exactly size by
        // size, so the layers line up.
        int size = context.getResources().getDimensionPixelSize(sizeRes);
        Drawable star = drawableCache.getDrawable(context, R.drawable.abc_star_black_48dp);
        Drawable halfStar = drawableCache.getDrawable(context, R.drawable.abc_star_half_black_48dp);
        BitmapDrawable background;
        BitmapDrawable progress;
        // Reuses the star only when it is already a BitmapDrawable of exactly the target size;
        // anything else, such as a non-bitmap drawable or a bitmap of another size, is rendered
        // into a new size-by-size ARGB_8888 bitmap.
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == size
                && star.getIntrinsicHeight() == size) {
            background = (BitmapDrawable) star;
            // A separate BitmapDrawable over the same bitmap, so the repeat tiling set below
            // affects only the progress layer and not the background.
            progress = new BitmapDrawable(background.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, size, size);
            star.draw(canvas);
            background = new BitmapDrawable(bitmap);
            progress = new BitmapDrawable(bitmap);
        }
        // Repeating horizontally makes one star image fill the layer's width as a row of stars.
        progress.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryProgress;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == size
                && halfStar.getIntrinsicHeight() == size) {
            secondaryProgress = (BitmapDrawable) halfStar;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            halfStar.setBounds(0, 0, size, size);
            halfStar.draw(canvas);
            secondaryProgress = new BitmapDrawable(bitmap);
        }
        // The progress layer is drawn on top; the android.R.id values let a progress-bar view find
        // its background, secondary progress and progress layers by ID rather than by position.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secondaryProgress, progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }

    /**
     * mutate() gives this drawable its own state, so the filter does not tint other drawables
     * loaded from the same resource; a null mode falls back to ColorFilterCache.DEFAULT_MODE.
     */
    public static void setColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        drawable.mutate().setColorFilter(
                ColorFilterCache.getFilter(color, mode == null ? ColorFilterCache.DEFAULT_MODE : mode));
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

    /** Resolves the tint list for a drawable resource, or null when it is not tinted. */
    public final ColorStateList getTintList(Context context, int resId) {
        // Checks run in order and the first match wins; a drawable with no rule returns null,
        // meaning no tint.
        if (resId == R.drawable.abc_edit_text_material) {
            return ResourceColors.getColorStateList(context, R.color.abc_tint_edittext);
        }
        if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            return ResourceColors.getColorStateList(context, R.color.abc_tint_switch_track);
        }
        if (resId == R.drawable.abc_switch_thumb_material) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = ThemeColorResolver.resolveColorStateList(context, R.attr.colorSwitchThumbNormal);
            // When the theme's thumb color is already a stateful list, its own disabled and
            // default colors are kept and only the checked color comes from colorControlActivated;
            // otherwise the disabled color is derived from the plain thumb color.
            if (thumbColors != null && thumbColors.isStateful()) {
                states[0] = ThemeColorResolver.DISABLED_STATES;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = ThemeColorResolver.CHECKED_STATES;
                colors[1] = ThemeColorResolver.resolveColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColorResolver.DEFAULT_STATES;
                colors[2] = thumbColors.getDefaultColor();
            } else {
                states[0] = ThemeColorResolver.DISABLED_STATES;
                colors[0] = ThemeColorResolver.resolveDisabledColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = ThemeColorResolver.CHECKED_STATES;
                colors[1] = ThemeColorResolver.resolveColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColorResolver.DEFAULT_STATES;
                colors[2] = ThemeColorResolver.resolveColor(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(states, colors);
        }
        if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            // Plain, borderless and colored buttons share one builder and differ only in base
            // color: colorButtonNormal, 0 and colorAccent.
            return createButtonColorStateList(context, ThemeColorResolver.resolveColor(context, R.attr.colorButtonNormal));
        }
        if (resId == R.drawable.abc_btn_borderless_material) {
            return createButtonColorStateList(context, 0);
        }
        if (resId == R.drawable.abc_btn_colored_material) {
            return createButtonColorStateList(context, ThemeColorResolver.resolveColor(context, R.attr.colorAccent));
        }
        // The two spinner drawables skip the tables and go straight to abc_tint_spinner at the
        // end.
        if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
            // The tables are consulted in this fixed order, so an ID listed in two tables gets the
            // first table's tint; on a DAO, MotionLayout or popup instance the int[] cast throws
            // ClassCastException.
            if (arrayContains(resId, (int[]) __insertionAdapterOfHistoryEntity)) {
                return ThemeColorResolver.resolveColorStateList(context, R.attr.colorControlNormal);
            }
            if (arrayContains(resId, (int[]) __preparedStmtOfClearAllHistory)) {
                return ResourceColors.getColorStateList(context, R.color.abc_tint_default);
            }
            if (arrayContains(resId, (int[]) __preparedStmtOfClearOldHistory)) {
                return ResourceColors.getColorStateList(context, R.color.abc_tint_btn_checkable);
            }
            if (resId == R.drawable.abc_seekbar_thumb_material) {
                return ResourceColors.getColorStateList(context, R.color.abc_tint_seek_thumb);
            }
            return null;
        }
        return ResourceColors.getColorStateList(context, R.color.abc_tint_spinner);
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

    /** View transition controller state for a motion layout. */
    public HistoryDaoImpl(MotionLayout motionLayout) {
        // Only four fields are set: __preparedStmtOfUpdateHistoryItem and
        // __preparedStmtOfClearAllHistory stay null and __db holds the MotionLayout, so neither
        // the DAO methods nor getTintList's table lookups work on this instance.
        __insertionAdapterOfHistoryEntity = new ArrayList<>();
        __preparedStmtOfDeleteHistoryItem = "ViewTransitionController";
        __preparedStmtOfClearOldHistory = new ArrayList<>();
        __db = motionLayout;
    }

    /** Tables of drawable resources grouped by the tint they receive. */
    public HistoryDaoImpl() {
        // getTintList reads the arrays in __insertionAdapterOfHistoryEntity,
        // __preparedStmtOfClearAllHistory and __preparedStmtOfClearOldHistory; order inside an
        // array does not matter because arrayContains scans all of it.
        __db = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha};
        // Icons that getTintList tints with the theme's colorControlNormal.
        __insertionAdapterOfHistoryEntity = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
        __preparedStmtOfUpdateHistoryItem = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl};
        __preparedStmtOfDeleteHistoryItem = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult};
        __preparedStmtOfClearAllHistory = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
        // Check boxes and radio buttons, static and animated, tinted with abc_tint_btn_checkable
        // by getTintList.
        __preparedStmtOfClearOldHistory = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
    }

    /** Popup menu anchored to a view. */
    public HistoryDaoImpl(AppCompatActivity activity, View anchor) {
        // The activity goes in __db and the anchor view in the update-statement field; the menu
        // builder is created first because both the callback and the PopupHelper need it.
        __db = activity;
        this.__preparedStmtOfUpdateHistoryItem = anchor;
        __insertionAdapterOfHistoryEntity = new PopupMenuBuilder(activity);
        ((PopupMenuBuilder) __insertionAdapterOfHistoryEntity).setCallback(new androidx.appcompat.widget.a(this, 3));
        // The helper takes the popup menu style attribute, the activity, the anchor and the
        // builder; its gravity and its dismiss handler, which refers back to this instance, are
        // set after construction.
        __preparedStmtOfDeleteHistoryItem = new PopupHelper(R.attr.popupMenuStyle, 0, activity, anchor,
                (PopupMenuBuilder) __insertionAdapterOfHistoryEntity, false);
        ((PopupHelper) __preparedStmtOfDeleteHistoryItem).gravity = 0;
        ((PopupHelper) __preparedStmtOfDeleteHistoryItem).onDismissListener = new PopupDismissHandler(this);
    }
}
