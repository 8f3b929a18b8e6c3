package app.selrilio

/**
 * 值提供者接口
 *
 * @param T 返回值的类型
 */
interface ValueProvider<T> {
    /**
     * 获取初始值
     */
    @Throws(CloneNotSupportedException::class)
    fun getInitialValue(): T

    /**
     * 获取当前值
     *
     * @return 当前的值
     */
    fun getValue(): T
}
