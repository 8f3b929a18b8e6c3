package com.oplus.gallery.foundation.fileaccess.extension

/**
 * What FileExtendedContainer.clone copies: the whole file, only the original data, or only the
 * extension data.
 */
enum class CloneMode {
    WHOLE_FILE,
    ORIGINAL_ONLY,
    EXTENSION_ONLY
}
