package app.selrilio

import com.oplus.vfxsdk.common.ChannelData

/**
 * 参数更新接口
 *
 * 该接口定义了参数更新的方法
 */
interface ParamUpdater {
    /**
     * 通知参数值已更新
     *
     * @param key 参数键名
     * @param value 更新后的参数值
     */
    fun onValueChanged(key: String, value: Any)

    /**
     * 设置 ChannelData 数据
     *
     * 默认实现，通过通知参数值变化来处理
     *
     * @param channelData 通道数据对象
     * @param key 数据键名
     * @param value 要设置的值，支持多种类型
     * @param index 数组索引
     */
    fun setChannelValue(channelData: ChannelData?, key: String, value: Any, index: Int) {
        onValueChanged(key, value)
    }
}
