/*
 * A progress dialog with two layouts chosen at creation. Style 1 shows a horizontal bar with a
 * percent label and a cancel button; any other style shows a spinner with an optional message.
 * progressStyle and the message are read only in onCreate, so they must be set before the dialog
 * is first shown, and later changes don't update the views. Clicking the cancel button forwards to
 * the panorama host when one is set.
 */
package cn.quavitia.kxcamera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quavitia.kxcamera.PanoramaHost;

import filter.camera.snap.photo.video.panorama.R;

import java.text.NumberFormat;

public class ProgressDialog2 extends AlertDialog implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView percentText;
    private ImageView cancelButton;
    private String progressFormat;
    private NumberFormat percentFormat;

    // 1 = horizontal bar with percent, anything else = rotating spinner
    private int progressStyle = 0;
    private CharSequence message;

    private Context context;
    private PanoramaHost cancelListener;

    public ProgressDialog2(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initFormats();
        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    private void initFormats() {
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // Percent labels show whole numbers only; for example, 0.256 is rounded by the formatter
        // to 26%.
        percentFormat.setMaximumFractionDigits(0);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, and the callback is skipped
        // while no host is set.
        if (R.id.progress_cancel == v.getId()) {
            if (this.cancelListener != null) {
                this.cancelListener.onProgressCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this.context);

        View contentView = null;
        if (progressStyle == 1) {

            Handler mViewUpdateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // When a message is handled, the label is rebuilt from the bar's current
                    // state: progress 30 of max 120 gives 0.25, shown in bold as 25%.
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (progressFormat != null) {
                        String format = progressFormat;

                    }
                    if (percentFormat != null) {
                        double percent = (double) progress / (double) max;
                        SpannableString tmp = new SpannableString(percentFormat.format(percent));
                        tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentText.setText(tmp);
                    } else {
                        percentText.setText("");
                    }
                }
            };

            // Views are looked up only in the branch for the chosen style, so progressBar,
            // percentText and cancelButton stay null in spinner mode.
            contentView = inflater.inflate(R.layout.pano_dialog_horizontal, null);
            progressBar = contentView.findViewById(R.id.progress);
            progressText = contentView.findViewById(R.id.progress_text);
            percentText = contentView.findViewById(R.id.progress_percent);
            cancelButton = contentView.findViewById(R.id.progress_cancel);
            cancelButton.setOnClickListener(this);
        } else {
            contentView = inflater.inflate(R.layout.pano_dialog_rotate, null);
            ProgressBar progress = contentView.findViewById(R.id.rotate_progress);
            progressText = contentView.findViewById(R.id.progress_text);
            // Without a message, the layout's own text stays in place.
            if (message != null) {
                progressText.setText(message);
            }
        }

        setContentView(contentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
