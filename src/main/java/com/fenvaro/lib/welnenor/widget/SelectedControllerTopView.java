/*
 * Top bar for selection mode. It shows a "selected" count title, plus select-all and cancel
 * buttons that report presses to a SelectedTopCallback. updateCount refreshes the title and hides
 * select-all once everything is selected, and hiding the bar resets both.
 */
package com.fenvaro.lib.welnenor.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.gallery.lib.core.R;

public class SelectedControllerTopView extends ConstraintLayout implements View.OnClickListener {

    private TextView cancelView;
    private TextView selectAllView;
    private TextView titleView;

    private SelectedTopCallback callback;
    /**
     * Kept from the constructor and used to build the title string in updateCount and
     * onVisibilityChanged.
     */
    private Context context;


    public SelectedControllerTopView(Context context) {
        super(context);
        this.context=context;
    }

    public SelectedControllerTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public SelectedControllerTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    public void updateCount(int count, int total) {
        titleView.setText(context.getString(R.string.welnenor_selected, count));
        // INVISIBLE hides select-all but keeps its space in the layout. For example, 5 of 5 hides
        // it, 3 of 5 shows it, and 0 of 0 also hides it.
        if(count==total){
            selectAllView.setVisibility(INVISIBLE);
        }else{
            selectAllView.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.welnenor_selected_top_cancel) {
            if (callback != null) {
                callback.cancel();
            }
        } else if (id == R.id.welnenor_selected_top_selectAll) {
            if (callback != null) {
                callback.selectAll();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectAllView = findViewById(R.id.welnenor_selected_top_selectAll);
        cancelView = findViewById(R.id.welnenor_selected_top_cancel);
        titleView = findViewById(R.id.welnenor_selected_top_title);
        // The title starts at a count of 0. The title view gets no click listener, so only
        // select-all and cancel report presses.
        titleView.setText(getContext().getString(R.string.welnenor_selected,0));
        selectAllView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Any change to GONE resets the title to 0 and shows select-all again, so the bar starts
        // fresh the next time it appears.
        if(visibility==GONE){
            titleView.setText(context.getString(R.string.welnenor_selected,0));
            selectAllView.setVisibility(VISIBLE);
        }
    }

    public void setCallback(SelectedTopCallback callback) {
        this.callback = callback;
    }

    public interface SelectedTopCallback {

        void selectAll();
        void cancel();
    }
}
