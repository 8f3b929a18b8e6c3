package app.selrilio

import com.oplus.vfxsdk.common.ChannelData

/**
 * ChannelData类型数据读取器接口
 *
 * 定义从ChannelData中读取数据的方法
 */
interface ChannelReader {
    /**
     * 从ChannelData中读取指定键和索引的值
     *
     * @param channelData 通道数据对象
     * @param key 数据键名
     * @param index 数组索引
     * @return 读取到的数据值，类型取决于具体实现
     */
    fun getChannelValue(channelData: ChannelData?, key: String, index: Int): Any
}
