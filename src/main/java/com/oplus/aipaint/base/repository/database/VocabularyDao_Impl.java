/*
 * Implements VocabularyDao with no database work: the constructor keeps nothing, and no type
 * converters are required.
 */
package com.oplus.aipaint.base.repository.database;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class VocabularyDao_Impl  implements VocabularyDao{

    public VocabularyDao_Impl(@NonNull final RoomDatabase db) {
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
