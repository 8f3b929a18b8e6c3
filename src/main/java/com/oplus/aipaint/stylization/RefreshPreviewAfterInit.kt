/*
 * Suspends 400 ms before re-applying the fragment image's center crop; cancellation during the
 * wait skips it.
 */
package com.oplus.aipaint.stylization

import kotlinx.coroutines.delay

/**
 * 初始化数据后延迟 400ms 刷新预览图。
 */
internal suspend fun refreshPreviewAfterInit(fragment: StylizationGenerateFragment) {
    delay(400L)
    fragment.image.notifyCenterCropCurrent()
}
