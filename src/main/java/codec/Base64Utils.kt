package codec

import android.util.Base64

/**
 * Base64 decoding for data sent by the web renderer.
 */
object Base64Utils {

    /** The decoded bytes, or null when the text is not valid Base64. */
    @JvmStatic
    fun decodeBase64(text: String): ByteArray? {
        return runCatching { Base64.decode(text, Base64.DEFAULT) }.getOrNull()
    }
}
