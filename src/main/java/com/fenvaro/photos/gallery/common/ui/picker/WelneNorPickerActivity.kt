package com.fenvaro.photos.gallery.common.ui.picker

import android.content.Intent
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

/**
 * The gallery's pickers for its own screens. ALBUM-PICK lists the albums (those that can hold
 * movies too when "key-support-movies-dir" is set) and returns the tapped one as
 * "key-result-pick-album". MEDIA-PICK lists every image and video; "done" copies the picked ones into the new
 * album named "key-new-album-name".
 */
class WelneNorPickerActivity : BaseActivity() {
    private val viewModel: PickerViewModel by viewModels()
    private lateinit var adapter: PickerGridAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.picker)
        val title = findViewById<TextView>(IdRes.pickerTitle)
        val done = findViewById<TextView>(IdRes.pickerDone)
        adapter = PickerGridAdapter(Int.MAX_VALUE, { album ->
            setResult(RESULT_OK, Intent().putExtra("key-result-pick-album", album))
            finish()
        }, { picked -> done.isEnabled = picked.isNotEmpty() })
        findViewById<RecyclerView>(IdRes.pickerList).apply {
            layoutManager = GridLayoutManager(this@WelneNorPickerActivity, 3)
            adapter = this@WelneNorPickerActivity.adapter
        }
        if (intent.action == "welnenor.intent.action.ALBUM-PICK") {
            title.setText(StringRes.pick_album)
            done.isEnabled = false
            viewModel.albums.observe(this) { adapter.showAlbums(it) }
            viewModel.getAlbumData(3, 0, intent.getBooleanExtra("key-support-movies-dir", false))
        } else {
            val albumName = intent.getStringExtra("key-new-album-name") ?: ""
            title.text = albumName
            done.isEnabled = false
            done.setOnClickListener {
                viewModel.copy2NewAlbum(albumName, adapter.picked.toList(), null)
                setResult(RESULT_OK)
                finish()
            }
            // The first of the pop-up albums is the whole gallery (images and videos).
            viewModel.popAlbums.observe(this) { viewModel.getAlbumChildrenList(it.first(), 0) }
            viewModel.selectedMedia.observe(this) { adapter.showMedia(it) }
            viewModel.getPopAlbumList(0, true)
        }
    }
}
