/*
 * Room DAO for the vocabulary table; it declares no query methods.
 */
package com.oplus.aipaint.base.repository.database

import androidx.room.Dao

@Dao
interface VocabularyDao
