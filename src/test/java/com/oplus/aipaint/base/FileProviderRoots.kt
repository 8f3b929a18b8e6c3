package com.oplus.aipaint.base

import androidx.core.content.FileProvider

/**
 * FileProvider keeps the folders it serves per authority for the life of the process, while
 * Robolectric gives every test new app folders: a test that makes provider URIs calls this first.
 */
fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
