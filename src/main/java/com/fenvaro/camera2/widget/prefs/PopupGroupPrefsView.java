/*
 * A camera toolbar image button that, when clicked, opens a drop-down PopupWindow with one
 * tappable icon for each preference in a PreferenceGroup. The popup layout view is handed to c,
 * which caches the popup root, its content row and its arrow. c fills the row if a group is
 * already set, and setPreferenceGroup fills it if the layout is already there, so the two can
 * arrive in either order. PreferenceAdapter is used as a plain factory to create and bind one item
 * view per group entry, and each holder edits its own preference in place when tapped. The button
 * stays selected while the popup is open, and volume key presses inside it go to a PopupListener.
 */
package com.fenvaro.camera2.widget.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.camera2.view.PopupArrowView;
import com.fenvaro.lib.cameracompat.preferences.CameraPreference;
import com.fenvaro.lib.cameracompat.preferences.CheckablePreference;
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;

import d.j.l.x;

import filter.camera.snap.photo.video.panorama.R;

public class PopupGroupPrefsView extends AppCompatImageButton implements d.c.a.a.e_2, PopupWindow.OnDismissListener {
    /**
     * Screen x handed to showAtLocation; recomputed on every showPopup call.
     */
    private int popupOffsetX;
    private int popupOffsetY;
    /**
     * Extra vertical gap between the button's bottom edge and the popup; set to 0 in the
     * constructor and never changed.
     */
    private final int verticalOffset;
    private PopupListener listener;
    private PopupArrowView arrowView;
    private int arrowWidth;
    private LinearLayout popupView;
    private LinearLayout contentLayout;
    private final boolean arrowEnabled = true;
    private PopupWindow popupWindow;
    private PreferenceGroup preferenceGroup;
    private PreferenceAdapter adapter;
    /**
     * Reused buffer for getLocationOnScreen: index 0 is the button's left x and index 1 is its top
     * y.
     */
    private final int[] screenLocation = new int[2];
    private final d.c.a.a viewInflater;

    public PopupGroupPrefsView(Context context) {
        this(context, null);
    }

