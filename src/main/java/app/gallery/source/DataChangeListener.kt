/*
 * Declares one callback, taking no arguments, for signalling that data has changed.
 */
package app.gallery.source

/**
 * 数据变化监听器接口
 */
interface DataChangeListener {
    fun onDataChanged()
}
