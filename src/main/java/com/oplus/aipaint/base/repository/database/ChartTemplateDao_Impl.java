/*
 * Room-backed storage for the chart_template_db table, exposed as suspend functions. Each public
 * method wraps its work in a Callable and passes it to CoroutinesRoom.execute, which runs it off
 * the caller's thread and resumes the given Continuation with the result. The constructor builds
 * the insert adapter, the update adapter and the shared delete statement once, and the methods
 * reuse them for the life of the object. Writes run inside a transaction that is committed only if
 * setTransactionSuccessful is reached. Reads turn each cursor row back into a ChartTemplateDBItem,
 * with the id restored separately through setId.
 */
package com.oplus.aipaint.base.repository.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

public final class ChartTemplateDao_Impl implements ChartTemplateDao {
  /**
   * The database that every adapter and statement is bound to; the methods also use it to begin
   * and end their transactions.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose bind fills placeholders 1 to 9 in the same order as the column list, so
   * changing the column list in createQuery means renumbering bind to match.
   */
  private final EntityInsertionAdapter<ChartTemplateDBItem> __insertionAdapterOfChartTemplateDBItem;

  private final EntityDeletionOrUpdateAdapter<ChartTemplateDBItem> __updateAdapterOfChartTemplateDBItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChartTemplateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChartTemplateDBItem = new EntityInsertionAdapter<ChartTemplateDBItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL so the database can assign the key itself; OR
        // ABORT makes a constraint violation fail the statement with an exception instead of
        // skipping or replacing the row.
        return "INSERT OR ABORT INTO `chart_template_db` (`templateId`,`templateNameI18ns`,`templateImageUrl`,`templateActiveImageUrl`,`templateSubcategory`,`expandField1`,`expandField2`,`expandField3`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChartTemplateDBItem entity) {
        statement.bindLong(1, entity.getTemplateId());
        // Each nullable text column is bound as SQL NULL when its getter returns null, because
        // bindString does not take a null value.
        if (entity.getTemplateNameI18ns() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTemplateNameI18ns());
        }
        if (entity.getTemplateImageUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTemplateImageUrl());
        }
        if (entity.getTemplateActiveImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getTemplateActiveImageUrl());
        }
        if (entity.getTemplateSubcategory() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTemplateSubcategory());
        }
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
        // Worked case: an item whose id is still 0 becomes NULL through nullif and gets a
        // generated key; an item with id 7 is written as row 7 and aborts if a row 7 already
        // exists.
        statement.bindLong(9, entity.getId());
      }
    };
    this.__updateAdapterOfChartTemplateDBItem = new EntityDeletionOrUpdateAdapter<ChartTemplateDBItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, id included, is rewritten, and the row is matched by that same id, so this
        // adapter can never move a row to a different key.
        return "UPDATE OR ABORT `chart_template_db` SET `templateId` = ?,`templateNameI18ns` = ?,`templateImageUrl` = ?,`templateActiveImageUrl` = ?,`templateSubcategory` = ?,`expandField1` = ?,`expandField2` = ?,`expandField3` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChartTemplateDBItem entity) {
        statement.bindLong(1, entity.getTemplateId());
        if (entity.getTemplateNameI18ns() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTemplateNameI18ns());
        }
        if (entity.getTemplateImageUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTemplateImageUrl());
        }
        if (entity.getTemplateActiveImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getTemplateActiveImageUrl());
        }
        if (entity.getTemplateSubcategory() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTemplateSubcategory());
        }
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
        statement.bindLong(9, entity.getId());
        // Placeholder 10 feeds WHERE id = ?; when no row has this id the update changes nothing
        // and does not fail.
        statement.bindLong(10, entity.getId());
      }
    };
    // Compiled once and shared, so callers must acquire it and release it after use rather than
    // keep it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chart_template_db";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ChartTemplateDBItem item,
      final Continuation<? super Long> $completion) {
    // The true flag marks this as a write that needs a transaction, so Room runs it on its
    // transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the SQLite row id of the new row, which is the generated key
          // when the item's id was 0.
          final Long _result = __insertionAdapterOfChartTemplateDBItem.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Ending the transaction in finally rolls the insert back if an exception is thrown
          // before setTransactionSuccessful.
          __db.endTransaction();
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
        // The shared statement is released in the outer finally, so the next caller can reuse it
        // even if the delete throws.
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
  public Object getAll(final Continuation<? super List<ChartTemplateDBItem>> $completion) {
    final String _sql = "SELECT * FROM chart_template_db";
    // Zero bind arguments; this pooled query object is released only in the finally block after
    // the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine cancel the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChartTemplateDBItem>>() {
      @Override
      @NonNull
      public List<ChartTemplateDBItem> call() throws Exception {
        // Read without a transaction; the cursor is always closed in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Column positions are looked up by name once, before the loop, and
          // getColumnIndexOrThrow throws if the result set lacks any of the nine columns.
          final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
          final int _cursorIndexOfTemplateNameI18ns = CursorUtil.getColumnIndexOrThrow(_cursor, "templateNameI18ns");
          final int _cursorIndexOfTemplateImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "templateImageUrl");
          final int _cursorIndexOfTemplateActiveImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "templateActiveImageUrl");
          final int _cursorIndexOfTemplateSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "templateSubcategory");
          final int _cursorIndexOfExpandField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expandField1");
          final int _cursorIndexOfExpandField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "expandField2");
          final int _cursorIndexOfExpandField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "expandField3");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is sized from the row count; an empty table yields an empty list, not null.
          final List<ChartTemplateDBItem> _result = new ArrayList<ChartTemplateDBItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChartTemplateDBItem _item;
            final int _tmpTemplateId;
            // templateId is read as an int and is not checked for NULL, unlike the text columns
            // that follow.
            _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
            final String _tmpTemplateNameI18ns;
            if (_cursor.isNull(_cursorIndexOfTemplateNameI18ns)) {
              _tmpTemplateNameI18ns = null;
            } else {
              _tmpTemplateNameI18ns = _cursor.getString(_cursorIndexOfTemplateNameI18ns);
            }
            final String _tmpTemplateImageUrl;
            if (_cursor.isNull(_cursorIndexOfTemplateImageUrl)) {
              _tmpTemplateImageUrl = null;
            } else {
              _tmpTemplateImageUrl = _cursor.getString(_cursorIndexOfTemplateImageUrl);
            }
            final String _tmpTemplateActiveImageUrl;
            if (_cursor.isNull(_cursorIndexOfTemplateActiveImageUrl)) {
              _tmpTemplateActiveImageUrl = null;
            } else {
              _tmpTemplateActiveImageUrl = _cursor.getString(_cursorIndexOfTemplateActiveImageUrl);
            }
            final String _tmpTemplateSubcategory;
            if (_cursor.isNull(_cursorIndexOfTemplateSubcategory)) {
              _tmpTemplateSubcategory = null;
            } else {
              _tmpTemplateSubcategory = _cursor.getString(_cursorIndexOfTemplateSubcategory);
            }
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
            // id is not a constructor argument, so it is read as a long and set on the item after
            // construction.
            _item = new ChartTemplateDBItem(_tmpTemplateId,_tmpTemplateNameI18ns,_tmpTemplateImageUrl,_tmpTemplateActiveImageUrl,_tmpTemplateSubcategory,_tmpExpandField1,_tmpExpandField2,_tmpExpandField3);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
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
   * No type converters are needed because every column is a plain integer or text value.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
