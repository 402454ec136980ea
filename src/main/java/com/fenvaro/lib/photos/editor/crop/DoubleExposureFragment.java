/*
 * Keeps one DoubleExposureFilter.Params for the life of the panel and resubmits it as a one-filter
 * chain through FilterChainFragment each time it changes. The picker is launched from onCreate
 * only on first creation. Its result arrives in onActivityResult, which decodes the first chosen
 * path into the picture in params. Slider moves update the strength and resubmit, but nothing is
 * tried until a picture is set.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.util.Pair;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imagefilters.DoubleExposureFilter;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Double exposure panel: a second picture, picked through the app's picker as the panel opens,
 * blended over the picture at the slider's strength (half at first), tried until OK or Cancel.
 */
public class DoubleExposureFragment extends FilterChainFragment implements View.OnClickListener {
    private final DoubleExposureFilter.Params params = new DoubleExposureFilter.Params();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the view exists, so onViewCreated starts the slider at 50 rather than
        // at the slider's own default.
        params.setProgress(50);
        // A restored fragment, whose savedInstanceState is non-null, skips the picker so it does
        // not open again after recreation. Without a host, nothing is launched.
        if (savedInstanceState == null && host != null) {
            // The picked picture comes back to onActivityResult.
            host.getToolbarListener().pickImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_double_exposure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SeekBar progress = view.findViewById(R.id.double_exposure_progress);
        // The listener is not attached yet, so putting the slider at its starting value does not
        // submit anything.
        progress.setProgress(params.getProgress());
        progress.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.double_exposure_apply).setOnClickListener(this);
        view.findViewById(R.id.double_exposure_cancel).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or an empty list leaves params untouched, so nothing is
        // tried. When several paths come back, only the first is used.
        ArrayList<String> paths = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringArrayListExtra("key-select-paths") : null;
        if (paths != null && !paths.isEmpty()) {
            params.setPicture(BitmapFactory.decodeFile(paths.get(0)));
            submit();
        }
    }

    /**
     * Nothing is tried until a picture is picked.
     */
    private void submit() {
        if (params.getPicture() != null) {
            List<Pair<Class<? extends ImageFilter>, ? extends FilterParams>> chain = new ArrayList<>();
            chain.add(new Pair<>(DoubleExposureFilter.class, params));
            submit(chain);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        params.setProgress(progress);
        submit();
    }

    @Override
    public void onClick(View v) {
        close(v.getId() == R.id.double_exposure_apply);
    }
}
