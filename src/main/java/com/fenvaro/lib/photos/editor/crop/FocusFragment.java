/*
 * Holds one FocusFilter.FocusParams and resubmits it as a one-filter chain through
 * FilterChainFragment whenever the slider or the focus type changes. The starting progress comes
 * from the arguments in onCreate and is copied to the slider in onViewCreated. OK and Cancel both
 * end in close, which keeps or drops the tried chain and removes the panel.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.util.Pair;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.photos.imagefilters.FocusFilter;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Focus blur panel: the blur strength (starting at the argument focusProgress) and a radial or
 * linear focus, tried on the picture until OK or Cancel.
 */
public class FocusFragment extends FilterChainFragment implements View.OnClickListener {
    private final FocusFilter.FocusParams params = new FocusFilter.FocusParams();
    private View radialButton;
    private View linearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, params keeps its own progress; with arguments but no focusProgress
        // key, the progress becomes 0.
        if (getArguments() != null) {
            params.setProgress(getArguments().getInt("focusProgress", 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_focus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SeekBar progress = view.findViewById(R.id.focus_progress);
        progress.setProgress(params.getProgress());
        progress.setOnSeekBarChangeListener(this);
        radialButton = view.findViewById(R.id.focus_radial);
        linearButton = view.findViewById(R.id.focus_linear);
        // Nothing is submitted when the view opens; the first try comes from a slider move or a
        // tap on a type.
        radialButton.setSelected(true);
        radialButton.setOnClickListener(this);
        linearButton.setOnClickListener(this);
        view.findViewById(R.id.focus_apply).setOnClickListener(this);
        view.findViewById(R.id.focus_cancel).setOnClickListener(this);
    }

    private void submit() {
        List<Pair<Class<? extends ImageFilter>, ? extends FilterParams>> chain = new ArrayList<>();
        chain.add(new Pair<>(FocusFilter.class, params));
        submit(chain);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The one slider value drives both progress and strength, so after any move the two are
        // equal.
        params.setProgress(progress);
        params.setStrength(progress);
        submit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on a type resubmits at once with the current strength; the other two ids close the
        // panel.
        if (id == R.id.focus_radial || id == R.id.focus_linear) {
            params.setFocusType(id == R.id.focus_radial ? FocusFilter.RADIAL : FocusFilter.LINEAR);
            // Only the tapped type button is left marked.
            radialButton.setSelected(id == R.id.focus_radial);
            linearButton.setSelected(id == R.id.focus_linear);
            submit();
        } else if (id == R.id.focus_apply || id == R.id.focus_cancel) {
            close(id == R.id.focus_apply);
        }
    }
}
