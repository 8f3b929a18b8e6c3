/*
 * Keeps template rows in the stylization_config table through Room, with every call synchronous on
 * the calling thread. insertAll writes a list in one transaction, deleteAll empties the table and
 * getAll reads every row back. One ListMapConverters instance turns the name list into a single
 * text column when writing and back into a list when reading. Because of that, both directions use
 * the same format.
 */
package com.oplus.aipaint.base.repository.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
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
import java.util.Map;

public final class StylizationTemplateDao_Impl implements StylizationTemplateDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<StylizationTemplateItem> templateInsertAdapter;

    /**
     * Used both by the insert binding and by getAll. Changing its format changes how rows that are
     * already stored are read back.
     */
    private final ListMapConverters templateNameConverter = new ListMapConverters();

    private final SharedSQLiteStatement clearTemplatesStatement;

    public StylizationTemplateDao_Impl(@NonNull final RoomDatabase db) {
        this.database = db;
        this.templateInsertAdapter = new EntityInsertionAdapter<StylizationTemplateItem>(db) {
            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final StylizationTemplateItem entity) {
                statement.bindLong(1, entity.getTemplateId());
                if (entity.getTemplateImageUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTemplateImageUrl());
                }
                final String _tmp;
                // If the converter returns null, the column is bound as SQL NULL.
                _tmp = templateNameConverter.toJsonString(entity.getTemplateNameI18ns());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                // The entity's columnId fills the id column. Through nullif in the query, a value
                // of 0 is written as NULL.
                statement.bindLong(4, entity.getColumnId());
                if (entity.getVersion() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getVersion());
                }
            }

            @Override
            @NonNull
            protected String createQuery() {
                // With OR ABORT, a conflicting row throws. insertAll runs the whole list in one
                // transaction, so the exception skips setTransactionSuccessful and the batch rolls
                // back. For example, with three templates where the second conflicts, none is
                // stored.
                return "INSERT OR ABORT INTO `stylization_config` (`templateId`,`templateImageUrl`,`templateNameI18ns`,`id`,`version`) VALUES (?,?,?,nullif(?, 0),?)";
            }
        };
        this.clearTemplatesStatement = new SharedSQLiteStatement(db) {
            @Override
            @NonNull
            public String createQuery() {
                // There is no WHERE clause, so every row is removed.
                final String _query = "DELETE FROM stylization_config";
                return _query;
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertAll(final List<StylizationTemplateItem> templates) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Each template in the list is bound and executed in turn with the same compiled
            // statement, all inside the one transaction.
            templateInsertAdapter.insert(templates);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = clearTemplatesStatement.acquire();
        try {
            database.beginTransaction();
            try {
                // The count of deleted rows is discarded.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Returns the statement to the pool even if the delete throws.
            clearTemplatesStatement.release(_stmt);
        }
    }

    @Override
    public List<StylizationTemplateItem> getAll() {
        final String _sql = "SELECT * FROM stylization_config";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // With a null cancellation signal, this query cannot be cancelled and runs to the end on
        // the calling thread.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "templateId");
            final int _cursorIndexOfTemplateImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "templateImageUrl");
            final int _cursorIndexOfTemplateNameI18ns = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "templateNameI18ns");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            // Sized to the row count. An empty table gives an empty list, not null.
            final List<StylizationTemplateItem> _result =
                    new ArrayList<StylizationTemplateItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpTemplateId;
                _tmpTemplateId = _cursor.getInt(_cursorIndexOfTemplateId);
                final String _tmpTemplateImageUrl;
                if (_cursor.isNull(_cursorIndexOfTemplateImageUrl)) {
                    _tmpTemplateImageUrl = null;
                } else {
                    _tmpTemplateImageUrl = _cursor.getString(_cursorIndexOfTemplateImageUrl);
                }
                final String _tmpTemplateNameI18ns;
                if (_cursor.isNull(_cursorIndexOfTemplateNameI18ns)) {
                    _tmpTemplateNameI18ns = null;
                } else {
                    _tmpTemplateNameI18ns = _cursor.getString(_cursorIndexOfTemplateNameI18ns);
                }
                final List<Map<String, String>> _tmpTemplateNameI18ns_1;
                // A NULL column reaches the converter as null, and the converter decides what list
                // that becomes.
                _tmpTemplateNameI18ns_1 = templateNameConverter.fromJsonString(_tmpTemplateNameI18ns);
                final StylizationTemplateItem _item = new StylizationTemplateItem(_tmpTemplateId,
                        _tmpTemplateImageUrl, _tmpTemplateNameI18ns_1);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                // id and version are not constructor arguments, so they are set after the item is
                // built.
                _item.setColumnId(_tmpId);
                final String _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                }
                _item.setVersion(_tmpVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and releases the query whether or not reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
