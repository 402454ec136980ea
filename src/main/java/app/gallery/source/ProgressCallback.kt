package app.gallery.source

// 统一进度回调接口
interface ProgressCallback {
    fun onProgress(progress: Int)  // 进度回调
    fun onItemProcessed(current: Int)  // 处理项回调
    /**
     * Signals the end only; it carries no result or error.
     */
    fun onComplete()  // 完成回调
}
