/*
 * Contract for checking whether stylization can be launched directly.
 */
package com.oplus.aipaint.stylization

interface IStylizationService {
    fun canLaunchDirectly(): Boolean
}
