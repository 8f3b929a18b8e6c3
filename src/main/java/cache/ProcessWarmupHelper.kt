package cache

import com.oplus.aipaint.base.network.api.entity.UpLoads
import java.util.concurrent.ConcurrentHashMap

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
}