    public PopupGroupPrefsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupGroupPrefsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewInflater = new d.c.a.a(context);
        verticalOffset = 0;
        // Passes the popup layout id and this view, which implements e_2 and its method c. Until c
        // has stored popupView, showPopup creates no window.
        viewInflater.a(R.layout.layout_popup_icon_list, null, this);
        setClickable(true);
    }

    /**
     * Builds the PopupWindow once and keeps it for later calls, but recomputes the popup and arrow
     * position each time, because the button may have moved.
     */
    private void showPopup() {
        if (popupWindow == null && popupView != null) {
            popupWindow = new PopupWindow(popupView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bitmap drawable has a null bitmap, so nothing is drawn behind the popup's own
            // layout.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.PopupDropDown);
            popupWindow.setOnDismissListener(this);
            // The popup root must be focusable in touch mode to receive key events, which lets
            // VolumeKeyListener see volume presses while the focusable window is open.
            popupView.setFocusableInTouchMode(true);
            popupView.setFocusable(true);
            popupView.setOnKeyListener(new VolumeKeyListener());
        }

        if (popupView != null) {
            // The popup is measured with no size limit, which gives its natural width before it
            // has ever been shown.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            final int measuredWidth = popupView.getMeasuredWidth();
            this.getLocationOnScreen(screenLocation);
            //水平居中显示; 若下拉框右边缘不超过 anchor view 中心加两倍箭头宽度, 则右移两倍箭头宽度
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // Example: screen 1080, popup 600 gives x 240 and a right edge at 840. For a 100-wide
            // button at x 900 with a 20-wide arrow, the center is 950 and 950+40=990. Since 840 <=
            // 990, x becomes 280.
            popupOffsetX = screenWidth / 2 - measuredWidth / 2;
            int anchorCenterX = screenLocation[0] + getWidth() / 2;
            if (popupOffsetX + measuredWidth <= anchorCenterX + arrowWidth * 2) {
                popupOffsetX += arrowWidth * 2;
            }
            popupOffsetY = screenLocation[1] + this.getHeight() + verticalOffset;
        }
        if (popupWindow != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
            // The arrow's start margin is its offset inside the popup, so the arrow sits under the
            // button's center. Continuing the example: 900 − 280 + (100 − 20)/2 = 660. The arrow
            // spans 660..680, with its middle at 670 from the popup's left, which is 950 on
            // screen. A negative popup x is treated as 0 here.
            layoutParams.setMarginStart(screenLocation[0] - Math.max(popupOffsetX, 0) + (this.getWidth() - arrowWidth)/2);
            // In right-to-left layouts a start margin counts from the right edge, so the computed
            // offset would misplace the arrow; it is hidden instead.
            if (x.C(this) == View.LAYOUT_DIRECTION_RTL) {
                arrowView.setVisibility(View.INVISIBLE);
            }
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupOffsetX, popupOffsetY);
        }
        // Marks the button as selected while the popup is open; onDismiss clears it again.
        setSelected(true);
    }

    /**
     * A new adapter is made on every call. Its create and bind methods are called directly to add
     * one static item view per group index, in order. removeAllViews keeps repeated calls from
     * duplicating items. If the layout has not yet arrived, only the adapter is made, and c fills
     * the row later.
     */
    private void populateGroup(PreferenceGroup group) {
        if (group == null) return;
        adapter = new PreferenceAdapter(getContext(), group);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                PreferenceViewHolder viewHolder = adapter.onCreateViewHolder(contentLayout, 0);
                adapter.onBindViewHolder(viewHolder,  i);
                contentLayout.addView(viewHolder.itemView, i);
            }
        }
    }

    @Override
    public void c(View view, int resource, ViewGroup root) {
        // The root of the popup layout is assumed to be a LinearLayout, so it can be passed
        // straight to the PopupWindow.
        popupView = (LinearLayout) view;
        contentLayout = view.findViewById(R.id.content_linear_layout);
        arrowView = view.findViewById(R.id.popup_arrow);
        arrowWidth = arrowView.getLayoutParams().width;
        if (preferenceGroup != null) {
            populateGroup(preferenceGroup);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing the popup when the anchor leaves the window keeps it from outliving its button;
        // dismiss also triggers onDismiss.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        setSelected(false);
    }

    @Override
    public boolean performClick() {
        // The popup is shown before super.performClick, so any click listener runs with it already
        // open. View.performClick plays the click sound itself when a listener handles the click,
        // so the sound is played here only when none did.
        showPopup();
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    /**
     * Must be set before a volume key reaches the open popup, because VolumeKeyListener calls it
     * unconditionally.
     */
    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public void setPreferenceGroup(PreferenceGroup group) {
        preferenceGroup = group;
        populateGroup(group);
    }

    /**
     * Consumes only the key-down events of volume up and down, after notifying the listener. Up
     * events and every other key fall through.
     */
    class VolumeKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        listener.onVolumeKeyPressed();
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }
    }

    /**
     * One holder per group entry. It keeps the preference it edits so that clicks can change it
     * directly.
     */
    private static class PreferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        CameraPreference preference;

        public PreferenceViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.popup_title_icon_list_icon);
            itemView.setOnClickListener(this);
        }

        /**
         * Callers reach this only for IconListPreference instances. An index outside the icon
         * array leaves the previous image in place.
         */
        private void updateIcon() {
            if (preference == null) {
                return;
            }
            int currentIndex = ((IconListPreference)preference).getCurrentIndex();
            int[] icons = ((IconListPreference)preference).getIconIds();
            if (currentIndex >= 0 && currentIndex < icons.length) {
                iconView.setImageResource(icons[currentIndex]);
            }
        }

        /**
         * Only icon-list and checkable preferences get an image. For checkable ones the selected
         * state of the single icon shows the on/off value. Other types leave the item blank.
         */
        public void bind(CameraPreference pref) {
            preference = pref;
            if (pref instanceof IconListPreference) {
                updateIcon();
            } else if (pref instanceof CheckablePreference) {
                iconView.setImageResource(pref.getSingleIcon());
                boolean value = ((CheckablePreference)preference).getValue();
                iconView.setSelected(value);
            }
        }

        /**
         * For icon lists the index cycles with wrap-around: with 3 entries, index 2 becomes 3 and
         * then wraps to 0. Checkable preferences flip their value. The change is written to the
         * preference directly; the popup stays open and the anchor button's image is not touched.
         */
        @Override
        public void onClick(View v) {
            if (preference instanceof IconListPreference) {
                int size = ((IconListPreference)preference).size();
                int currentIndex = ((IconListPreference)preference).getCurrentIndex() + 1;
                if (currentIndex >= size) {
                    currentIndex = 0;
                }
                ((IconListPreference)preference).setCurrentIndex(currentIndex);
                updateIcon();
            } else if (preference instanceof CheckablePreference) {
                boolean value = !((CheckablePreference)preference).getValue();
                ((CheckablePreference)preference).setValue(value);
                iconView.setSelected(value);
            }
        }

    }

    /**
     * Never attached to a RecyclerView in this class; populateGroup calls its create, bind and
     * count methods directly.
     */
    private static class PreferenceAdapter extends RecyclerView.Adapter<PreferenceViewHolder> {
        private final PreferenceGroup group;
        private final LayoutInflater inflater;

        PreferenceAdapter(Context context, PreferenceGroup group) {
            this.group = group;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            // A null entry is skipped, which leaves that item view unbound and without an icon.
            CameraPreference pref = group.get(position);
            if (pref != null) {
                holder.bind(pref);
            }
        }

        @Override
        public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because populateGroup adds the item to the row at its own
            // index.
            View view = inflater.inflate(R.layout.layout_popup_title_icon_list_item, parent, false);
            return new PreferenceViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (group != null) {
                return group.size();
            }
            return 0;
        }
    }

    public interface PopupListener {
        void onVolumeKeyPressed();
    }

}
