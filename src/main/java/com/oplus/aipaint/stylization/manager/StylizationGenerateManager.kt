package com.oplus.aipaint.stylization.manager

import android.net.Uri
import com.oplus.aipaint.base.network.api.uploadFile
import kotlinx.coroutines.coroutineScope

class StylizationGenerateManager {
    suspend fun uploadImage(uri: Uri) {
        // coroutineScope returns only after every coroutine started inside it has finished.
        coroutineScope {
            uploadFile(
                uri,
                { },
                { },
            )
        }
    }
}
