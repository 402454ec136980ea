/*
 * Stands in for the gift switch view of the maker's SDK (net.fenvaro.android.xmlparser), which is not served:
 * an empty view that stays hidden.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.Lifecycle;

public class GiftSwitchView extends View {
    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** The real view animates while the lifecycle is started; this one has nothing to run. */
    public void bindLifecycle(Lifecycle lifecycle) {
    }
}
