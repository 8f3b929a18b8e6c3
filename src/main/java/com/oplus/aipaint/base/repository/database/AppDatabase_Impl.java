/*
 * Implements the app's Room database over five tables: vocabulary_db, stylization_config,
 * chart_theme_db, chart_template_db and collect_personal_info. Room calls createOpenHelper to
 * build the SQLite helper, whose delegate creates, drops, opens and validates the schema at
 * version 3. Room calls createInvalidationTracker to watch the same five tables. Each DAO getter
 * builds its implementation once, on the first call, passes this database in, and caches the
 * result in a volatile field under this object's lock. clearAllTables empties all five tables in
 * one transaction, then checkpoints the WAL and compacts the file.
 */
package com.oplus.aipaint.base.repository.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills in the abstract DAO accessors and schema hooks of AppDatabase; all five DAO caches use
 * this object's monitor as their lock.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached VocabularyDao_Impl, null until getVocabularyDao first runs; it is volatile so a
     * thread reading it outside the lock sees a fully constructed object.
     */
    private volatile VocabularyDao vocabularyDao;

    /**
     * Backs getStylizationTemplateDao and is assigned at most once, inside the lock.
     */
    private volatile StylizationTemplateDao stylizationDao;

    /**
     * Backs getChartThemeDao under the same assign-once rule.
     */
    private volatile ChartThemeDao chartThemeDao;

    /**
     * Backs getChartTemplateDao under the same assign-once rule.
     */
    private volatile ChartTemplateDao chartTemplateDao;

    /**
     * Backs collectPersonalInfoDao under the same assign-once rule.
     */
    private volatile CollectPersonalInfoDao collectPersonalInfoDao;

    /**
     * Uses double-checked lazy creation. The unlocked first read skips the lock once the DAO
     * exists, and the second check inside synchronized stops two threads that both saw null from
     * each building one. Example: threads A and B both read null; A takes the lock and builds the
     * DAO; B then takes the lock, finds the field set and returns A's instance.
     */
    @Override
    public VocabularyDao getVocabularyDao() {
        if (vocabularyDao != null) {
            return vocabularyDao;
        } else {
            synchronized(this) {
                if(vocabularyDao == null) {
                    vocabularyDao = new VocabularyDao_Impl(this);
                }
                return vocabularyDao;
            }
        }
    }

    /**
     * Follows the same double-checked pattern, so every caller on this database gets the same
     * StylizationTemplateDao_Impl.
     */
    @Override
    public StylizationTemplateDao getStylizationTemplateDao() {
        if (stylizationDao != null) {
            return stylizationDao;
        } else {
            synchronized(this) {
                if(stylizationDao == null) {
                    stylizationDao = new StylizationTemplateDao_Impl(this);
                }
                return stylizationDao;
            }
        }
    }

    /**
     * Follows the same pattern, returning the single ChartThemeDao_Impl for this database.
     */
    @Override
    public ChartThemeDao getChartThemeDao() {
        if (chartThemeDao != null) {
            return chartThemeDao;
        } else {
            synchronized(this) {
                if(chartThemeDao == null) {
                    chartThemeDao = new ChartThemeDao_Impl(this);
                }
                return chartThemeDao;
            }
        }
    }

    /**
     * Follows the same pattern, returning the single ChartTemplateDao_Impl for this database.
     */
    @Override
    public ChartTemplateDao getChartTemplateDao() {
        if (chartTemplateDao != null) {
            return chartTemplateDao;
        } else {
            synchronized(this) {
                if(chartTemplateDao == null) {
                    chartTemplateDao = new ChartTemplateDao_Impl(this);
                }
                return chartTemplateDao;
            }
        }
    }

    /**
     * Unlike the other accessors this one has no get prefix, but it uses the same lazy, locked
     * creation.
     */
    @Override
    public CollectPersonalInfoDao collectPersonalInfoDao() {
        if (collectPersonalInfoDao != null) {
            return collectPersonalInfoDao;
        } else {
            synchronized(this) {
                if(collectPersonalInfoDao == null) {
                    collectPersonalInfoDao = new CollectPersonalInfoDao_Impl(this);
                }
                return collectPersonalInfoDao;
            }
        }
    }

    /**
     * Removes every row from the five entity tables but leaves the schema and room_master_table in
     * place, so the stored identity hash still matches on the next open.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the database allows main-thread queries,
        // because the deletes and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five DELETEs share this transaction: if any one throws, setTransactionSuccessful
            // is skipped and endTransaction rolls all of them back.
            super.beginTransaction();
            // The order of deletion does not matter, since no table declares a foreign key to
            // another.
            _db.execSQL("DELETE FROM `vocabulary_db`");
            _db.execSQL("DELETE FROM `stylization_config`");
            _db.execSQL("DELETE FROM `chart_theme_db`");
            _db.execSQL("DELETE FROM `chart_template_db`");
            _db.execSQL("DELETE FROM `collect_personal_info`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even after a failed DELETE, so the transaction is always closed before the
            // cleanup steps.
            super.endTransaction();
            // Forces a full WAL checkpoint so the deletions are written into the main database
            // file before VACUUM rebuilds it; the returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still
            // holds an outer transaction around this call.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * There are no shadow tables or views, so both maps are empty. The tracker watches the five
     * entity tables by name, and a write to any of them notifies the observers registered for that
     * table.
     */
    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vocabulary_db","stylization_config","chart_theme_db","chart_template_db","collect_personal_info");
    }

    /**
     * Wraps the schema callbacks in a RoomOpenHelper. The first hash string passed to it must
     * equal the one inserted into room_master_table by createAllTables, and Room compares that
     * stored value when it opens an existing file.
     */
    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
        // Delegate(3) sets the schema version. Opening a file at another version makes Room run
        // the configured migrations, or fall back to dropAllTables and createAllTables when
        // destructive migration is allowed.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            // Creates each table only if it is missing; each one has an autoincrementing integer
            // id primary key, and every NOT NULL here must match a true not-null flag in
            // onValidateSchema.
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_db` (`code` TEXT NOT NULL, `lang` TEXT NOT NULL, `content` TEXT NOT NULL, `expandField1` TEXT, `expandField2` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `stylization_config` (`templateId` INTEGER NOT NULL, `templateImageUrl` TEXT NOT NULL, `templateNameI18ns` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `chart_theme_db` (`themeCategory` TEXT NOT NULL, `themeSubcategory` TEXT NOT NULL, `lightColors` TEXT NOT NULL, `darkColors` TEXT NOT NULL, `enableHandColor` INTEGER NOT NULL, `expandField1` TEXT, `expandField2` TEXT, `expandField3` TEXT, `previewSvgUrl` TEXT, `previewSvgFilePath` TEXT, `lightThemeOptions` TEXT, `darkThemeOptions` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `chart_template_db` (`templateId` INTEGER NOT NULL, `templateNameI18ns` TEXT NOT NULL, `templateImageUrl` TEXT NOT NULL, `templateActiveImageUrl` TEXT NOT NULL, `templateSubcategory` TEXT NOT NULL, `expandField1` TEXT, `expandField2` TEXT, `expandField3` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `collect_personal_info` (`time` INTEGER NOT NULL, `count` INTEGER NOT NULL, `type` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row for this fixed id, so running this step
                // again overwrites the stored hash instead of adding a second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '996c00ad7e449c4f30b32e94946f4faf')");
            }

            // Used when the schema is rebuilt destructively: it drops the five entity tables,
            // keeps room_master_table, and only then calls onDestructiveMigration on each
            // registered callback.
            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `vocabulary_db`");
                db.execSQL("DROP TABLE IF EXISTS `stylization_config`");
                db.execSQL("DROP TABLE IF EXISTS `chart_theme_db`");
                db.execSQL("DROP TABLE IF EXISTS `chart_template_db`");
                db.execSQL("DROP TABLE IF EXISTS `collect_personal_info`");
                // mCallbacks is null when no callbacks were registered; the loop reads its size
                // once before iterating.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            // Called only after a fresh creation of the tables; it does nothing but forward to the
            // registered callbacks.
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Stores the open database first, because the invalidation tracker and the
                // callbacks below both work through it.
                mDatabase = db;
                // Sets up change tracking before the user onOpen callbacks run, so the tracker is
                // ready if those callbacks touch the tables.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            // Removes FTS sync triggers before migrations run; no table here is an FTS table, so
            // onPostMigrate has nothing to restore.
            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            // Compares, table by table, the expected TableInfo built here with TableInfo.read from
            // the open file, and returns a failure at the first mismatch, so later tables go
            // unchecked. Each Column gives the name, SQLite type, not-null flag, primary-key
            // position (1 on id, 0 elsewhere), a null default and its origin. Example: if the
            // vocabulary_db on disk lacked expandField2, five columns read would meet six
            // expected, equals would be false, and the result would carry both descriptions.
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // expandField1 and expandField2 are the only nullable columns expected in
                // vocabulary_db; each map's capacity equals its column count.
                final HashMap<String, TableInfo.Column> _columnsVocabularyDb = new HashMap<String, TableInfo.Column>(6);
                _columnsVocabularyDb.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVocabularyDb.put("lang", new TableInfo.Column("lang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVocabularyDb.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVocabularyDb.put("expandField1", new TableInfo.Column("expandField1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVocabularyDb.put("expandField2", new TableInfo.Column("expandField2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVocabularyDb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty because the entity declares no foreign keys or indices.
                final HashSet<TableInfo.ForeignKey> _foreignKeysVocabularyDb = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVocabularyDb = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVocabularyDb = new TableInfo("vocabulary_db", _columnsVocabularyDb, _foreignKeysVocabularyDb, _indicesVocabularyDb);
                final TableInfo _existingVocabularyDb = TableInfo.read(db, "vocabulary_db");
                // The message names the table and its entity class, then lists the expected and
                // found descriptions.
                if (!_infoVocabularyDb.equals(_existingVocabularyDb)) {
                    return new RoomOpenHelper.ValidationResult(false, "vocabulary_db(com.oplus.aipaint.base.repository.database.VocabularyDBItem).\n"
                            + " Expected:\n" + _infoVocabularyDb + "\n"
                            + " Found:\n" + _existingVocabularyDb);
                }
                // In stylization_config, version is the only nullable column; it follows id in the
                // CREATE statement, but columns are matched by name in the map, so that order does
                // not affect the check.
                final HashMap<String, TableInfo.Column> _columnsStylizationConfig = new HashMap<String, TableInfo.Column>(5);
                _columnsStylizationConfig.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStylizationConfig.put("templateImageUrl", new TableInfo.Column("templateImageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStylizationConfig.put("templateNameI18ns", new TableInfo.Column("templateNameI18ns", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStylizationConfig.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStylizationConfig.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStylizationConfig = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesStylizationConfig = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoStylizationConfig = new TableInfo("stylization_config", _columnsStylizationConfig, _foreignKeysStylizationConfig, _indicesStylizationConfig);
                final TableInfo _existingStylizationConfig = TableInfo.read(db, "stylization_config");
                if (!_infoStylizationConfig.equals(_existingStylizationConfig)) {
                    return new RoomOpenHelper.ValidationResult(false, "stylization_config(com.oplus.aipaint.base.repository.database.StylizationTemplateItem).\n"
                            + " Expected:\n" + _infoStylizationConfig + "\n"
                            + " Found:\n" + _existingStylizationConfig);
                }
                // In chart_theme_db, enableHandColor is a required INTEGER and the four TEXT
                // columns from themeCategory to darkColors are required, while the seven from
                // expandField1 to darkThemeOptions may be null, for 13 columns with id.
                final HashMap<String, TableInfo.Column> _columnsChartThemeDb = new HashMap<String, TableInfo.Column>(13);
                _columnsChartThemeDb.put("themeCategory", new TableInfo.Column("themeCategory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("themeSubcategory", new TableInfo.Column("themeSubcategory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("lightColors", new TableInfo.Column("lightColors", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("darkColors", new TableInfo.Column("darkColors", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("enableHandColor", new TableInfo.Column("enableHandColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("expandField1", new TableInfo.Column("expandField1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("expandField2", new TableInfo.Column("expandField2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("expandField3", new TableInfo.Column("expandField3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("previewSvgUrl", new TableInfo.Column("previewSvgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("previewSvgFilePath", new TableInfo.Column("previewSvgFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("lightThemeOptions", new TableInfo.Column("lightThemeOptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("darkThemeOptions", new TableInfo.Column("darkThemeOptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartThemeDb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChartThemeDb = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChartThemeDb = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChartThemeDb = new TableInfo("chart_theme_db", _columnsChartThemeDb, _foreignKeysChartThemeDb, _indicesChartThemeDb);
                final TableInfo _existingChartThemeDb = TableInfo.read(db, "chart_theme_db");
                if (!_infoChartThemeDb.equals(_existingChartThemeDb)) {
                    return new RoomOpenHelper.ValidationResult(false, "chart_theme_db(com.oplus.aipaint.base.repository.database.ChartThemeDBItem).\n"
                            + " Expected:\n" + _infoChartThemeDb + "\n"
                            + " Found:\n" + _existingChartThemeDb);
                }
                // chart_template_db expects nine columns: five required template columns, three
                // nullable expandField columns and the id key.
                final HashMap<String, TableInfo.Column> _columnsChartTemplateDb = new HashMap<String, TableInfo.Column>(9);
                _columnsChartTemplateDb.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("templateNameI18ns", new TableInfo.Column("templateNameI18ns", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("templateImageUrl", new TableInfo.Column("templateImageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("templateActiveImageUrl", new TableInfo.Column("templateActiveImageUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("templateSubcategory", new TableInfo.Column("templateSubcategory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("expandField1", new TableInfo.Column("expandField1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("expandField2", new TableInfo.Column("expandField2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("expandField3", new TableInfo.Column("expandField3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChartTemplateDb.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChartTemplateDb = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesChartTemplateDb = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoChartTemplateDb = new TableInfo("chart_template_db", _columnsChartTemplateDb, _foreignKeysChartTemplateDb, _indicesChartTemplateDb);
                final TableInfo _existingChartTemplateDb = TableInfo.read(db, "chart_template_db");
                if (!_infoChartTemplateDb.equals(_existingChartTemplateDb)) {
                    return new RoomOpenHelper.ValidationResult(false, "chart_template_db(com.oplus.aipaint.base.repository.database.ChartTemplateDBItem).\n"
                            + " Expected:\n" + _infoChartTemplateDb + "\n"
                            + " Found:\n" + _existingChartTemplateDb);
                }
                // In collect_personal_info, time and count are required INTEGER columns and type
                // is a required TEXT column, so no column is nullable.
                final HashMap<String, TableInfo.Column> _columnsCollectPersonalInfo = new HashMap<String, TableInfo.Column>(4);
                _columnsCollectPersonalInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectPersonalInfo.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectPersonalInfo.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCollectPersonalInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCollectPersonalInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCollectPersonalInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCollectPersonalInfo = new TableInfo("collect_personal_info", _columnsCollectPersonalInfo, _foreignKeysCollectPersonalInfo, _indicesCollectPersonalInfo);
                final TableInfo _existingCollectPersonalInfo = TableInfo.read(db, "collect_personal_info");
                if (!_infoCollectPersonalInfo.equals(_existingCollectPersonalInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "collect_personal_info(com.oplus.aipaint.base.repository.database.CollectPersonalInfoDBItem).\n"
                            + " Expected:\n" + _infoCollectPersonalInfo + "\n"
                            + " Found:\n" + _existingCollectPersonalInfo);
                }
                // Reached only when all five tables matched; the null message marks success.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "996c00ad7e449c4f30b32e94946f4faf", "7054c771c8122f821682657bc83cedc4");
        // Hands the database name and this callback to the factory from the configuration, which
        // decides which SQLite helper is returned.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * No auto migrations are declared, so the given specs map is ignored and an empty list is
     * returned; only migrations added on the builder apply.
     */
    @Override
    @NonNull
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    /**
     * The set is empty because no auto migration needs a spec class.
     */
    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports as required, so
     * Room can match converters to each DAO when the database is built.
     */
    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(CollectPersonalInfoDao.class, CollectPersonalInfoDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(VocabularyDao.class, VocabularyDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(StylizationTemplateDao.class, StylizationTemplateDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ChartTemplateDao.class, ChartTemplateDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ChartThemeDao.class, ChartThemeDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
