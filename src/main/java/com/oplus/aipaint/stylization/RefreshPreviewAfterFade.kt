/*
 * Suspends 200 ms, then re-applies the center crop on the fragment's image; cancelling the
 * coroutine first skips it.
 */
package com.oplus.aipaint.stylization

import kotlinx.coroutines.delay

/**
 * 淡入动画开始后延迟 200ms 刷新预览图。
 */
internal suspend fun refreshPreviewAfterFade(fragment: StylizationGenerateFragment) {
    delay(200L)
    fragment.image.notifyCenterCropCurrent()
}
