/*
 * Shows a horizontally scrolling strip of tabs in which the tab nearest the screen center counts
 * as selected and gets a rounded outline. Tabs are built per adapter entry, wrapped in TabHolder
 * and placed in a single TabContainer child that is padded at both ends so the first and last tabs
 * can reach the center. Each scroll change restyles the labels at once and wakes a worker thread,
 * which waits for 20 ms of quiet and then posts selectionRunnable to the UI thread to center the
 * chosen tab and report it. The flags isDueToScroll and isScrollSelectionPending tell a
 * programmatic selection (tap, selectNext/selectPrevious, first layout) apart from a user drag.
 */
package com.fenvaro.camera2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.fenvaro.camera2.CameraMode;
import com.fenvaro.camera2.CameraStyleables;
import com.fenvaro.camera2.util.DisplayUtils;
import com.fenvaro.lib.cameracompat.PreviewGestures;

import d.j.l.x;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

public class CenteredTabLayout extends HorizontalScrollView implements d.c.a.a.e_2, ViewTreeObserver.OnGlobalLayoutListener, PreviewGestures.OnSwipeListener{

    private static final d.j.k.e_2<TabItem> TAB_POOL = new d.j.k.g_2<>(16);
    /**
     * Created in onAttachedToWindow and nulled in onDetachedFromWindow; onScrollChanged checks
     * workerHandler for null, so scrolls outside that window schedule no settle check.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    private final d.j.k.e_2<TabHolder> tabPool = new d.j.k.f_2<>(12);

    /**
     * viewRect and parentRect are reused by every scrollToView call and highlightRect by every
     * onDraw, so no Rect is allocated per frame.
     */
    private final Rect viewRect = new Rect();
    private final Rect parentRect = new Rect();
    private final RectF highlightRect = new RectF();
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<TabHolder> tabs = new ArrayList<>();

    private TabAdapter adapter;
    private OnCenteredTabSelectedListener tabSelectedListener;
    private OnCenterMoreModeClickListener moreModeListener;

    private final float strokeWidth;
    private final int shadowColor;
    /**
     * Both are overwritten by each addTab call from the measured width of the tab just added, and
     * are added to the scroll offset and range below.
     */
    private int edgePadding;
    private int lastTabWidth;

    /**
     * Stays -1 until setAdapter supplies an index; onGlobalLayout, updateSelectedView and
     * TabHolder.onClick index tabs with it.
     */
    private int selectedIndex = -1;
    /**
     * Set once a scroll-driven selection has been reported; while true, onTouchEvent swallows
     * ACTION_MOVE, and the next ACTION_DOWN in dispatchTouchEvent clears it.
     */
    private boolean isFinishScroll = false;
    /**
     * True: the next settle picks whichever tab is closest to center. False: the settle keeps
     * selectedIndex as set by a tap, selectNext/selectPrevious or the first layout.
     */
    private boolean isDueToScroll = true;
    /**
     * Forces the next scroll-driven settle to report even when the centered index equals
     * selectedIndex.
     */
    private boolean isScrollSelectionPending = false;
    /**
     * Monitor shared by the UI thread, which calls notifyAll in onScrollChanged, and the worker
     * thread, which does timed waits on it.
     */
    private final Object scrollLock = new Object();
    /**
     * Keeps onScrollChanged from queuing a second scrollCheckRunnable while one is already
     * waiting; the worker clears it when its wait ends.
     */
    private boolean isScrollCheckScheduled = false;

    /**
     * Its half is used as the reference center in getCenteredTabIndex, compared against the global
     * (screen) coordinates of each tab.
     */
    private final int screenWidth;

