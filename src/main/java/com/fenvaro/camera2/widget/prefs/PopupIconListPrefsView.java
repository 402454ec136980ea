/*
 * A toolbar image button that shows the current choice of an IconListPreference and, when clicked,
 * drops down a popup with one icon per choice. Tapping a popup icon stores that index in the
 * preference, updates the button's image, moves the highlight among the popup items and closes the
 * popup. The popup layout view reaches c, and the icon row is built once both that layout and a
 * preference are present, whichever comes second. The created holders are kept in holders so
 * rebindIcons can refresh them in place rather than re-inflating. Volume key presses in the open
 * popup go to a SelectionListener.
 */
package com.fenvaro.camera2.widget.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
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
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;

import d.j.l.x;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class PopupIconListPrefsView extends AppCompatImageButton implements d.c.a.a.e_2, PopupWindow.OnDismissListener {
    private static final String TAG = "PopupIconListPrefsView";
    /**
     * Half the measured popup width, subtracted from the button's center so the popup is centered
     * under it.
     */
    private int horizontalOffset;
    private int verticalOffset;
    private SelectionListener listener;
    private PopupArrowView arrowView;
    private int arrowWidth;
    private LinearLayout popupView;
    private LinearLayout contentLayout;
    private PopupWindow popupWindow;
    private IconListPreference preference;
    private d.c.a.a viewInflater;
    private IconAdapter adapter;
    /**
     * Kept in the same order as contentLayout's children and the icon ids. rebindIcons relies on
     * it holding getItemCount entries.
     */
    private final List<IconViewHolder> holders = new ArrayList<>();

    public PopupIconListPrefsView(Context context) {
        this(context, null);
    }

    public PopupIconListPrefsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupIconListPrefsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        verticalOffset = 0;
        viewInflater = new d.c.a.a(context);
        // The popup layout id and this e_2 implementation are passed along. popupView stays null
        // until c stores it.
        viewInflater.a(R.layout.layout_popup_icon_list, null, this);
        setClickable(true);
    }

    /**
     * setSelected(false) is also reached through onDismiss, since dismiss notifies the listener.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            setSelected(false);
        }
    }

    private void showPopup() {
        Log.e("PopupIconListPrefsView", "onClicked");
        if (popupWindow == null && popupView != null) {
            popupWindow = new PopupWindow(popupView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popupWindow.setOnDismissListener(this);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.PopupDropDown);
            popupWindow.update();
            popupView.setFocusableInTouchMode(true);
            popupView.setFocusable(true);
            popupView.setOnKeyListener(new IconVolumeKeyListener());
        }
        // Nothing to show until c(...) has delivered the popup layout.
        if (popupView == null) {
            return;
        }
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredWidth = popupView.getMeasuredWidth();
        horizontalOffset = measuredWidth / 2;
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Example: button at x 500, width 100, popup 300 wide gives horizontalOffset 150, so x =
        // 500 + 50 − 150 = 400. The popup spans 400..700 and its center, 550, is the button's
        // center.
        int popupOffsetX = location[0] + this.getWidth() / 2 - horizontalOffset;
        int popupOffsetY = location[1] + this.getHeight() + verticalOffset;
        if (popupWindow != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
            // Continuing the example with a 20-wide arrow: 500 − 400 + 40 = 140. The arrow spans
            // 140..160, centered in the popup under the button. A negative popupOffsetX is treated
            // as 0 here.
            int startX = location[0] - Math.max(popupOffsetX, 0) + (this.getWidth() - arrowWidth)/2;
            layoutParams.setMarginStart(startX);
            // A start margin counts from the right in right-to-left layouts, so the arrow is
            // hidden rather than misplaced.
            if (x.C(this) == View.LAYOUT_DIRECTION_RTL) {
                arrowView.setVisibility(View.INVISIBLE);
            }
            Log.e(TAG, "location[0]=" + location[0] + "  popupOffsetX=" + popupOffsetX+ "  getWidth()=" + this.getWidth() + "  startX=" + startX + "  mArrowWidth=" + arrowWidth);
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupOffsetX, popupOffsetY);
            setSelected(true);
        }
    }

    /**
     * Only reachable from a holder click, so adapter and holders already exist when rebindIcons
     * runs. An index outside the icon array leaves the button image as it was, but the index is
     * still stored. Rebinding comes before dismissal so the highlight is current the next time the
     * popup opens.
     */
    private void selectIcon(int index) {
        if (preference == null) {
            return;
        }
        int[] icons = preference.getIconIds();
        if (icons != null && index >= 0 && index < icons.length) {
            this.setImageResource(icons[index]);
        }
        preference.setCurrentIndex(index);
        rebindIcons();
        dismissPopup();
    }

    /**
     * Both callers pass the preference field itself, which is what the body reads. The button
     * image is set to the current choice even before the popup layout exists; the item views are
     * rebuilt only once contentLayout is available.
     */
    private void populateIcons(IconListPreference pref) {
        if (pref == null) return;
        adapter = new IconAdapter(getContext(), preference);
        int[] icons = preference.getIconIds();
        Log.e(TAG, "icons.size=" + icons.length);
        int currentIndex = preference.getCurrentIndex();
        Log.e(TAG, "currentIndex=" + currentIndex);
        if (currentIndex >= 0 && currentIndex < icons.length) {
            this.setImageResource(icons[preference.getCurrentIndex()]);
            Log.e(TAG, "iconId=" + icons[preference.getCurrentIndex()]);
        }
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            // Clearing alongside removeAllViews keeps holder i matched to child i and icon i after
            // a rebuild.
            holders.clear();
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                IconViewHolder viewHolder = adapter.onCreateViewHolder(contentLayout, 0);
                holders.add(viewHolder);
                adapter.onBindViewHolder(viewHolder,  i);
                contentLayout.addView(viewHolder.rootView, i);
            }
        }
    }

    /**
     * Rebinding the existing holders updates each index and selected state without inflating new
     * views.
     */
    private void rebindIcons() {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            IconViewHolder viewHolder = holders.get(i);
            adapter.onBindViewHolder(viewHolder,  i);
        }
    }

    @Override
    public void c(View view, int resource, ViewGroup root) {
        popupView = (LinearLayout) view;
        contentLayout = view.findViewById(R.id.content_linear_layout);
        arrowView = view.findViewById(R.id.popup_arrow);
        // Read from the arrow's layout params so the margin math in showPopup can center it under
        // the button.
        arrowWidth = arrowView.getLayoutParams().width;
        if (preference != null) {
            populateIcons(preference);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissPopup();
    }

    @Override
    public void onDismiss() {
        setSelected(false);
    }

    @Override
    public boolean performClick() {
        showPopup();
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    public void setIconListPreference(CameraPreference pref) {
        // A null or non-icon-list preference is ignored, and the previous preference stays in use.
        if (pref == null || !(pref instanceof IconListPreference)) {
            return;
        }
        Log.e(TAG, "preference.key=" + pref.getKey());
        preference = (IconListPreference) pref;
        populateIcons(preference);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    class IconVolumeKeyListener implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // setListener must have been called before a volume key reaches the open
                        // popup, because the listener is called without a check.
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
     * An inner, non-static class so a click can call the outer selectIcon with this holder's
     * index.
     */
    private class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View rootView;
        ImageView iconView;
        /**
         * The icon's position in the preference, written on every bind.
         */
        private int iconIndex;

        public IconViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = view.findViewById(R.id.popup_icon_list_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectIcon(iconIndex);
        }
    }

    private class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {
        /**
         * The icon ids are read once here, so a changed icon set needs a new adapter, which
         * populateIcons creates.
         */
        private final IconListPreference preference;
        private final LayoutInflater inflater;
        private final int[] icons;

        IconAdapter(Context context, IconListPreference preference) {
            this.preference = preference;
            inflater = LayoutInflater.from(context);
            icons = preference.getIconIds();
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            holder.iconView.setImageResource(icons[position]);
            holder.iconIndex = position;
            // Compares against the outer view's preference. With an index in range, exactly one
            // item is marked selected.
            boolean isSelected = PopupIconListPrefsView.this.preference.getCurrentIndex() == position;
            holder.iconView.setSelected(isSelected);
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.layout_popup_icon_list_item, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (icons != null) {
                return icons.length;
            }
            return 0;
        }
    }

    public interface SelectionListener {
        void onVolumeKeyPressed();
    }

}
