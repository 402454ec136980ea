/*
 * Stands in for the gift badge of the maker's SDK (net.fenvaro.android.xmlparser), which is not served: a view in
 * the given colour that shows no badge count.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GiftBadgeActionView extends View {
    public GiftBadgeActionView(Context context) {
        super(context);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiftColor(int color) {
        setBackgroundColor(color);
    }

    /** Redraws the badge after the app list changed; the stand-in's list brings no badge. */
    public void refreshBadge() {
        invalidate();
    }
}
