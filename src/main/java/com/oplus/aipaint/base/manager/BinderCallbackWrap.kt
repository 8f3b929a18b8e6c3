/*
 * Pairs a client's service callback with the set of scene names it has claimed, and defines
 * equality and hashing over both fields. The callback may be null while only scenes are recorded.
 */
package com.oplus.aipaint.base.manager

import com.oplus.aipaint.open.IAiPaintPanelServiceCallback
import java.util.HashSet

/**
 * AI绘图面板服务回调包装类
 * @property callBack 回调
 * @property sceneNameSet 场景名集合
 * 将具体的回调和场景名绑定起来
 */
class BinderCallbackWrap(
    var callBack: IAiPaintPanelServiceCallback? = null,
    val sceneNameSet: HashSet<String> = HashSet()
) {

    /**
     * 按回调和场景名集合比较
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BinderCallbackWrap) return false

        if (callBack != other.callBack) return false
        if (sceneNameSet != other.sceneNameSet) return false

        return true
    }

    /**
     * 与 equals 一致，由回调和场景名集合计算
     */
    override fun hashCode(): Int {
        // A null callback contributes 0, and because both fields are mutable the hash changes
        // whenever the callback is replaced or a scene is added.
        var result = callBack?.hashCode() ?: 0
        result = 31 * result + sceneNameSet.hashCode()
        return result
    }

    /**
     * 覆盖默认的toString方法
     */
    override fun toString(): String {
        val callBackHash = "${callBack}, sceneNameSet=$sceneNameSet"
        return "BinderCallbackWrap(callBack=$callBackHash"
    }
}
