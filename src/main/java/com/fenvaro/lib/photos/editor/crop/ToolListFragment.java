/*
 * Presents the editor's tools (adjust, beauty, filter, border frames, double exposure, style,
 * background) as a horizontal list and forwards taps to the host. onCreate keeps the host activity
 * as EditorHost when it implements that interface, and builds one ToolItem per entry of the
 * parallel title and icon arrays. onViewCreated hands those items to a ProcessAdapter. onItemClick
 * maps the tapped position to the matching ToolActions method, so the array order and that mapping
 * must stay in step.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.adapter.ProcessAdapter;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.ToolActions;
import com.fenvaro.photos.imageprocs.ToolItem;

import java.util.ArrayList;
import java.util.List;

public class ToolListFragment extends Fragment implements ProcessAdapter.OnToolClickListener {
    /**
     * Null when the host activity is not an EditorHost, in which case every tap is ignored.
     */
    private EditorHost callback;
    private ProcessAdapter adapter;
    private RecyclerView recyclerView;
    private List<ToolItem> items = new ArrayList<>();
    // 编辑图标描述ID
    private int[] titleIds = {
            R.string.hq_photoeditor_string_adjust,
            R.string.hq_photoeditor_string_beauty,
            R.string.hq_photoeditor_string_filter,
            R.string.hq_photoeditor_string_border_frames,
            R.string.hq_photoeditor_string_double_exposure,
            R.string.hq_photoeditor_string_style,
            R.string.hq_photoeditor_string_background,
    };
    // 编辑图标ID
    private int[] iconIds = {
            R.mipmap.hq_photoeditor_drawable_adjust,
            R.mipmap.hq_photoeditor_drawable_beauty,
            R.mipmap.hq_photoeditor_drawable_filter,
            R.mipmap.hq_photoeditor_drawable_leipin,
            R.mipmap.hq_photoeditor_drawable_expose,
            R.mipmap.hq_photoeditor_drawable_style,
            R.mipmap.hq_photoeditor_drawable_background,
    };

    // 初始化
    private void initItems() {
        // Loops over titleIds, so iconIds needs at least as many entries or the indexing throws.
        // Entry i here becomes position i in onItemClick.
        for (int i = 0; i < titleIds.length; i++) {
            ToolItem item = new ToolItem();
            item.setTitleRes(titleIds[i]);
            item.setIconRes(iconIds[i]);
            // Indexes 5 and 6 are the style and background entries, and only those two are marked.
            if (i == 5 || i == 6) {
                item.setMarked(true);
            } else {
                item.setMarked(false);
            }
            items.add(item);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // getToolActions is asked again on every tap, so a null result drops just that tap;
        // positions outside 0..6 do nothing.
        if (callback != null) {
            ToolActions listener = callback.getToolActions();
            if (listener != null) {
                if (position == 0) {
                    listener.onAdjust();
                } else if (position == 1) {
                    listener.onBeauty();
                } else if (position == 2) {
                    listener.onFilter();
                } else if (position == 3) {
                    listener.onBorderFrames();
                } else if (position == 4) {
                    listener.onDoubleExposure();
                } else if (position == 5) {
                    listener.onStyle();
                } else if (position == 6) {
                    listener.onBackground();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity host = getActivity();
        if (host instanceof EditorHost) {
            callback = (EditorHost) host;
        }
        // The items are built here, before onViewCreated creates the adapter that displays them.
        initItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hq_photoeditor_layout_tool_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_tool_list);
        adapter = new ProcessAdapter(getActivity(), items);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        adapter.setOnToolClickListener(this);
    }
}
