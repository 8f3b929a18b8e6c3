/*
 * Float parameter whose initial value is simply its current value, with no copying needed.
 */
package app.selrilio

/**
 * Float参数具体实现类
 *
 * 该类继承自AnimatableParam，专门用于管理Float类型的动画参数
 */
class FloatParam(
    param: ParamSpec<Float>,
    updater: ParamUpdater
) : AnimatableParam<Float>(param, updater) {

    override fun getInitialValue(): Float {
        return getValue()
    }
}
