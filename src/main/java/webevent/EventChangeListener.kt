package webevent

import com.oplus.aipaint.base.webview.entity.DownloadFileData
import com.oplus.aipaint.base.webview.entity.InputValidateData
import com.oplus.aipaint.base.webview.entity.OutlineEditMenuInfo
import com.oplus.aipaint.base.webview.entity.RevokeRestoreStatus
import com.oplus.aipaint.base.webview.entity.WebExportData

/**
 * Receives the H5 page's events for one WebView of WebViewRenderManager. Every callback is a no-op
 * unless overridden. The manager calls the on* names; subclasses override them or one of the other
 * names a callback also goes by, which each on* name hands on to by default.
 */
open class EventChangeListener {

    open fun onWebReady() = initSuccess()

    open fun initSuccess() = g()

    open fun g() {}

    open fun onWebRenderComplete() = h()

    open fun h() {}

    open fun onStopGenerate() {}

    open fun onError(error: String?) {}

    open fun onLog(log: String?) {}

    open fun onSendBase64File(data: WebExportData) = sendBase64File(data)

    open fun sendBase64File(data: WebExportData) = onExportData(data)

    open fun onExportData(data: WebExportData) {}

    open fun onDownloadFile(data: DownloadFileData) = downloadFile(data)

    open fun downloadFile(data: DownloadFileData) {}

    open fun onClickLink(url: String) {}

    open fun onShowOutlineEditMenu(menuInfo: OutlineEditMenuInfo?) = k(menuInfo)

    open fun k(menuInfo: OutlineEditMenuInfo?) {}

    open fun onInputValidate(data: InputValidateData?) = e(data)

    open fun e(data: InputValidateData?) {}

    open fun onDataFirstChange() = c()

    open fun c() {}

    open fun onRevokeRestoreStatusChange(status: RevokeRestoreStatus?) {}

    /**
     * The page's answer to a native instruction, trimmed; empty when the page returned nothing.
     */
    open fun onInstructionResult(ins: String, result: String) = onValueCallBack(ins, result)

    open fun onValueCallBack(ins: String, jsonStr: String) = m(ins, jsonStr)

    open fun m(ins: String, jsonStr: String) {}
}
