/*
 * Int parameter whose getInitialValue returns the current value directly, as Int is immutable.
 */
package app.selrilio

/**
 * Int参数具体实现类
 *
 * 该类继承自AnimatableParam，专门用于管理Int类型的动画参数
 */
class IntParam(
    param: ParamSpec<Int>,
    updater: ParamUpdater
) : AnimatableParam<Int>(param, updater) {

    override fun getInitialValue(): Int {
        return getValue()
    }
}
