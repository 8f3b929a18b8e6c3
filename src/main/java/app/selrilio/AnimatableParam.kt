/*
 * Stores a parameter value, initially its spec's default, and notifies the updater under the
 * spec's name when it changes.
 */
package app.selrilio

/**
 * 动画参数基类
 *
 * 设计为泛型类，支持不同类型的参数管理
 */
abstract class AnimatableParam<T>(
    val param: ParamSpec<T>,
    private val updater: ParamUpdater
) : ValueProvider<T> {
    private var value: T = param.defaultValue

    override fun getValue(): T {
        return value
    }

    open fun setValue(newValue: T) {
        value = newValue
    }

    /**
     * 更新参数值
     *
     * @param newValue 新的参数值
     */
    open fun updateValue(newValue: T) {
        // Unchanged values skip the callback; arrays compare by reference here.
        if (getValue() != newValue) {
            setValue(newValue)
            // 直接使用参数名进行回调
            updater.onValueChanged(param.name, newValue as Any)
        }
    }
}
