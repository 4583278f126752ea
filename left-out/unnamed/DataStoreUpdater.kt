/*
 * Applies an update function to a shared value under a mutex, persisting and storing the result
 * only when it differs; the initialized flag, value holder and lock come from the constructor and
 * are shared with whoever created them.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

/**
 * 内部数据存储更新器
 * 负责协调数据的原子化更新
 */
class DataStoreUpdater<T>(
    private val mutex: Mutex,
    private val initialized: Ref.BooleanRef,
    private val dataRef: Ref.ObjectRef<T>,
    private val transform: ArticleWriter<T>
) {
    /**
     * 更新数据存储内容
     * 
     * @param update 更新数据的回调函数
     * @return 更新完成后的最新数据
     */
    suspend fun updateData(update: UpdateFunction<T>): T {
        mutex.withLock {
            // 仅在初始化阶段允许调用此方法
            check(!initialized.element) {
                "InitializerApi.updateData should not be called after initialization is complete."
            }
            
            // 获取当前数据并应用更新函数
            val newData = update(dataRef.element)
            
            // 数据发生变化时才执行写入和更新
            if (newData != dataRef.element) {
                // Writing happens before the holder changes, so a failing write leaves the old
                // value in place.
                transform.writeData(newData)
                dataRef.element = newData
            }
            
            return dataRef.element
        }
    }
}
