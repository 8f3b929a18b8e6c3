/*
 * Mutable per-page counters, zero or empty on creation, plus per-instance lists that collect the
 * page's ImgStat and AnimStat records.
 */
package app.stats

class PageStat {
    @JvmField var pageName: String = ""
    @JvmField var pageIndex: Int = 0
    @JvmField var maxDepth: Int = 0
    @JvmField var loadCount: Int = 0
    @JvmField var viewCount: Int = 0
    @JvmField var animCount: Int = 0
    @JvmField var elapsedMs: Int = 0
    @JvmField var frameRate: Int = 0

    val imgStats: ArrayList<ImgStat> = ArrayList()
    val animStats: ArrayList<AnimStat> = ArrayList()
}
