/*
 * Float-array parameter; getInitialValue returns a clone, so editing the result leaves the stored
 * array unchanged.
 */
package app.selrilio

/**
 * Float数组参数具体实现类
 *
 * 该类继承自AnimatableParam，专门用于管理Float数组类型的动画参数
 */
class FloatArrayParam(
    param: ParamSpec<FloatArray>,
    updater: ParamUpdater
) : AnimatableParam<FloatArray>(param, updater) {

    @Throws(CloneNotSupportedException::class)
    override fun getInitialValue(): FloatArray {
        return getValue().clone()
    }
}
