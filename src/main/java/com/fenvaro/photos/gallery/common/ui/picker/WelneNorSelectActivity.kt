/*
 * Loads the list for the requested media type through PickerViewModel and shows it in
 * PickerGridAdapter, which stops adding at maxPicked. done is enabled only while at least
 * minPicked items are picked. On done, the picked items' URIs are collected and either returned as
 * the result when a caller waits for one, or passed to the host callback's openCollageList. The
 * activity finishes either way.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.picker.viewmodel.PickerViewModel
import app.ui.IdRes
import app.ui.LayoutRes
import app.ui.StringRes
import app.ui.base.BaseActivity
import lib.media.photos.gallery.common.util.GalleryCallbackHelper

/**
 * Picks "key-min-picked" to "key-max-picked" items of "key-media-type" for the editor. "done"
 * returns their URIs ("key-result-uris") and file paths ("key-select-paths") to a caller waiting
 * for a result (action SELECT), or
 * hands them to the host app's editor, which reads the editor type ("key-editor-type") from
 * this activity's intent.
 */
class WelneNorSelectActivity : BaseActivity() {
    private val viewModel: PickerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.picker)
        // Without extras the range is 1 to 9 items, and the media type is 1.
        val minPicked = intent.getIntExtra("key-min-picked", 1)
        val maxPicked = intent.getIntExtra("key-max-picked", 9)
        val title = findViewById<TextView>(IdRes.pickerTitle)
        val done = findViewById<TextView>(IdRes.pickerDone)
        title.text = getString(StringRes.pick_media, minPicked, maxPicked)
        done.isEnabled = false
        // The album callback does nothing because only media is shown here. Example: with
        // minPicked 2, done is enabled at the second pick and disabled again if one is unpicked.
        val adapter = PickerGridAdapter(maxPicked, {}, { picked -> done.isEnabled = picked.size >= minPicked })
        findViewById<RecyclerView>(IdRes.pickerList).apply {
            layoutManager = GridLayoutManager(this@WelneNorSelectActivity, 3)
            this.adapter = adapter
        }
        done.setOnClickListener {
            // Items without a URI or without a path are left out of their own list, so the two
            // returned lists can differ in length.
            val uris = ArrayList<Uri>(adapter.picked.mapNotNull { it.getMediaUri() })
            // callingActivity is set only when a caller started this activity for a result;
            // otherwise the picks go straight to the editor.
            if (callingActivity != null) {
                setResult(RESULT_OK, Intent().putParcelableArrayListExtra("key-result-uris", uris)
                    .putStringArrayListExtra("key-select-paths", ArrayList(adapter.picked.mapNotNull { it.path }))
                    .putExtra("key-editor-type", intent.getStringExtra("key-editor-type")))
            } else {
                GalleryCallbackHelper.getProxy()?.getWelneNorCallback()?.openCollageList(this, uris)
            }
            finish()
        }
        viewModel.selectedMedia.observe(this) { adapter.showMedia(it) }
        viewModel.getSelectListData(intent.getIntExtra("key-media-type", 1))
    }
}
