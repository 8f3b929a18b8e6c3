/*
 * Describes one animatable parameter: its name, default value, interpolator and timing, with
 * equality and hashing defined over all six fields. The interpolator is the only mutable field,
 * and because it feeds equals and hashCode, reassigning it changes the spec's hash and equality.
 */
package app.selrilio

import android.animation.TimeInterpolator

/**
 * 参数规格类，定义参数的元数据
 *
 * @param name 参数名称
 * @param defaultValue 默认值
 * @param interpolator 插值器
 * @param duration 动画持续时间
 * @param delay 动画延迟
 * @param interpolatorType 插值器类型
 */
class ParamSpec<T>(
    val name: String,
    val defaultValue: T,
    var interpolator: TimeInterpolator,
    val duration: Long = 0,
    val delay: Long = 0,
    val interpolatorType: String = "bezier"
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParamSpec<*>) return false

        if (name != other.name) return false
        // Array defaults compare by reference here, so two specs with equal-content arrays are
        // unequal.
        if (defaultValue != other.defaultValue) return false
        if (interpolator != other.interpolator) return false
        if (duration != other.duration) return false
        if (delay != other.delay) return false
        if (interpolatorType != other.interpolatorType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Standard 31-multiplier hash; a null default contributes 0.
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + interpolator.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + delay.hashCode()
        result = 31 * result + interpolatorType.hashCode()
        return result
    }

    override fun toString(): String {
        // The interpolatorType is labelled ipol in this output.
        return "Param(name=$name, defaultValue=$defaultValue, interpolator=$interpolator, duration=$duration, delay=$delay, ipol=$interpolatorType)"
    }
}
