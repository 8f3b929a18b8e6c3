/*
 * Keeps page stats keyed by string and load stats keyed by long, and hands out the maps
 * themselves.
 */
package com.oplus.vfxsdk.common.perf

import app.stats.LoadStat
import app.stats.PageStat

class Stat {
    private var stringStats = HashMap<String, PageStat>()
    private var longStats = HashMap<Long, LoadStat>()
    fun getLongStats(): HashMap<Long, LoadStat> {
        return longStats
    }

    fun getStringStats(): HashMap<String, PageStat> {
        return stringStats
    }
}
