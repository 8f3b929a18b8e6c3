/*
 * Immutable record of one image: its name, file size, media type and load time.
 */
package app.stats

data class ImgStat(
    @JvmField val name: String,
    @JvmField val fileSize: Int,
    @JvmField val mediaType: String,
    @JvmField val loadTime: Int
)
