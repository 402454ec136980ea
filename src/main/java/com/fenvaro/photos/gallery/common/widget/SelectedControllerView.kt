/*
 * Bottom action bar for selected media, with delete, edit, share, rename, favorite and more
 * buttons, each paired with a label kept in the same enabled and selected state. The host picks a
 * layout with setEditMode and mIsSimpleMode, then refreshes button state from the current
 * selection through updateEnabledState and updateForSelectionCount. Clicks are routed to
 * ControllerCallback. favoriteSelected holds the favorite toggle so that a click can flip it, and
 * hiding the view disables delete, share and edit.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import welnenor.R
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

class SelectedControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private val deleteButton: LinearLayout
    private val editButton: LinearLayout
    private val shareButton: LinearLayout
    private val renameButton: LinearLayout
    private val favoriteButton: LinearLayout
    private val moreButton: LinearLayout

    private val deleteLabel: View
    private val editLabel: View
    private val shareLabel: View
    private val renameLabel: View
    private val favoriteLabel: View
    private val moreLabel: View

    /**
     * Receiver for all button clicks; while it is null, clicks do nothing, and the favorite toggle
     * stays as it is.
     */
    var mCallback: ControllerCallback? = null

    /**
     * True when every item of the last non-empty list passed to updateEnabledState is a favorite;
     * favorite clicks flip it.
     */
    private var favoriteSelected = true
    /**
     * Becomes true only after every view has been looked up, so onVisibilityChanged never touches
     * unassigned fields.
     */
    private var initialized = false

    init {
        LayoutInflater.from(context).inflate(R.layout.selected_controller_view, this, true)
        deleteButton = findViewById(R.id.welnenor_selected_bottom_delete)
        editButton = findViewById(R.id.welnenor_selected_bottom_edit)
        shareButton = findViewById(R.id.welnenor_selected_bottom_share)
        renameButton = findViewById(R.id.welnenor_selected_bottom_rename)
        favoriteButton = findViewById(R.id.welnenor_selected_bottom_favorite)
        moreButton = findViewById(R.id.welnenor_selected_botttom_more)

        deleteLabel = findViewById(R.id.tv_welnenor_selected_bottom_delete)
        editLabel = findViewById(R.id.tv_welnenor_selected_bottom_edit)
        shareLabel = findViewById(R.id.tv_welnenor_selected_bottom_share)
        renameLabel = findViewById(R.id.tv_welnenor_selected_bottom_rename)
        favoriteLabel = findViewById(R.id.tv_welnenor_selected_bottom_favorite)
        moreLabel = findViewById(R.id.tv_welnenor_selected_botttom_more)

        deleteButton.setOnClickListener(this)
        editButton.setOnClickListener(this)
        shareButton.setOnClickListener(this)
        renameButton.setOnClickListener(this)
        favoriteButton.setOnClickListener(this)
        moreButton.setOnClickListener(this)

        initialized = true
    }

    /**
     * Only hides or shows edit. A later setEditMode(false) keeps edit hidden while this value is
     * true.
     */
    var mIsSimpleMode: Boolean = false
    set(value) {
        field = value
        val visibility = if (value) GONE else VISIBLE
        editButton.visibility = visibility
    }

    /**
     * Edit mode leaves delete as it is and shows rename, while hiding share, edit, favorite and
     * more; leaving edit mode reverses this, with edit still subject to mIsSimpleMode.
     */
    fun setEditMode(editMode: Boolean) {
        if (editMode) {
            shareButton.visibility = GONE
            renameButton.visibility = VISIBLE
            editButton.visibility = GONE
            favoriteButton.visibility = GONE
            moreButton.visibility = GONE
        } else {
            shareButton.visibility = VISIBLE
            renameButton.visibility = GONE
            editButton.visibility = if (mIsSimpleMode) GONE else VISIBLE
            favoriteButton.visibility = VISIBLE
            moreButton.visibility = VISIBLE
        }
    }

    fun updateEnabledState(mediaList: List<MediaItem>?) {
        // A null or empty selection disables every button and label except rename, and clears the
        // favorite highlight.
        if (mediaList.isNullOrEmpty()) {
            shareButton.isEnabled = false
            editButton.isEnabled = false
            deleteButton.isEnabled = false
            favoriteButton.isEnabled = false
            favoriteButton.isSelected = false
            moreButton.isEnabled = false
            shareLabel.isEnabled = false
            editLabel.isEnabled = false
            deleteLabel.isEnabled = false
            favoriteLabel.isEnabled = false
            favoriteLabel.isSelected = false
            moreLabel.isEnabled = false
            return
        }

        deleteButton.isEnabled = true
        moreButton.isEnabled = true
        favoriteButton.isEnabled = true

        deleteLabel.isEnabled = true
        moreLabel.isEnabled = true
        favoriteLabel.isEnabled = true

        // Starts true and drops to false at the first item that is not a favorite.
        favoriteSelected = true
        var hasPic = false
        var hasVideo = false
        // The loop stops once both an image and a video are seen and an item is found that is
        // not a favorite.
        for (item in mediaList) {
            if (!item.favorite) {
                favoriteSelected = false
            }
            if (item is ImageItem) {
                hasPic = true
                if (hasVideo && !favoriteSelected) {
                    break
                }
            } else if (item is VideoItem) {
                hasVideo = true
                if (hasPic && !favoriteSelected) {
                    break
                }
            }
        }

        favoriteButton.isSelected = favoriteSelected
        favoriteLabel.isSelected = favoriteSelected

        // A mix of images and videos disables share and edit together.
        if (hasPic && hasVideo) {
            shareButton.isEnabled = false
            editButton.isEnabled = false

            shareLabel.isEnabled = false
            editLabel.isEnabled = false

        } else {
            shareButton.isEnabled = true
            shareLabel.isEnabled = true

            // Edit needs 2 to 9 items and no video. Three images enable it; one image, ten images,
            // or any set holding a video disable it.
            val selected = mediaList.size
            editButton.isEnabled = selected in 2..9 && !hasVideo
            editLabel.isEnabled = selected in 2..9 && !hasVideo
        }
    }

    /**
     * Rename needs exactly one item and delete at least one. This also sets delete, so whichever
     * of this and updateEnabledState runs last decides delete's state.
     */
    fun updateForSelectionCount(count: Int) {
        renameButton.isEnabled = count == 1
        renameLabel.isEnabled = count == 1
        deleteButton.isEnabled = count > 0
        deleteLabel.isEnabled = count > 0
    }

    override fun onClick(v: View?) {
        // The !! throws for a null view. Ids are matched against the six button containers, which
        // are the only views given this listener.
        val id = v!!.id
        if (id == R.id.welnenor_selected_bottom_delete) {
            mCallback?.onDelete()
        } else if (id == R.id.welnenor_selected_bottom_edit) {
            mCallback?.edit()
        } else if (id == R.id.welnenor_selected_bottom_share) {
            mCallback?.onShare()
        } else if (id == R.id.welnenor_selected_bottom_rename) {
            mCallback?.onRename()
        } else if (id == R.id.welnenor_selected_bottom_favorite) {
            mCallback?.let {
                // Flips the local state without waiting for the host, so the toggle shows the new
                // value at once. For example, clicking with an all-favorite selection sends false
                // and clears the highlight.
                if (favoriteSelected) {
                    favoriteSelected = false
                    it.onFavoriteToggled(false)
                    favoriteButton.isSelected = false
                    favoriteLabel.isSelected = false
                } else {
                    it.onFavoriteToggled(true)
                    favoriteSelected = true
                    favoriteButton.isSelected = true
                    favoriteLabel.isSelected = true
                }
            }
        } else if (id == R.id.welnenor_selected_botttom_more) {
            mCallback?.onMore(moreButton)
        }
    }

    /**
     * Rename, favorite and more keep their enabled state when hidden. Only delete, share and edit
     * are disabled, and they stay so until the next update call.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == GONE && initialized) {
            deleteLabel.isEnabled = false
            shareLabel.isEnabled = false
            editLabel.isEnabled = false
            deleteButton.isEnabled = false
            shareButton.isEnabled = false
            editButton.isEnabled = false
        }
    }

    /**
     * Every method has an empty default, so a host overrides only the actions it handles.
     */
    interface ControllerCallback {
        fun onRename() {}

        fun edit() {}

        fun onShare() {}

        fun onDelete() {}

        fun onFavoriteToggled(favorite: Boolean) {}

        fun onMore(view: View) {}
    }
}
