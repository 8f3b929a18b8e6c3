package cache

import com.oplus.aipaint.base.network.api.CloudPaintApi
import com.oplus.aipaint.base.network.api.entity.UpLoads
import com.oplus.aipaint.common.utils.CoroutineScopes
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

/**
 * Keeps, for the life of the process, what an uploaded image was stored as on the server, keyed by
 * the image's URI string, so the same image is not uploaded twice.
 */
object ProcessWarmupHelper {

    private val uploadsCache = ConcurrentHashMap<String, UpLoads>()

    @JvmStatic
    fun getCachedUploads(key: String): UpLoads? = uploadsCache[key]

    @JvmStatic
    fun cacheUploads(key: String, uploads: UpLoads?) {
        if (uploads == null) uploadsCache.remove(key) else uploadsCache[key] = uploads
    }

    /**
     * Readies the process for a panel that is about to open: the cloud client is built off the
     * main thread, so the panel's first request does not wait for it.
     */
    @JvmStatic
    fun warmUp() {
        CoroutineScopes.ioScope.launch {
            runCatching { CloudPaintApi.getApi() }
        }
    }
}
