package app.stats

import com.oplus.vfxsdk.common.perf.Stat

open class StatRegistry {

    companion object Lookup {

        fun getStat(): Stat {
            return StatRegistry.stat
        }

        // Returns the stat registered under the id, creating and registering one on first use.
        fun getLoadStat(id: Long): LoadStat? {
            if (stat.getLongStats().get(id) != null) {
                // This cast throws if a different type is stored under the same id.
                return stat.getLongStats().get(id) as LoadStat
            }
            val loadStat = LoadStat()
            stat.getLongStats().put(id, loadStat)
            return loadStat
        }

        // Returns the stat registered under the screen id, creating and registering one on first use.
        fun getPageStat(screenId: String): PageStat? {
            if (stat.getStringStats().get(screenId) != null) {
                return stat.getStringStats().get(screenId) as PageStat
            }
            val pageStat = PageStat()
            stat.getStringStats().put(screenId, pageStat)
            return pageStat
        }

        /**
         * One shared Stat per process; both lookups register into its maps.
         */
        private var stat: Stat = Stat()
    }
}
