/*
 * Room entity for one vocabulary entry in vocabulary_db, holding a code, a language, the content
 * text and two optional extra fields.
 */
package com.oplus.aipaint.base.repository.database

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = VocabularyDBItem.TABLE_NAME)
data class VocabularyDBItem(
    var code: String,
    var lang: String,
    var content: String,
    var expandField1: String?,
    var expandField2: String?
) {
    companion object {
        const val TABLE_NAME = "vocabulary_db"
    }

    /**
     * Room assigns this key when it is 0; because it is declared in the body, equals and copy
     * ignore it.
     */
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L
}
