/*
 * Frame that shows a thumbnail image. After inflation it binds two child ImageViews, image_thumb
 * and progress, and setImageBitmap puts a bitmap into the thumbnail one.
 */
package cn.quavitia.kxcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import filter.camera.snap.photo.video.panorama.R;

public class ThumbnailView extends FrameLayout {



	private ImageView thumbImage;

	private ImageView progressImage;

	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_continue);
	}



	/**
	 * Runs from onFinishInflate. Before that, both image fields are null.
	 */
	private void bindViews() {
		thumbImage = findViewById(R.id.image_thumb);
		progressImage = findViewById(R.id.progress);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	public void setImageBitmap(Bitmap bitmap) {
		// Ignores a null bitmap, and any call made before inflation has bound the thumbnail view.
		if (bitmap != null && thumbImage != null) {
			thumbImage.setImageBitmap(bitmap);
		}
	}

}
