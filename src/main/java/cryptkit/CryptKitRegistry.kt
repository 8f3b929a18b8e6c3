package cryptkit

import com.lorvirel.crypto.api.AndesCryptoKit
import com.lorvirel.crypto.entity.ConfigureEntity
import com.lorvirel.crypto.scheme.ServiceBasedKMS
import java.util.concurrent.ConcurrentHashMap

/**
 * Per-host KMS registry for request/response encryption (SignHeaderInterceptor). A host has a KMS
 * only after [registerServiceKms]; every other host is sent in plain text.
 */
object CryptKitRegistry {

    private val serviceKms = ConcurrentHashMap<String, AndesCryptoKit>()

    /**
     * Builds a [ServiceBasedKMS] for the server's public key and registers it for [host].
     */
    fun registerServiceKms(host: String, publicKey: String) {
        serviceKms[host] = ServiceBasedKMS(ConfigureEntity(publicKey))
    }

    fun getServiceKms(host: String): AndesCryptoKit? = serviceKms[host]
}
