package com.fenvaro.lib.photos.editor.crop;

import android.os.Bundle;
import android.widget.SeekBar;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.FilterParams;

import java.util.List;

/**
 * A panel with one slider that tries a filter chain on the picture through the host, and keeps
 * or drops it when it closes.
 */
abstract class FilterChainFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    protected EditorHost host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorHost) {
            host = (EditorHost) getActivity();
        }
    }

    protected void submit(List<Pair<Class<? extends ImageFilter>, ? extends FilterParams>> chain) {
        if (host != null) {
            host.submitRequests(host.getImageProcessor().buildRequests(chain, false));
        }
    }

    /**
     * OK keeps the chain on trial as a record of the edit, Cancel drops it; either closes.
     */
    protected void close(boolean keep) {
        if (host == null) {
            return;
        }
        if (keep) {
            host.confirmEdit(host.getImageProcessor().getImageSources());
        } else {
            host.cancelEdit(host.getImageProcessor().getImageSources());
        }
        host.removeFragment(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