    private final Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Runs on the UI thread after scrolling settles. If the chosen tab is still off center,
     * scrollToView starts a smooth scroll and nothing is reported; that scroll calls
     * onScrollChanged again, which schedules another settle, so this repeats until the offset is
     * exactly zero. Only then is the listener called and the flags reset.
     */
    private final Runnable selectionRunnable = new Runnable() {
        @Override
        public void run() {
            final int centeredIndex =
                    isDueToScroll ? getCenteredTabIndex() : selectedIndex;
            TabHolder holder = tabs.get(centeredIndex);
            Log.e("CenteredTabLayout","index="+centeredIndex + "  mSelectedIndex=" + selectedIndex + "  mIsDueToScroll=" + isDueToScroll);
            boolean needsScroll = scrollToView(holder.tabRoot, true);
            if (!needsScroll) {
                if (!isDueToScroll) {
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(selectedIndex, holder.tabItem);
                    }
                } else if (centeredIndex != selectedIndex || isScrollSelectionPending|| holder.tabItem.getTag() == CameraMode.MORE) {
                    selectedIndex = centeredIndex;
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(selectedIndex, holder.tabItem);
                    }
                    Log.e("CenteredTabLayout","mIsDueToScroll=" + isDueToScroll + "  mIsFinishScroll=" + isFinishScroll);
                    // Blocks further drag moves until the next finger-down.
                    isFinishScroll = true;
                }
                // Back to the default, so the next scroll settles on whatever is centered.
                isDueToScroll = true;
                isScrollSelectionPending = false;
            }
        }
    };

    // Waits until no scroll change has arrived for 20 ms, then settles the selection on the UI thread.
    private final Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            CenteredTabLayout.this.post(emptyRunnable);

            // Each pass waits up to 20 ms. A notifyAll from onScrollChanged ends the wait early,
            // the time check fails and the loop waits again; only a wait that runs past its
            // deadline with no scroll breaks out. With scroll events every 16 ms it keeps looping,
            // then leaves about 20 ms after the last one.
            while (true) {
                synchronized (scrollLock) {
                    try {
                        long start = SystemClock.uptimeMillis();
                        long deadline = start + 20;
                        scrollLock.wait(20);
                        // Strictly greater, so a wait that returns exactly at the deadline loops
                        // once more.
                        if (SystemClock.uptimeMillis() > deadline) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }

            // Cleared before the post so a scroll that arrives while the selection is being
            // settled can schedule a new check.
            isScrollCheckScheduled = false;
            CenteredTabLayout.this.post(selectionRunnable);
        }
    };

    private final d.c.a.a contextHelper;

    public CenteredTabLayout(Context context) {
        this(context, null);
    }

    public CenteredTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenteredTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this the center outline would never be
        // painted.
        this.setWillNotDraw(false);
        this.setHorizontalScrollBarEnabled(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CameraStyleables.CENTERED_TAB_LAYOUT, defStyleAttr, 0);
        typedArray.recycle();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        strokeWidth = context.getResources().getDimension(R.dimen.ui_center_tab_stroke_width);
        shadowColor = context.getResources().getColor(R.color.center_tab_shadow_color);

        // The container must be child 0, because getCenteredTabIndex reads getChildAt(0) as the
        // tab row; CENTER_HORIZONTAL centers it inside the scroll view.
        tabContainer = new TabContainer(context);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        super.addView(tabContainer, 0, layoutParams);

        contextHelper = new d.c.a.a(context);
        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
        // Removed again in onGlobalLayout once every adapter entry has a tab.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Adds the view as a tab only when it was inflated from the tab layout; views from other
     * resource ids are ignored.
     */
    @Override
    public void c(View view, int resid, ViewGroup parent) {
        if (resid == R.layout.layout_centered_tab_view) {
            addTab(view, parent);
        }
    }

    /**
     * Offset and range are both shifted by the same end padding, so the offset stays inside the
     * range.
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        return super.computeHorizontalScrollOffset() + edgePadding + lastTabWidth;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange() + edgePadding + lastTabWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isFinishScroll = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Divides the velocity by 20, so a 4000 px/s fling runs like a 200 px/s one and moves the
     * strip only a short way.
     */
    @Override
    public void fling(int velocityX) {
        super.fling(velocityX / 20);
    }

    @Override
    public int getMaxScrollAmount() {
        return super.getMaxScrollAmount() * 2;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        workerThread = new HandlerThread("CenteredTab");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * quitSafely lets already queued work finish; clearing workerHandler stops onScrollChanged
     * from posting to the dead thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        workerThread.quitSafely();
        workerThread = null;
        workerHandler = null;
    }

    /**
     * The canvas is in scrolled content coordinates, so getScrollX is added to place the outline
     * in the visible center. Example: width 1080, tab width 200, scrollX 500 gives left = 500 +
     * 540 - 100 = 940. The radius is half the label height, so the ends are semicircles, and the
     * box is centered vertically.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centeredIndex = getCenteredTabIndex();
        // getCenteredTabIndex returns 0 when there are no tabs, so this range check is what stops
        // drawing on an empty strip.
        if (centeredIndex < 0 || centeredIndex >= tabs.size()) { return; }

        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setAntiAlias(true);
        // 204 of 255 is an opacity of 80%.
        highlightPaint.setAlpha(204);
        highlightPaint.setShadowLayer(3.0f, 0.0f, 0.0f, shadowColor);
        highlightPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);

        View view = tabs.get(centeredIndex).tabRoot;
        final int viewWidth = view.getWidth();
        final int viewHeight = tabs.get(centeredIndex).label.getHeight();

        final int layoutWidth = CenteredTabLayout.this.getWidth();
        final int layoutHeight = CenteredTabLayout.this.getHeight();
        final float scrollOffset = CenteredTabLayout.this.getScrollX();
        final float left = scrollOffset + (layoutWidth / 2f - viewWidth / 2f);
        final float radius = (float) viewHeight / 2f;
        final float top = layoutHeight / 2f - radius;
        highlightRect.set(left, top, left + viewWidth, top + viewHeight);
        canvas.drawRoundRect(highlightRect, radius, radius, highlightPaint);
    }

    /**
     * Waits until every adapter entry has a tab, jumps to selectedIndex without animation, and
     * marks the state as programmatic and pending so that the settle after this jump reports
     * selectedIndex to the listener. The listener is removed so later layouts don't re-center the
     * strip.
     */
    @Override
    public void onGlobalLayout() {
        Log.e("CenteredTabLayout","onGlobalLayout");
        if (adapter != null && tabs.size() > 0 && tabs.size() == adapter.getCount()) {
            scrollToView(tabs.get(selectedIndex).tabRoot, false);
            isDueToScroll = false;
            isScrollSelectionPending = true;
            this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Label styling follows the scroll at once. The notifyAll runs on every change and restarts
     * the worker's 20 ms wait, so the selection is settled only after scrolling stops.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSelectedView();

        if (!isScrollCheckScheduled && workerHandler != null) {
            isScrollCheckScheduled = true;
            workerHandler.post(scrollCheckRunnable);
        }
        synchronized (scrollLock) {
            scrollLock.notifyAll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && isFinishScroll) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnCenterMoreModeOnClickListener(OnCenterMoreModeClickListener listener) {
        moreModeListener = listener;
    }

    public void setOnCenteredTabSelectedListener(OnCenteredTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    /**
     * Returns the child whose global visible center is closest to screenWidth/2; ties keep the
     * lower index because the comparison is strict. Example: with screen width 1080 and centers at
     * 400, 560 and 720, the offsets are 140, 20 and 180, so the result is 1. With no container or
     * no children it returns 0.
     */
    public int getCenteredTabIndex () {
        if (this.getChildCount() <= 0) {
            return 0;
        }

        ViewGroup tabContainer = (ViewGroup) getChildAt(0);
        if (tabContainer == null || tabContainer.getChildCount() <= 0) {
            return 0;
        }

        int index = 0;
        int distance = Integer.MAX_VALUE;
        final Rect displayRect = new Rect();
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View child = tabContainer.getChildAt(i);
            child.getGlobalVisibleRect(displayRect);
            final int center = displayRect.centerX();
            final int offset = Math.abs(center - screenWidth/2);
            if (offset < distance) {
                index = i;
                distance = offset;
            }
        }
        return index;
    }

    /**
     * Only starts a smooth scroll toward the tab tagged with that mode and leaves it to the settle
     * pass to report the centered tab. Tags are compared by identity. If no tab has the mode, the
     * mode's title is shown on the MORE tab with its icon.
     */
    public void selectTab(CameraMode CameraMode) {
        if (tabs.size() > 0) {
            boolean isNormal = false;
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).tabItem.getTag() == CameraMode) {
                    scrollToView(tabs.get(i).tabRoot, true);
                    isNormal = true;
                    break;
                }
            }
            if (!isNormal)
                updateMoreText(getContext().getResources().getString(CameraMode.getTitleResId()),true);
        }
    }

    /**
     * Puts the last tab back to the plain "more" text, with no icon, when the user scrolls while
     * MORE is selected or when a non-MORE tab is chosen programmatically. It then draws the
     * centered label bold at full size and every other label normal at 0.8 scale.
     */
    private void updateSelectedView() {
        if (tabs.size() > 0) {
            Log.e("CenteredTabLayout","updateSelectView  tag=" + tabs.get(selectedIndex).tabItem.getTag() + "  mIsDueToScroll=" + isDueToScroll);
            if (isDueToScroll && tabs.get(selectedIndex).tabItem.getTag() == CameraMode.MORE
                    || !isDueToScroll && tabs.get(selectedIndex).tabItem.getTag() != CameraMode.MORE) {
                TabHolder tabHolder = tabs.get(tabs.size()-1);
                tabHolder.icon.setVisibility(GONE);
                tabHolder.label.setText(R.string.more_text);
                tabHolder.label.setPadding(DisplayUtils.dp(getContext(),10),0,DisplayUtils.dp(getContext(),10),0);
            }

            int centeredIndex = getCenteredTabIndex();
            for (int i = 0; i < tabs.size(); i++) {
                TabHolder tabHolder = tabs.get(i);
                tabHolder.label.setTypeface(
                        Typeface.defaultFromStyle(i == centeredIndex ? Typeface.BOLD : Typeface.NORMAL));
                tabHolder.label.setScaleX(i == centeredIndex ? 1f : 0.8f);
                tabHolder.label.setScaleY(i == centeredIndex ? 1f : 0.8f);
            }
        }
    }

    /**
     * Margins are raw pixels, 10 on each side, set both as left/right and as start/end.
     */
    private LinearLayout.LayoutParams createTabParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = 10;
        params.setMarginStart(10);
        params.rightMargin = 10;
        params.setMarginEnd(10);
        return params;
    }

    /**
     * Adds the holder only while the tab count is at most the adapter count, binds it and inserts
     * its view at that index. The view is then measured with no constraints to get its width.
     * Example: screen 1080 and tab width 200 give edgePadding 1280; in the non-RTL branch x.G0
     * gets 1480 and 200 (1680 when the screen is 481 to 720 px wide). Because each call overwrites
     * these values, the last tab added decides the padding.
     */
    private void addTab(View view, ViewGroup parent) {
        TabHolder holder = new TabHolder(view);
        if (tabs.size() <= adapter.getCount()) {
            tabs.add(holder);
        }
        final int index = tabs.size() - 1;
        if (adapter != null && index < adapter.getCount()) {
            adapter.bindView(holder, index);
        }
        tabContainer.addView(view, index, createTabParams());

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        edgePadding = screenWidth + width;
        lastTabWidth = width;
        if (x.C(this) == View.LAYOUT_DIRECTION_RTL) {
            // In RTL the padding goes on the parent instead: 2 * edgePadding on the left and
            // lastTabWidth on the right.
            parent.setPadding(2 * edgePadding, 0, lastTabWidth, 0);
        } else {
            if (screenWidth > 720)
                x.G0(tabContainer, edgePadding + width,
                        0, lastTabWidth, 0);
            else if (screenWidth > 480)
                x.G0(tabContainer, edgePadding + 2 * width,
                        0, lastTabWidth, 0);
            else
                x.G0(tabContainer, edgePadding + width,
                        0, lastTabWidth, 0);
        }
    }

    /**
     * Offset is the tab's global center minus this view's global center. Example: a tab centered
     * at 700 in a view centered at 540 scrolls by 160 and returns true. It returns false only when
     * the tab is already exactly centered, which is the signal selectionRunnable waits for.
     */
    private boolean scrollToView(View view, boolean smooth) {
        view.getGlobalVisibleRect(viewRect);
        this.getGlobalVisibleRect(parentRect);

        int offset = viewRect.centerX() - parentRect.centerX();
        if (Math.abs(offset) > 0) {
            if (smooth) {
                smoothScrollBy(offset, 0);
            } else {
                scrollBy(offset, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Acts only once every adapter entry has a tab and a previous tab exists. The selected-tab
     * listener must already be set, because onTabScrolling is called without a null check before
     * the index moves. The flags make the coming settle report selectedIndex instead of
     * recomputing it from the center.
     */
    @Override
    public void selectPrevious() {
        if (tabs.size() == adapter.getCount() && selectedIndex - 1 >= 0) {
            tabSelectedListener.onTabScrolling();
            selectedIndex--;
            scrollToView(tabs.get(selectedIndex).tabRoot, true);
            isDueToScroll = false;
            isScrollSelectionPending = true;
        }
    }

    /**
     * Same as selectPrevious but steps forward, stopping at the last tab.
     */
    @Override
    public void selectNext() {
        if (tabs.size() == adapter.getCount() && selectedIndex + 1 < tabs.size()) {
            tabSelectedListener.onTabScrolling();
            selectedIndex++;
            scrollToView(tabs.get(selectedIndex).tabRoot, true);
            isDueToScroll = false;
            isScrollSelectionPending = true;
        }
    }

    public static abstract class TabAdapter {

        public abstract void bindView(TabHolder holder, int position);

        public abstract int getCount();
    }

    public static final class ListTabAdapter extends TabAdapter {
        private final List<TabItem> items;

        public ListTabAdapter(List<TabItem> items) {
            this.items = items;
        }


        @Override
        public void bindView(TabHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getCount() {
            // An adapter built on a null list reports zero tabs.
            return items != null ? items.size() : 0;
        }
    }

    /**
     * getTag returns the wrapped object, which callers compare by identity with CameraMode values.
     */
    public static class TabItem {
        private final Object data;
        private int position = -1;
        private CharSequence text;
        private int textResId;

        public TabItem(Object data) {
            this.data = data;
        }

        public Object getTag() {
            return data;
        }

        public TabItem withTextResId(@StringRes int resId) {
            textResId = resId;
            return this;
        }
    }

    public class TabHolder implements View.OnClickListener {

        private final TextView label;

        private final ImageView icon;

        private int position;
        private TabItem tabItem;
        private final View tabRoot;

        /**
         * Text takes precedence over a string resource; with neither, meaning null text and a
         * resource id of 0 or less, the label is hidden.
         */
        public void bind(TabItem tabItem, int position) {
            this.tabItem = tabItem;
            this.position = position;

            label.setVisibility(VISIBLE);
            if (tabItem.text != null) {
                label.setText(tabItem.text);
                label.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            } else if (tabItem.textResId > 0) {
                label.setText(tabItem.textResId);
                label.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            } else {
                label.setVisibility(GONE);
            }
        }

        public TabHolder(View tabRoot) {
            this.tabRoot = tabRoot;
            this.label = tabRoot.findViewById(R.id.tab_text_view);
            this.icon = tabRoot.findViewById(R.id.tab_icon_view);
            this.tabRoot.setOnClickListener(this);
        }

        /**
         * Tapping the MORE tab while it is already selected goes to the more-mode listener instead
         * of re-selecting it. Any other tap makes this tab's position the selection, scrolls it to
         * center and marks the change as programmatic, so the settle reports this position.
         */
        @Override
        public void onClick(View v) {
            if (tabs.get(selectedIndex).tabItem == tabItem && tabs.get(selectedIndex).tabItem.getTag() == CameraMode.MORE) {
                if (moreModeListener != null)
                    moreModeListener.onMoreClick();
                return;
            }

            Log.e("CenteredTabLayout","mPosition="+position);
            selectedIndex = position;
            scrollToView(tabRoot, true);
            isDueToScroll = false;
        }
    }

    class TabContainer extends LinearLayout {

        public TabContainer(Context context) {
            super(context);
            this.setOrientation(HORIZONTAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    private final TabContainer tabContainer;


    /**
     * selectedIndex is stored before any tab is built, because onGlobalLayout reads it. Old
     * holders go to tabPool and their views are removed. For each position, a non-null holder from
     * tabPool.b() is rebound and appended directly, skipping addTab, so edgePadding and
     * lastTabWidth keep their earlier values. Otherwise a new view is inflated and passed through
     * addTab.
     */
    public void setAdapter(TabAdapter adapter, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.adapter = adapter;
        if (tabs.size() > 0) {
            for (TabHolder tabHolder : tabs) {
                tabPool.a(tabHolder);
            }
            tabs.clear();
            tabContainer.removeAllViews();
        }
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getCount(); i++) {
                TabHolder holder = tabPool.b();
                if (holder != null) {
                    tabs.add(holder);
                    adapter.bindView(holder, i);
                    tabContainer.addView(holder.tabRoot);
                } else {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_centered_tab_view, null,
                            false);
                    addTab(view, tabContainer);
                }
            }
        }
    }

    /**
     * onTabScrolling is called before a selectNext/selectPrevious step; onTabSelected is called
     * only once the chosen tab sits exactly at the center.
     */
    public interface OnCenteredTabSelectedListener {
        void onTabSelected(int position, TabItem item);

        void onTabScrolling();
    }

    public interface OnCenterMoreModeClickListener {

        void onMoreClick();
    }

    /**
     * Changes only the first tab tagged MORE. When the icon is shown, the end padding drops to 0
     * so the icon sits right after the text; otherwise both sides get 10 dp.
     */
    public void updateMoreText(String text,boolean isShowIcon){
        if (tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                TabHolder tabHolder = tabs.get(i);
                if (tabHolder.tabItem.getTag() == CameraMode.MORE) {
                    tabHolder.icon.setVisibility(isShowIcon ? VISIBLE : GONE);
                    tabHolder.label.setText(text);
                    tabHolder.label.setPadding(DisplayUtils.dp(getContext(), 10),0,isShowIcon ? 0 : DisplayUtils.dp(getContext(), 10),0);
                    break;
                }
            }
        }
    }
}
