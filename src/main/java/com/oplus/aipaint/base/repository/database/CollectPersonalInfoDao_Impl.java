/*
 * Keeps rows of the collect_personal_info table through Room. insert writes a whole row,
 * incrementCount bumps the count of the row for one time and type, and getByTypeSince reads one
 * type's rows from a time onward. The two writes run on the calling thread, and the read runs as a
 * coroutine. The insert adapter and the update statement are built once over the shared
 * RoomDatabase and are reused by every call.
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

import kotlin.coroutines.Continuation;

public final class CollectPersonalInfoDao_Impl implements CollectPersonalInfoDao {
    private final RoomDatabase database;

    /**
     * Holds one compiled INSERT OR REPLACE statement and fills its four placeholders from an
     * entity on each insert.
     */
    private final EntityInsertionAdapter<CollectPersonalInfoDBItem> collectInfoInsertAdapter;

    /**
     * Pooled UPDATE statement: incrementCount acquires it, binds it and must release it so the
     * next call can reuse it.
     */
    private final SharedSQLiteStatement updateCountStatement;

    public CollectPersonalInfoDao_Impl(@NonNull final RoomDatabase db) {
        this.database = db;
        this.collectInfoInsertAdapter = new EntityInsertionAdapter<CollectPersonalInfoDBItem>(db) {
            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final CollectPersonalInfoDBItem entity) {
                // Bind indexes follow the column list in createQuery: 1 is time, 2 is count, 3 is
                // type and 4 is id.
                statement.bindLong(1, entity.getTime());
                statement.bindLong(2, entity.getCount());
                // A null type is stored as SQL NULL instead of failing the bind.
                if (entity.getType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getType());
                }
                statement.bindLong(4, entity.getId());
            }

            @Override
            @NonNull
            protected String createQuery() {
                // OR REPLACE removes a row that clashes on a unique key and writes this one in its
                // place. nullif writes an id of 0 as NULL, and writes any other id as given.
                return "INSERT OR REPLACE INTO `collect_personal_info` (`time`,`count`,`type`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }
        };
        this.updateCountStatement = new SharedSQLiteStatement(db) {
            @Override
            @NonNull
            public String createQuery() {
                // The addition happens inside SQLite, so count is read and written in one
                // statement. Because type = NULL is never true in SQL, a null type matches no row.
                final String _query = "UPDATE collect_personal_info SET count = count + 1 WHERE time = ? AND type = ?";
                return _query;
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, since every column is a number or a string.
        return Collections.emptyList();
    }

    @Override
    public void insert(final CollectPersonalInfoDBItem collectInfo) {
        // Rejects the call if a coroutine transaction is open on this thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            collectInfoInsertAdapter.insert(collectInfo);
            // Marks the transaction for commit. If insert throws first, the endTransaction in the
            // finally block rolls the write back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int incrementCount(final long time, final String type) {
        database.assertNotSuspendingTransaction();
        // Parameters are bound before the transaction starts. The outer finally returns the
        // statement to the pool even when the update throws.
        final SupportSQLiteStatement _stmt = updateCountStatement.acquire();
        _stmt.bindLong(1, time);
        if (type == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, type);
        }
        try {
            database.beginTransaction();
            try {
                // Rows changed: 1 when a row with this time and type exists, and 0 when none does
                // or when type is null.
                final int _result = _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return _result;
            } finally {
                database.endTransaction();
            }
        } finally {
            updateCountStatement.release(_stmt);
        }
    }

    @Override
    public Object getByTypeSince(final long time, final String type,
            final Continuation<? super List<CollectPersonalInfoDBItem>> $completion) {
        // The time bound is inclusive. With time 1000, rows stamped 1000 and later are returned. A
        // null type yields an empty list.
        final String _sql = "SELECT * FROM collect_personal_info WHERE type = ? AND time >= ?";
        // The pooled query is released in the callable's finally block, so it stays bound until
        // the query has actually run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, time);
        // Lets a cancelled coroutine cancel the running cursor query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false opens no transaction for the read. The Object return follows the Kotlin suspend
        // convention, and the list is delivered through $completion.
        return CoroutinesRoom.execute(database, false, _cancellationSignal,
                new Callable<List<CollectPersonalInfoDBItem>>() {
                    @Override
                    @NonNull
                    public List<CollectPersonalInfoDBItem> call() {
                        final Cursor _cursor = DBUtil.query(database, _statement, false,
                                _cancellationSignal);
                        try {
                            // Column positions are looked up once, before the loop. A missing
                            // column throws instead of reading a wrong index.
                            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor,
                                    "time");
                            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(
                                    _cursor, "count");
                            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor,
                                    "type");
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor,
                                    "id");
                            final List<CollectPersonalInfoDBItem> _result =
                                    new ArrayList<CollectPersonalInfoDBItem>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final long _tmpTime;
                                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                                final int _tmpCount;
                                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                                final String _tmpType;
                                if (_cursor.isNull(_cursorIndexOfType)) {
                                    _tmpType = null;
                                } else {
                                    _tmpType = _cursor.getString(_cursorIndexOfType);
                                }
                                // The constructor takes only time, count and type, so the id is
                                // set afterwards.
                                final CollectPersonalInfoDBItem _item =
                                        new CollectPersonalInfoDBItem(_tmpTime, _tmpCount, _tmpType);
                                final long _tmpId;
                                _tmpId = _cursor.getLong(_cursorIndexOfId);
                                _item.setId(_tmpId);
                                _result.add(_item);
                            }
                            return _result;
                        } finally {
                            // Runs on success and on exception, so the cursor is closed and the
                            // query goes back to the pool.
                            _cursor.close();
                            _statement.release();
                        }
                    }
                }, $completion);
    }
}
