// Stand-in for the AI unit SDK's plugin download facade (aidownload.DownloadFacade). The AI unit
// app, which really downloads and installs the plugins, is not on this host: this keeps each
// plugin's download state here. A query answers the state through onQuery; a started task is
// "downloading" (state 4) until the AI unit would report its end, which this host never does.
package aidownload

import android.content.Context
import com.oplus.aiunit.download.core.DownloadInfo
import com.oplus.aiunit.download.core.DownloadListener

object DownloadFacade {

    const val STATE_DOWNLOADING = 4

    private val states = HashMap<String, Int>()
    private val listeners = HashMap<String, DownloadListener>()

    @JvmStatic
    fun startDownload(context: Context, name: String, listener: DownloadListener, type: Int, query: Boolean) {
        val info = DownloadInfo().apply {
            this.name = name
            state = synchronized(states) { states[name] ?: -1 }
        }
        listener.onQuery(info)
    }

    @JvmStatic
    fun startDownloadTask(context: Context, params: DownloadTaskParams) {
        synchronized(states) { states[params.name] = STATE_DOWNLOADING }
        val listener = synchronized(listeners) { listeners[params.name] }
        listener?.onPrepare(0, 0)
        listener?.onStart(0, 0)
    }

    @JvmStatic
    fun registerDownloadListener(context: Context, name: String, listener: DownloadListener) {
        synchronized(listeners) { listeners[name] = listener }
    }

    @JvmStatic
    fun removeDownloadListener(name: String) {
        synchronized(listeners) { listeners.remove(name) }
    }

    /** The state the AI unit holds for a plugin (-1 when it never started). */
    @JvmStatic
    fun queryState(name: String): Int = synchronized(states) { states[name] ?: -1 }
}
