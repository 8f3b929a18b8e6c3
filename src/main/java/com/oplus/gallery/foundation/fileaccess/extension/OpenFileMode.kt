package com.oplus.gallery.foundation.fileaccess.extension

/**
 * How FileExtendedContainer opens a file; [mode] is the matching ContentResolver open mode.
 */
enum class OpenFileMode(val mode: String) {
    MODE_READ("r"),
    MODE_READ_AND_WRITE("rw"),
    MODE_READ_AND_WRITE_AND_TRUNC("rwt")
}
