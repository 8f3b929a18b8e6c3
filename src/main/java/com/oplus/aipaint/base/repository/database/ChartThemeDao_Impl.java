/*
 * Room-backed storage for the chart_theme_db table, exposed as suspend functions that hand a
 * Callable to CoroutinesRoom.execute and resume the Continuation with its result. The constructor
 * builds one insert adapter and two shared statements, one that sets the preview file path of the
 * rows matching a category and subcategory pair and one that clears the table. Every write runs in
 * a transaction committed only after its statement succeeds, and each shared statement is released
 * after use so later calls can acquire it again. getAll reads every row back into a
 * ChartThemeDBItem, converting the stored 1 or 0 back into the hand-color boolean and restoring
 * the id through setId.
 */
package com.oplus.aipaint.base.repository.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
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

public final class ChartThemeDao_Impl implements ChartThemeDao {
  /**
   * The database that the adapter and both shared statements are built on; the methods also use it
   * for their transactions.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose bind fills placeholders 1 to 13 in column order; the id always goes last,
   * in slot 13.
   */
  private final EntityInsertionAdapter<ChartThemeDBItem> __insertionAdapterOfChartThemeDBItem;

  /**
   * Shared UPDATE that sets one column on every row whose category and subcategory both match the
   * arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePreviewSvgFilePath;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChartThemeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChartThemeDBItem = new EntityInsertionAdapter<ChartThemeDBItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database can assign the key itself; OR
        // ABORT makes a constraint violation fail the insert with an exception.
        return "INSERT OR ABORT INTO `chart_theme_db` (`themeCategory`,`themeSubcategory`,`lightColors`,`darkColors`,`enableHandColor`,`expandField1`,`expandField2`,`expandField3`,`previewSvgUrl`,`previewSvgFilePath`,`lightThemeOptions`,`darkThemeOptions`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChartThemeDBItem entity) {
        // Each nullable text field is bound as SQL NULL when its getter returns null, because
        // bindString does not take a null value.
        if (entity.getThemeCategory() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getThemeCategory());
        }
        if (entity.getThemeSubcategory() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getThemeSubcategory());
        }
        if (entity.getLightColors() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLightColors());
        }
        if (entity.getDarkColors() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDarkColors());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; getAll reads any nonzero
        // value back as true.
        _tmp = entity.getEnableHandColor() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getExpandField1() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getExpandField1());
        }
        if (entity.getExpandField2() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getExpandField2());
        }
        if (entity.getExpandField3() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getExpandField3());
        }
        if (entity.getPreviewSvgUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPreviewSvgUrl());
        }
        if (entity.getPreviewSvgFilePath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getPreviewSvgFilePath());
        }
        if (entity.getLightThemeOptions() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLightThemeOptions());
        }
        if (entity.getDarkThemeOptions() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getDarkThemeOptions());
        }
        // Worked case: id 0 becomes NULL and gets a generated key, while id 12 is written as row
        // 12 and aborts if a row 12 already exists.
        statement.bindLong(13, entity.getId());
      }
    };
    this.__preparedStmtOfUpdatePreviewSvgFilePath = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder order in this query is path, then category, then subcategory, and
        // updatePreviewSvgFilePath binds its arguments in that order rather than in its own
        // parameter order.
        final String _query = "UPDATE chart_theme_db SET previewSvgFilePath = ? WHERE themeCategory = ? AND themeSubcategory = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chart_theme_db";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ChartThemeDBItem item, final Continuation<? super Long> $completion) {
    // The true flag marks this as a write, so Room runs it on its transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the SQLite row id of the inserted row, which is the generated key when the
          // item's id was 0.
          final Long _result = __insertionAdapterOfChartThemeDBItem.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Ending the transaction in finally rolls the insert back if it threw before
          // setTransactionSuccessful was reached.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updatePreviewSvgFilePath(final String themeCategory, final String themeSubcategory,
      final String previewSvgFilePath, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Arguments are bound before the transaction starts; the shared statement is released in
        // the outer finally even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePreviewSvgFilePath.acquire();
        int _argIndex = 1;
        // A null path is bound as SQL NULL, which clears the stored preview path on every matching
        // row.
        if (previewSvgFilePath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, previewSvgFilePath);
        }
        _argIndex = 2;
        // A null category or subcategory is bound as NULL, and in SQL themeCategory = NULL is
        // never true, so such a call updates no rows at all.
        if (themeCategory == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, themeCategory);
        }
        _argIndex = 3;
        if (themeSubcategory == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, themeSubcategory);
        }
        try {
          __db.beginTransaction();
          try {
            // The number of changed rows is not checked, so a pair that matches nothing returns
            // normally, and a pair shared by several rows updates all of them.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdatePreviewSvgFilePath.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The delete statement is shared across calls; releasing it in the outer finally keeps it
        // usable after a failed delete.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<ChartThemeDBItem>> $completion) {
    final String _sql = "SELECT * FROM chart_theme_db";
    // Zero bind arguments; this pooled query object is released only after the cursor has been
    // read, in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine cancel the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChartThemeDBItem>>() {
      @Override
      @NonNull
      public List<ChartThemeDBItem> call() throws Exception {
        // Read without a transaction; the cursor is closed in the finally block below whether or
        // not mapping succeeds.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Column positions are resolved by name once, before the loop, and getColumnIndexOrThrow
          // throws if any of the thirteen columns is missing from the result.
          final int _cursorIndexOfThemeCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "themeCategory");
          final int _cursorIndexOfThemeSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "themeSubcategory");
          final int _cursorIndexOfLightColors = CursorUtil.getColumnIndexOrThrow(_cursor, "lightColors");
          final int _cursorIndexOfDarkColors = CursorUtil.getColumnIndexOrThrow(_cursor, "darkColors");
          final int _cursorIndexOfEnableHandColor = CursorUtil.getColumnIndexOrThrow(_cursor, "enableHandColor");
          final int _cursorIndexOfExpandField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expandField1");
          final int _cursorIndexOfExpandField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "expandField2");
          final int _cursorIndexOfExpandField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "expandField3");
          final int _cursorIndexOfPreviewSvgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewSvgUrl");
          final int _cursorIndexOfPreviewSvgFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "previewSvgFilePath");
          final int _cursorIndexOfLightThemeOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "lightThemeOptions");
          final int _cursorIndexOfDarkThemeOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "darkThemeOptions");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is sized from the row count, so an empty table gives an empty list rather
          // than null.
          final List<ChartThemeDBItem> _result = new ArrayList<ChartThemeDBItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChartThemeDBItem _item;
            final String _tmpThemeCategory;
            if (_cursor.isNull(_cursorIndexOfThemeCategory)) {
              _tmpThemeCategory = null;
            } else {
              _tmpThemeCategory = _cursor.getString(_cursorIndexOfThemeCategory);
            }
            final String _tmpThemeSubcategory;
            if (_cursor.isNull(_cursorIndexOfThemeSubcategory)) {
              _tmpThemeSubcategory = null;
            } else {
              _tmpThemeSubcategory = _cursor.getString(_cursorIndexOfThemeSubcategory);
            }
            final String _tmpLightColors;
            if (_cursor.isNull(_cursorIndexOfLightColors)) {
              _tmpLightColors = null;
            } else {
              _tmpLightColors = _cursor.getString(_cursorIndexOfLightColors);
            }
            final String _tmpDarkColors;
            if (_cursor.isNull(_cursorIndexOfDarkColors)) {
              _tmpDarkColors = null;
            } else {
              _tmpDarkColors = _cursor.getString(_cursorIndexOfDarkColors);
            }
            final boolean _tmpEnableHandColor;
            final int _tmp;
            // The integer column is read without a NULL check and converted so that 0 gives false
            // and any other value gives true.
            _tmp = _cursor.getInt(_cursorIndexOfEnableHandColor);
            _tmpEnableHandColor = _tmp != 0;
            final String _tmpExpandField1;
            if (_cursor.isNull(_cursorIndexOfExpandField1)) {
              _tmpExpandField1 = null;
            } else {
              _tmpExpandField1 = _cursor.getString(_cursorIndexOfExpandField1);
            }
            final String _tmpExpandField2;
            if (_cursor.isNull(_cursorIndexOfExpandField2)) {
              _tmpExpandField2 = null;
            } else {
              _tmpExpandField2 = _cursor.getString(_cursorIndexOfExpandField2);
            }
            final String _tmpExpandField3;
            if (_cursor.isNull(_cursorIndexOfExpandField3)) {
              _tmpExpandField3 = null;
            } else {
              _tmpExpandField3 = _cursor.getString(_cursorIndexOfExpandField3);
            }
            final String _tmpPreviewSvgUrl;
            if (_cursor.isNull(_cursorIndexOfPreviewSvgUrl)) {
              _tmpPreviewSvgUrl = null;
            } else {
              _tmpPreviewSvgUrl = _cursor.getString(_cursorIndexOfPreviewSvgUrl);
            }
            final String _tmpPreviewSvgFilePath;
            if (_cursor.isNull(_cursorIndexOfPreviewSvgFilePath)) {
              _tmpPreviewSvgFilePath = null;
            } else {
              _tmpPreviewSvgFilePath = _cursor.getString(_cursorIndexOfPreviewSvgFilePath);
            }
            final String _tmpLightThemeOptions;
            if (_cursor.isNull(_cursorIndexOfLightThemeOptions)) {
              _tmpLightThemeOptions = null;
            } else {
              _tmpLightThemeOptions = _cursor.getString(_cursorIndexOfLightThemeOptions);
            }
            final String _tmpDarkThemeOptions;
            if (_cursor.isNull(_cursorIndexOfDarkThemeOptions)) {
              _tmpDarkThemeOptions = null;
            } else {
              _tmpDarkThemeOptions = _cursor.getString(_cursorIndexOfDarkThemeOptions);
            }
            // The constructor takes the twelve data columns in table order; id is not among them.
            _item = new ChartThemeDBItem(_tmpThemeCategory,_tmpThemeSubcategory,_tmpLightColors,_tmpDarkColors,_tmpEnableHandColor,_tmpExpandField1,_tmpExpandField2,_tmpExpandField3,_tmpPreviewSvgUrl,_tmpPreviewSvgFilePath,_tmpLightThemeOptions,_tmpDarkThemeOptions);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            // The id is restored after construction because the constructor has no id parameter.
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * An empty list, because every column is plain text or an integer and so no type converter is
   * involved.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
