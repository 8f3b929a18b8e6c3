/*
 * Keep-annotated holder for one named uniform: its type, values, delay, duration (default 400),
 * interpolation name, and bezier and spring parameters from EasingDefaults.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep

@Keep
data class UniformValue (
    val name : String,
    val type: UniformType,
    var values: Array<Any>,
    val delay:Int = 0,
    val duration:Long = 400,
    val ipol : String,
    val bezier: FloatArray = EasingDefaults.bezier(),
    val spring: FloatArray = EasingDefaults.spring()
)
