/*
 * Suspends 200 ms, then re-applies the center crop on the fragment's image; cancelling beforehand
 * skips the refresh.
 */
package com.oplus.aipaint.stylization

import kotlinx.coroutines.delay

/**
 * 缩略图初始化后延迟 200ms 刷新预览图。
 */
internal suspend fun refreshPreviewAfterThumbnail(fragment: StylizationGenerateFragment) {
    delay(200L)
    fragment.image.notifyCenterCropCurrent()
}
