// Stand-in for the OS wrapper of the platform's settings-search contract: the column layout system
// Settings reads from a search-indexables provider (raw rows and non-indexable keys) and the paths
// it queries them under.
package com.oplus.wrapper.provider;

public final class SearchIndexablesContract {
    public static final String INDEXABLES_XML_RES_PATH = "settings/indexables_xml_res";
    public static final String INDEXABLES_RAW_PATH = "settings/indexables_raw";
    public static final String NON_INDEXABLES_KEYS_PATH = "settings/non_indexables_key";

    public static final String[] INDEXABLES_RAW_COLUMNS = new String[]{
            "rank",
            "title",
            "summaryOn",
            "summaryOff",
            "entries",
            "keywords",
            "screenTitle",
            "className",
            "iconResId",
            "intentAction",
            "intentTargetPackage",
            "intentTargetClass",
            "key",
            "user_id",
    };

    public static final int COLUMN_INDEX_RAW_RANK = 0;
    public static final int COLUMN_INDEX_RAW_TITLE = 1;
    public static final int COLUMN_INDEX_RAW_KEYWORDS = 5;
    public static final int COLUMN_INDEX_RAW_SCREEN_TITLE = 6;
    public static final int COLUMN_INDEX_RAW_INTENT_ACTION = 9;
    public static final int COLUMN_INDEX_RAW_INTENT_TARGET_PACKAGE = 10;
    public static final int COLUMN_INDEX_RAW_INTENT_TARGET_CLASS = 11;
    public static final int COLUMN_INDEX_RAW_KEY = 12;

    public static final String COLUMN_KEY_VALUE = "key";

    private SearchIndexablesContract() {
    }
}
