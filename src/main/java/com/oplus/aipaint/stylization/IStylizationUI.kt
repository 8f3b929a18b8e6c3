/*
 * Contract for opening the stylization screen, either normally or after a failed generation.
 */
package com.oplus.aipaint.stylization

import android.content.Context
import android.os.Bundle

interface IStylizationUI {
    fun startStylizationActivity(context: Context, data: Bundle, isEditModel: Boolean = false)

    fun restartWhenGenerateFailure(context: Context)
}
