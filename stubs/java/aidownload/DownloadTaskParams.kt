// Stand-in for the AI unit SDK's download task description (aidownload.DownloadTaskParams).
package aidownload

import app.download.DownloadNotificationParams

class DownloadTaskParams {
    var name: String = ""
    var showNotification: Boolean = false
    var autoInstall: Boolean = false
    var notificationParams: DownloadNotificationParams? = null
}
