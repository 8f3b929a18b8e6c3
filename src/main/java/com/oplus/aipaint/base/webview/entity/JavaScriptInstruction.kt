/*
 * Enumerates instructions named by strings such as onWebReady, stopGenerate, downloadFile and
 * onRevokeRestoreStatusChange. Each value holds the exact string, separate from the constant's
 * name, so renaming a constant leaves its string unchanged.
 */
package com.oplus.aipaint.base.webview.entity

enum class JavaScriptInstruction(val value: String) {

    ON_WEB_READY("onWebReady"),
    ON_WEB_RENDER_COMPLETE("onWebRenderComplete"),

    STOP_GENERATE("stopGenerate"),
    SET_LOG("setLog"),
    ON_ERROR("onError"),
    SEND_BASE64_FILE("sendBase64File"),

    DOWNLOAD_FILE("downloadFile"),

    ON_CLICK_LINK("onClickLink"),

    SHOW_OUTLINE_EDIT_MENU("showOutlineEditMenu"),
    ON_INPUT_VALIDATE("onInputValidate"),
    ON_DATA_FIRST_CHANGE("onDataFirstChange"),
    ON_REVOKE_RESTORE_STATUS_CHANGE("onRevokeRestoreStatusChange");


}
