/*
 * Enumerates string-named instructions for theme and language setup, data updates, export and page
 * content, outline item moves, inserts and deletes, validation, edit cancel, and revoke, restore
 * and history handling. Each value holds the exact string, separate from the constant's name.
 */
package com.oplus.aipaint.base.webview.entity

enum class NativeInstruction(val value: String) {
    SET_SYSTEM_THEME("setSystemTheme"),

    UPDATE_DATA("updateData"),

    EXPORT_FILE("exportFile"),

    GET_PAGE_CONTENT("getPageContent"),

    SET_LANGUAGE_SOURCE("setLanguageSource"),

    MOVE_ITEM_UP("moveItemUp"),
    MOVE_ITEM_DOWN("moveItemDown"),
    DELETE_ITEM("deleteItem"),

    ADD_NEW_ITEM("addNewItem"),
    ADD_NEW_CHILD_ITEM("addNewChildItem"),

    CHECK_DATA_VALID("checkDataValid"),

    INPUT_ELE_AUTO_SCROLL("inputEleAutoScroll"),

    EDIT_CANCEL("editCancel"),

    GET_OUTLINE_EDIT_MENU_POSITION("getOutlineEditMenuPosition"),

    CLICK_REVOKE("clickRevoke"),

    CLICK_RESTORE("clickRestore"),

    CLEAR_EDIT_HISTORY("clearEditHistory"),

    GET_HISTORY_DATA("getHistoryData"),

    RESTORE_HISTORY_DATA("restoreHistoryData");

}
