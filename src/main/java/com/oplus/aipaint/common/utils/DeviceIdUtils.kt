package com.oplus.aipaint.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Ids taken from the clock. [getId] is the id of the current day, its local midnight in
 * milliseconds: the personal-data counters add up one day's uses under it. [timeStamp] marks
 * exported file names.
 */
object DeviceIdUtils {

    @JvmStatic
    fun getId(): Long {
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    @JvmStatic
    fun timeStamp(): String {
        return SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    }
}
