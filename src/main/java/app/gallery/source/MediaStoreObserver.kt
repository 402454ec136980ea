/*
 * Watches content changes and debounces them: each onChange restarts a one-second timer on the
 * main thread. When the timer fires, the data source cache is invalidated, unless the shared
 * selfChange flag asks to skip that one reload.
 */
package app.gallery.source

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

class MediaStoreObserver(
    private val dataSource: MediaDataSource,
    handler: Handler
) : ContentObserver(handler) {
    // 创建一个主线程的 Handler，用于处理消息队列（例如延迟执行任务）
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            // 134：重新加载全部媒体项的消息
            134 -> {
                // 如果 selfChange 为 true，只将其复位为 false，不重新加载
                if (selfChange) {
                    // Consumes the skip flag, so each time it is set only one pending reload is
                    // skipped.
                    selfChange = false
                } else {
                    // 否则通知数据源重新加载所有媒体项数据
                    dataSource.invalidateCache()
                    Log.i("MediaStoreObserver", "onReloadAll")
                }
            }
        }
        // 返回 true 以表示已处理此消息
        true
    }

    // 定义伴生对象（类似于 Java 中的静态方法和字段）
    companion object {
        // 为 true 时跳过下一次重新加载，默认为 false
        var selfChange = false
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        Log.i("MediaStoreObserver", "onChange: selfChange = ${MediaStoreObserver.selfChange}, uri = $uri")
        scheduleReload()
    }

    private fun scheduleReload() {
        // Dropping the pending message first means a burst of changes within one second yields a
        // single reload, one second after the last change.
        handler.removeMessages(134)
        handler.sendEmptyMessageDelayed(134, 1000)
    }

}
