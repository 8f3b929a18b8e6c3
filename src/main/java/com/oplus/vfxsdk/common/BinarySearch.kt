/*
 * Binary search over an array sorted by a selected key, returning the index of a match or, without
 * one, the insertion point.
 */
package com.oplus.vfxsdk.common

object BinarySearch {
    fun <E, T: Comparable<T>> Array<out E>.binarySearch(key : T , selector: (E) -> T): Int {
        var low = 0
        var high = this.size - 1

        while ( low <= high ) {
            val mid = (low + high) / 2 ;
            val midUser = this[mid]
            val midVal = selector(midUser)

            val cmp = key.compareTo(midVal)
            if(cmp < 0) {
                high = mid - 1
            }
            else if(cmp > 0) {
                low = mid + 1
            }
            else {
                return mid
            }
        }

        // Without a match, low is where key would go: keys [1,3,5] with key 4 end with low=2; an
        // empty array gives 0.
        return low
    }
}
