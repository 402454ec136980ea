package com.fenvaro.lib.photos.editor.crop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.adapter.OptionAdapter;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.model.OptionItem;
import com.fenvaro.photos.imageprocs.CollageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel of the collage layout: a title between cancel and confirm over its content, by default
 * a row of choices. Each change is drawn at once; cancel puts back the layout as the panel found
 * it, confirm (or leaving the panel otherwise) keeps it.
 */
public abstract class LayoutPanelFragment extends Fragment implements View.OnClickListener, OptionAdapter.OnItemClickListener {
    protected EditorHost host;
    protected CollageLayout layout;
    private CollageLayout before;
    private OptionAdapter adapter;

    protected abstract int getTitle();

    /**
     * The names of the row's choices.
     */
    protected List<String> getOptions() {
        return new ArrayList<>();
    }

    /**
     * The choice that stands for the layout as it is, or -1.
     */
    protected int getSelected() {
        return -1;
    }

    /**
     * Applies the choice at position to the layout.
     */
    protected void onPick(int position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorHost) {
            host = (EditorHost) getActivity();
            layout = host.getCollageLayout();
        }
        if (layout != null) {
            before = new CollageLayout(layout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_layout_panel, container, false);
        ((TextView) view.findViewById(R.id.layout_panel_title)).setText(getTitle());
        view.findViewById(R.id.layout_panel_cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_panel_confirm).setOnClickListener(this);
        ViewGroup content = view.findViewById(R.id.layout_panel_content);
        content.addView(onCreateContent(inflater, content));
        return view;
    }

    protected View onCreateContent(LayoutInflater inflater, ViewGroup content) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.editor_layout_list, content, false);
        List<OptionItem> items = new ArrayList<>();
        for (String name : getOptions()) {
            OptionItem item = new OptionItem();
            item.setName(name);
            items.add(item);
        }
        adapter = new OptionAdapter(getContext(), items, host != null ? host.getThemeMode().toString() : null);
        adapter.setSelectedPosition(getSelected());
        adapter.setOnItemClickListener(this);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onItemClick(int position) {
        if (layout != null) {
            onPick(position);
            host.onLayoutChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (host == null) {
            return;
        }
        if (v.getId() == R.id.layout_panel_cancel && layout != null) {
            layout.set(before);
            host.onLayoutChanged();
        }
        host.closeFragment(this);
    }
}
