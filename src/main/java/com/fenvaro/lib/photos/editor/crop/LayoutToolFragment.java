/*
 * Builds a horizontal tool strip whose entries depend on the host activity's edit mode, and turns
 * each tap into one call on the host's ToolbarListener. onCreate fills the tools list once from
 * toolsOf. onCreateView turns that list into icon-and-title rows in the same order, and
 * onItemSelected maps a tapped position back through the same list, so all three must keep one
 * ordering. Without an EditorHost activity the list stays empty and taps do nothing.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.ToolbarListener;

import net.fenvaro.kximagefilter.filtershow.ui.HListView;
import net.fenvaro.kximagefilter.filtershow.ui.ItemSelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tool row of the Collage, Free, Poster and Splicing modes, and of the single picture beside
 * its ToolListFragment; each mode lists its own tools, and a tap opens the tool's panel through
 * the editor's ToolbarListener.
 */
public class LayoutToolFragment extends Fragment implements ItemSelectionListener {
    /**
     * Each tool pairs a string resource for its row title with a drawable or mipmap resource for
     * its icon; the enum's order does not decide the row order, toolsOf does.
     */
    enum Tool {
        LAYOUT(R.string.editor_tool_layout, R.drawable.editor_tool_layout),
        POSTER(R.string.editor_tool_poster, R.drawable.editor_tool_layout),
        BACKGROUND(R.string.editor_tool_background, R.drawable.editor_tool_background),
        BORDER(R.string.editor_tool_border, R.drawable.editor_tool_border),
        RATIO(R.string.editor_tool_ratio, R.drawable.editor_tool_ratio),
        COLOR(R.string.editor_tool_color, R.drawable.editor_tool_color),
        SHAPE(R.string.editor_tool_shape, R.drawable.editor_tool_shape),
        TEMPLATE(R.string.editor_tool_template, R.drawable.editor_tool_template),
        LAYER(R.string.editor_tool_layer, R.drawable.editor_tool_layer),
        FILTER(R.string.hq_photoeditor_string_filter, R.mipmap.hq_photoeditor_drawable_filter),
        STICKER(R.string.editor_tool_sticker, R.drawable.editor_tool_template),
        TEXT(R.string.editor_tool_text, R.drawable.editor_tool_text),
        FOCUS(R.string.editor_tool_focus, R.drawable.editor_tool_focus),
        VIGNETTE(R.string.editor_tool_vignette, R.drawable.editor_tool_vignette);

        final int title;
        final int icon;

        Tool(int title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    private EditorHost host;
    private final List<Tool> tools = new ArrayList<>();
    private HListView toolList;

    /**
     * Single and None return early with only their four tools; every other mode gets its own group
     * followed by FILTER, TEXT and STICKER. For example, Splicing yields LAYOUT, BORDER, COLOR,
     * FILTER, TEXT, STICKER, which is six rows, and any mode not named in a case gets the default
     * group plus the same three, nine rows.
     */
    static List<Tool> toolsOf(EditorHost.EditMode mode) {
        List<Tool> list = new ArrayList<>();
        switch (mode) {
            case Single:
            case None:
                // Beside the single picture's tool list, the tools that list has no row for.
                add(list, Tool.TEXT, Tool.STICKER, Tool.FOCUS, Tool.VIGNETTE);
                return list;
            case Splicing:
                add(list, Tool.LAYOUT, Tool.BORDER, Tool.COLOR);
                break;
            case Poster:
                add(list, Tool.POSTER, Tool.TEMPLATE, Tool.BORDER, Tool.RATIO, Tool.COLOR);
                break;
            case Free:
                add(list, Tool.BACKGROUND, Tool.BORDER, Tool.RATIO, Tool.LAYER);
                break;
            default:
                add(list, Tool.LAYOUT, Tool.BORDER, Tool.RATIO, Tool.COLOR, Tool.SHAPE, Tool.TEMPLATE);
                break;
        }
        add(list, Tool.FILTER, Tool.TEXT, Tool.STICKER);
        return list;
    }

    /**
     * Appends in argument order, so the order of the calls above is the row order; a tool passed
     * twice would show twice.
     */
    private static void add(List<Tool> list, Tool... tools) {
        for (Tool tool : tools) {
            list.add(tool);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host and the tool list are set only when the activity is an EditorHost; otherwise
        // tools stays empty, the strip has no rows and onItemSelected stops at its null check.
        if (getActivity() instanceof EditorHost) {
            host = (EditorHost) getActivity();
            tools.addAll(toolsOf(host.getEditMode()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_layout_tools, container, false);
        toolList = view.findViewById(R.id.layout_tool_list);
        // One map per tool holds the icon resource id and the title already resolved to text, in
        // the order of tools, so a row's position indexes tools directly.
        List<Map<String, Object>> items = new ArrayList<>();
        for (Tool tool : tools) {
            Map<String, Object> item = new HashMap<>();
            item.put("icon", tool.icon);
            item.put("title", getString(tool.title));
            items.add(item);
        }
        toolList.setItems(items, R.layout.editor_item_hlist_tool, this);
        return view;
    }

    @Override
    public void onItemSelected(View view, int position) {
        // With no listener no panel can open, so the tap is dropped before the row is marked
        // selected.
        ToolbarListener listener = host != null ? host.getToolbarListener() : null;
        if (listener == null) {
            return;
        }
        toolList.setSelected(position);
        switch (tools.get(position)) {
            case LAYOUT:
                listener.toggleLayoutPanel(true);
                break;
            case POSTER:
                listener.togglePosterPanel(true);
                break;
            case BACKGROUND:
                listener.showFreeBackground();
                break;
            case BORDER:
                listener.toggleCropPanel();
                break;
            case RATIO:
                listener.toggleAdjustPanel();
                break;
            case COLOR:
                listener.toggleColorPanel();
                break;
            case SHAPE:
                listener.showShape();
                break;
            case TEMPLATE:
                listener.showTemplate();
                break;
            case LAYER:
                listener.showLayerEdit();
                break;
            case FILTER:
                listener.showFilterPreview();
                break;
            case TEXT:
                listener.startTextInput();
                break;
            case FOCUS:
                listener.showFocus();
                break;
            case VIGNETTE:
                listener.showVignette();
                break;
            // STICKER is the only tool without a case above, so it is the one that reaches this
            // branch.
            default:
                listener.showSticker();
                break;
        }
    }
}
