/*
 * A frame panel that measures the default display when constructed and consumes every touch it
 * receives. Its handler's message 1 clears both inner panels, removes the panel's own children and
 * hides the panel, resetting the two shown flags. The listener, dismiss-listener and preference
 * setters accept their arguments without storing them.
 */
package cn.quavitia.kxcamera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.quavitia.kxcamera.PreferenceStore;
import cn.quavitia.kxcamera.settings.SettingsListener;

public class SettingsPanel extends FrameLayout {

	public static interface DismissListener {

	}

	private class PanelLayout extends ViewGroup {

		protected PanelLayout() {
			super(null);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			throw new AbstractMethodError();
		}

	}


	private PanelLayout contentPanel;
	private PanelLayout secondaryPanel;
	/**
	 * Filled from the default display's metrics in the constructor.
	 */
	private DisplayMetrics displayMetrics;
	
	/**
	 * Both flags are cleared by message 1, together with the panel being hidden.
	 */
	private boolean primaryShown;
	private boolean secondaryShown;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clears the content panel, and the secondary one only when it exists. It then removes
			// this panel's children with removeAllViewsInLayout, which does not request a new
			// layout pass, before hiding.
			if (1==msg.what) {
				contentPanel.removeAllViews();
                if(secondaryPanel!=null){
                    secondaryPanel.removeAllViews();
                }
				SettingsPanel.this.removeAllViewsInLayout();
				// INVISIBLE, not GONE, so the panel keeps its space in the parent layout.
				SettingsPanel.this.setVisibility(View.INVISIBLE);
				primaryShown = false;
				secondaryShown = false;
			}
		}
	};

	public SettingsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
	
	}



	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int act = event.getActionMasked();
		if (act == MotionEvent.ACTION_DOWN) {
			
		} else if (act == MotionEvent.ACTION_UP) {
		}
		// Returning true for every action consumes all touches, so none reach views underneath the
		// panel.
		return true;
	}

	public void setListener(SettingsListener l) {
	}

	public void setDismissListener(DismissListener dl) {
	}

	public void setPreference(PreferenceStore preferenceStore) {
	}

}
