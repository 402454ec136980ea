/*
 * Bottom bar for a media selection, with delete, edit and share buttons whose enabled state
 * follows the current selection. The buttons are looked up by id in onFinishInflate, so they must
 * come from the inflated layout, and updateSelection must only be called after that. onClick
 * forwards presses to the callback given to setCallback. Hiding the bar disables all three
 * buttons.
 */
package com.fenvaro.lib.welnenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gallery.lib.core.R;

import com.fenvaro.lib.welnenor.datas.bean.ImageItem;
import com.fenvaro.lib.welnenor.datas.bean.MediaItem;
import com.fenvaro.lib.welnenor.datas.bean.VideoItem;

import java.util.List;

public class SelectedControllerBottomView extends LinearLayout implements View.OnClickListener {

    private TextView deleteView;
    private TextView editView;
    private TextView shareView;

    private SelectedBottomCallback callback;


    public SelectedControllerBottomView(Context context) {
        super(context);
    }

    public SelectedControllerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedControllerBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateSelection(List<MediaItem> mediaItems) {
        // A null or empty selection disables every button, delete included.
        if (mediaItems == null || mediaItems.size() == 0) {
            shareView.setEnabled(false);
            editView.setEnabled(false);
            deleteView.setEnabled(false);
        } else {
            deleteView.setEnabled(true);
            // Items that are neither ImageItem nor VideoItem set no flag, so they affect only the
            // item count used for editing.
            boolean hasImage = false;
            boolean hasVideo = false;
            // Stop scanning as soon as both images and videos have been seen
            for (MediaItem item : mediaItems) {
                if (item instanceof ImageItem) {
                    if (!hasVideo) {
                        hasImage = true;
                        continue;
                    }
                    hasImage = true;
                    break;
                } else if (item instanceof VideoItem) {
                    if (!hasImage) {
                        hasVideo = true;
                        continue;
                    }
                    hasVideo = true;
                    break;
                }
            }
            // Share and edit need a selection of a single kind. For example: 3 images enable share
            // and edit, 1 image enables share only, 2 videos enable share only, and 1 image plus 1
            // video disables both.
            if (!hasImage || !hasVideo) {
                shareView.setEnabled(true);
                int cnt = mediaItems.size();
                // Editing needs 2 to 9 items and no videos
                if (cnt >= 2 && cnt <= 9 && !hasVideo) {
                    editView.setEnabled(true);
                } else {
                    editView.setEnabled(false);
                }
            } else {
                shareView.setEnabled(false);
                editView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click is ignored when no callback has been set.
        if (id == R.id.welnenor_selected_bottom_delete) {
            if (callback != null) {
                callback.delete();
            }
        } else if (id == R.id.welnenor_selected_bottom_edit) {
            if (callback != null) {
                callback.edit();
            }
        } else if (id == R.id.welnenor_selected_bottom_share) {
            if (callback != null) {
                callback.share();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deleteView = findViewById(R.id.welnenor_selected_bottom_delete);
        editView = findViewById(R.id.welnenor_selected_bottom_edit);
        shareView = findViewById(R.id.welnenor_selected_bottom_share);
        deleteView.setOnClickListener(this);
        editView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView is not checked, so this also runs when an ancestor is hidden. A GONE bar
        // keeps every button disabled until updateSelection runs again.
        if (visibility == GONE) {
            deleteView.setEnabled(false);
            editView.setEnabled(false);
            shareView.setEnabled(false);
        }
    }

    /**
     * 设置选择子view点击回调
     */
    public void setCallback(SelectedBottomCallback callback) {
        this.callback = callback;
    }

    public interface SelectedBottomCallback {

        /**
         * 删除
         */
        void delete();

        /**
         * 编辑
         */
        void edit();

        /**
         * 分享
         */
        void share();
    }
}
