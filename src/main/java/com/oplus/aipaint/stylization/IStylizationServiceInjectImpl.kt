/*
 * Answers the direct-launch check by delegating to the object returned by
 * StylizationGenerateManager.acquire().
 */
package com.oplus.aipaint.stylization

import androidx.annotation.Keep
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager

@Keep
class IStylizationServiceInjectImpl : IStylizationService{
    override fun canLaunchDirectly(): Boolean {
        return StylizationGenerateManager.acquire().canLaunchDirectly()
    }
}
