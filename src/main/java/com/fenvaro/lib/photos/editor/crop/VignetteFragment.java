/*
 * Keeps a vignette setting and an optional white balance as two parameter objects and resends both
 * to the host as a filter chain after every change. The slider writes the vignette values. The
 * pick button arms a touch listener on the editor view that samples one pixel into the balance and
 * then removes itself. Apply or cancel end the panel through close.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.util.Pair;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterWBalance;
import com.fenvaro.photos.imagefilters.VignetteFilter;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Vignette and white balance panel: the vignette strength (starting at the argument
 * vignetteProgress), and a white balance picked by tapping a point of the picture that should be
 * grey, tried on the picture until OK or Cancel.
 */
public class VignetteFragment extends FilterChainFragment implements View.OnClickListener {
    private final VignetteFilter.VignetteParams vignetteParams = new VignetteFilter.VignetteParams();
    private final ImageFilterWBalance.Params balanceParams = new ImageFilterWBalance.Params();
    /**
     * Set only once a pixel has been sampled into balanceParams; it decides whether submit adds
     * the white balance stage.
     */
    private boolean balanced;
    private View pickButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are arguments but no vignetteProgress key, the slider starts at 0; if there
            // are no arguments, the params keep their own default.
            vignetteParams.setProgress(getArguments().getInt("vignetteProgress", 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_vignette, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SeekBar progress = view.findViewById(R.id.vignette_progress);
        progress.setProgress(vignetteParams.getProgress());
        progress.setOnSeekBarChangeListener(this);
        pickButton = view.findViewById(R.id.vignette_white_balance);
        pickButton.setOnClickListener(this);
        view.findViewById(R.id.vignette_apply).setOnClickListener(this);
        view.findViewById(R.id.vignette_cancel).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPicking();
    }

    private void submit() {
        // The vignette is always the first stage, and the white balance is appended after it only
        // while balanced is set.
        List<Pair<Class<? extends ImageFilter>, ? extends FilterParams>> chain = new ArrayList<>();
        chain.add(new Pair<>(VignetteFilter.class, vignetteParams));
        if (balanced) {
            chain.add(new Pair<>(ImageFilterWBalance.class, balanceParams));
        }
        submit(chain);
    }

    /**
     * The colour under the tap, read from the picture without the white balance on trial (the
     * vignette scales the three channels alike, so it does not change the balance).
     */
    private void pickWhitePoint(float x, float y) {
        EditorView editorView = host.getEditorView();
        // Both steps must come before getBitmap so that the chain being shown no longer includes
        // the trial balance.
        balanced = false;
        submit();
        Bitmap shown = editorView.getBitmap();
        float[] point = editorView.toBitmapPoint(x, y);
        // The view point is mapped to bitmap coordinates and rounded, so (10.6, 3.2) becomes pixel
        // (11, 3); a tap outside the bitmap, or no bitmap, leaves balanced false and the chain
        // without white balance.
        int px = Math.round(point[0]);
        int py = Math.round(point[1]);
        if (shown != null && px >= 0 && py >= 0 && px < shown.getWidth() && py < shown.getHeight()) {
            balanceParams.setColor(shown.getPixel(px, py));
            balanced = true;
            submit();
        }
        stopPicking();
    }

    private void stopPicking() {
        // Acts only while a pick is armed, so the call from onDestroyView leaves the editor view's
        // listener alone when no pick is pending.
        if (pickButton != null && pickButton.isSelected() && host != null) {
            pickButton.setSelected(false);
            host.getEditorView().setOnTouchListener(null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        vignetteParams.setProgress(progress);
        // Progress and strength both take the slider value, and each move resubmits the whole
        // chain, including any white balance already picked.
        vignetteParams.setStrength(progress);
        submit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (host == null) {
            return;
        }
        if (id == R.id.vignette_white_balance) {
            // The next tap on the picture picks its white point.
            pickButton.setSelected(true);
            // Returning true for every event keeps the editor view's own touch handling from
            // seeing them while picking; only lifting the finger samples a pixel.
            host.getEditorView().setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pickWhitePoint(event.getX(), event.getY());
                }
                return true;
            });
        } else if (id == R.id.vignette_apply || id == R.id.vignette_cancel) {
            close(id == R.id.vignette_apply);
        }
    }
}
