/*
 * Shows a bottom sheet of details for one media item passed in its arguments. newInstance stores
 * the item in a Bundle under "media_item". onCreateView inflates the layout and caches each text
 * view and row layout, and onViewCreated then reads the item back, checks its file, opens its EXIF
 * data and fills the rows. Rows whose data is missing are hidden with View.GONE and still get the
 * not-available text. The size and path rows are filled whenever both the file check and the EXIF
 * check pass.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.media.ExifInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import app.gallery.source.util.DateUtils

import app.ui.IdRes
import app.ui.LayoutRes
import app.ui.StringRes

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.File

import kotlin.math.roundToInt

class MediaInfoSheet : BottomSheetDialogFragment() {
    /**
     * Each view field is lateinit and is assigned in onCreateView, which must run before
     * onViewCreated reads these fields.
     */
    private lateinit var nameView: AppCompatTextView
    private lateinit var timeView: AppCompatTextView
    private lateinit var locationView: AppCompatTextView
    private lateinit var resolutionView: AppCompatTextView
    private lateinit var durationView: AppCompatTextView
    private lateinit var sizeView: AppCompatTextView
    private lateinit var pathView: AppCompatTextView
    private lateinit var deviceView: AppCompatTextView
    private lateinit var focalLengthView: AppCompatTextView
    private lateinit var apertureView: AppCompatTextView

    /**
     * These row containers are switched between VISIBLE and GONE. The name, time, size and path
     * rows have no container field, so they are never hidden here.
     */
    private lateinit var resolutionLayout: LinearLayout
    private lateinit var durationLayout: LinearLayout
    private lateinit var deviceLayout: LinearLayout
    private lateinit var locationLayout: LinearLayout
    private lateinit var focalLengthLayout: LinearLayout
    private lateinit var apertureLayout: LinearLayout

    // Formats a byte count as whole kilobytes below 1 MB, otherwise as megabytes with two decimals.
    private fun formatSize(size: Long): String {
        // size2 is whole kilobytes. For example, 500,000 bytes gives 488 and is shown as "488k".
        // 3,670,016 bytes gives 3584 KB, which is 3 MB plus 512/1024 = 0.5 rounded to hundredths;
        // the Float sum prints as "3.5m".
        val size2 = size / 1024
        return if (size2 < 1024)
            "${size / 1024}k"
        else
            "${size2 / 1024 + (size2 % 1024 / 1024f * 100).roundToInt() / 100f}m"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every id looked up below must exist in this layout. The lookups happen once, here, so
        // onViewCreated only assigns text and visibility.
        val view = View.inflate(context, LayoutRes.media_detail_sheet, container)
        nameView = view.findViewById(IdRes.name)
        timeView = view.findViewById(IdRes.time)
        locationView = view.findViewById(IdRes.location)
        resolutionView = view.findViewById(IdRes.resolution)
        durationView = view.findViewById(IdRes.duration)
        sizeView = view.findViewById(IdRes.size)
        pathView = view.findViewById(IdRes.path)
        deviceView = view.findViewById(IdRes.device)
        focalLengthView = view.findViewById(IdRes.focal_length)
        apertureView = view.findViewById(IdRes.aperture)
        resolutionLayout = view.findViewById(IdRes.resolution_layout)
        durationLayout = view.findViewById(IdRes.duration_layout)
        deviceLayout = view.findViewById(IdRes.device_layout)
        locationLayout = view.findViewById(IdRes.location_layout)
        focalLengthLayout = view.findViewById(IdRes.focal_length_layout)
        apertureLayout = view.findViewById(IdRes.aperture_layout)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The key must match the one newInstance writes. With no item or no current path the
        // method returns silently, and every row keeps the layout's own text.
        val item = arguments?.getParcelable<MediaItem>("media_item") ?: return
        val path = item.getCurrentPath() ?: return
        val file = File(path)
        // A missing file and unreadable EXIF lead to the same toast and an early return before any
        // row is filled. The toast and dismiss() run only while the fragment still has a context.
        if (!file.exists()) {
            context?.let {
                Toast.makeText(it, StringRes.media_unreadable, Toast.LENGTH_SHORT).show()
                dismiss()
            }
            return
        }
        nameView.text = file.name
        // The time row is formatted from item.id, not from a file or EXIF date.
        timeView.text = DateUtils.formatDate(item.id)

        // Constructing ExifInterface reads the file's metadata. Any exception while doing so ends
        // the method the same way a missing file does, after the name and time rows are already
        // set.
        val exif = try {
            ExifInterface(path)
        } catch (e: Exception) {
            context?.let {
                Toast.makeText(it, StringRes.media_unreadable, Toast.LENGTH_SHORT).show()
                dismiss()
            }
            return
        }

        // An item that is neither ImageItem nor VideoItem matches no branch, so its resolution and
        // duration rows keep the layout's state.
        when (item) {
            is ImageItem -> {
                // Item dimensions are used only when both are nonzero; otherwise the EXIF width
                // and length tags are shown. This branch never sets resolutionLayout to VISIBLE,
                // so that row keeps the layout's visibility.
                if (item.width != 0 && item.height != 0) {
                    resolutionView.text = "${item.width} x ${item.height}"
                } else {
                    resolutionView.text = "${exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)} x ${
                        exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
                    }"
                }
                durationLayout.visibility = View.GONE
            }

            is VideoItem -> {
                // The resolution value is chosen in order: resolution first, then the
                // width/height pair if either is nonzero. Otherwise the row is hidden.
                if (item.resolution != null) {
                    resolutionView.text = item.resolution.toString()
                    resolutionLayout.visibility = View.VISIBLE
                } else if (item.width != 0 || item.height != 0) {
                    resolutionView.text = "${item.width} x ${item.height}"
                    resolutionLayout.visibility = View.VISIBLE
                } else {
                    resolutionLayout.visibility = View.GONE
                }
                durationLayout.visibility = View.VISIBLE
                // Videos always show the duration row, formatted from item.duration.
                durationView.text = DateUtils.formatDuration(item.duration)
            }
        }

        sizeView.text = formatSize(item.size.toLong())
        // The path row shows item.path, which is not necessarily the getCurrentPath() value used
        // above to open the file.
        pathView.text = item.path

        val make = exif.getAttribute(ExifInterface.TAG_MAKE)
        val model = exif.getAttribute(ExifInterface.TAG_MODEL)
        // Both make and model are needed; a make or a model alone hides the row. For example, make
        // "X" and model "Y" show as "X Y".
        if (make != null && model != null) {
            deviceLayout.visibility = View.VISIBLE
            deviceView.text = "$make $model"
        } else {
            deviceLayout.visibility = View.GONE
            deviceView.text = getString(StringRes.not_available)
        }

        // This row depends on address, not on countryName. Null parts are skipped, and every part
        // after countryName is prefixed with ", ", so a null countryName leaves a leading separator.
        if (item.address != null) {
            val locationText = StringBuilder().apply {
                item.countryName?.let { append(it) }
                item.adminArea?.let {
                    append(", ")
                    append(it)
                }
                item.locality?.let {
                    append(", ")
                    append(it)
                }
                item.thoroughfare?.let {
                    append(", ")
                    append(it)
                }
            }

            locationLayout.visibility = View.VISIBLE
            locationView.text = locationText.toString()
        } else {
            locationLayout.visibility = View.GONE
            locationView.text = getString(StringRes.not_available)
        }

        // getAttributeDouble returns the 0.0 default when the tag is absent, so an absent tag and
        // a zero focal length both hide the row. Otherwise the value gets an "mm" suffix; for
        // example, 4.25 shows as "4.25mm".
        val focalLength = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
        if (focalLength != 0.0) {
            focalLengthLayout.visibility = View.VISIBLE
            focalLengthView.text = "${exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)}mm"
        } else {
            focalLengthLayout.visibility = View.GONE
            focalLengthView.text = getString(StringRes.not_available)
        }

        val fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER)
        // The F-number tag's text is shown unchanged after "f/". A null tag hides the row.
        if (fNumber != null) {
            apertureLayout.visibility = View.VISIBLE
            apertureView.text = "f/$fNumber"
        } else {
            apertureLayout.visibility = View.GONE
            apertureView.text = getString(StringRes.not_available)
        }
    }

    companion object {
        /**
         * Stores the item under the key onViewCreated reads. A sheet created without this factory
         * has no arguments and fills no rows.
         */
        fun newInstance(mediaItem: MediaItem): MediaInfoSheet {
            return MediaInfoSheet().apply {
                arguments = Bundle().apply {
                    putParcelable("media_item", mediaItem)
                }
            }
        }
    }
}
