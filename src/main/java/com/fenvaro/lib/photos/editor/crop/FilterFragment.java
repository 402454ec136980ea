/*
 * Shows the filters in a horizontal RecyclerView built from FilterAdapter and FilterHolder. A row
 * tap goes through select, which records the index, previews that filter on the EditorView and
 * redraws the old and new rows so the highlight moves. The apply and cancel buttons go through
 * onClick: apply keeps the selected filter, cancel clears the preview, and either way the host is
 * asked to close the panel. thumbnail is the hook FilterPreviewFragment overrides to add pictures.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.FilterCatalog;

import java.util.List;

/**
 * The filter panel: the catalogue's filters in a row. A tap tries one on the picture, apply
 * adds it to the edit, cancel takes it off.
 */
public class FilterFragment extends Fragment implements View.OnClickListener {
    private EditorHost host;
    /**
     * This field is filled during superclass field initialisation, which runs before any subclass
     * fields are set, so an override of filters() sees none of the subclass's own fields.
     */
    private final List<? extends ImageFilter> filters = filters();
    /**
     * -1 means nothing has been picked yet, and apply then falls through to clearing the preview
     * instead of applying.
     */
    private int selected = -1;
    private RecyclerView filterList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorHost) {
            host = (EditorHost) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.filter_cancel).setOnClickListener(this);
        view.findViewById(R.id.filter_apply).setOnClickListener(this);
        filterList = view.findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(new FilterAdapter());
    }

    /**
     * The filters the panel lists: the catalogue's.
     */
    protected List<? extends ImageFilter> filters() {
        return FilterCatalog.getFilters();
    }

    protected String name(int position) {
        return FilterCatalog.getFilters().get(position).getName();
    }

    /**
     * A small picture of the filter's result, or null for a list of names only.
     */
    protected Bitmap thumbnail(int position) {
        return null;
    }

    /**
     * Null until onCreate finds that the activity is an EditorHost; callers treat null as nothing
     * to draw on.
     */
    private EditorView editorView() {
        return host != null ? host.getEditorView() : null;
    }

    void select(int position) {
        int previous = selected;
        selected = position;
        EditorView editorView = editorView();
        if (editorView != null) {
            editorView.previewFilter(filters.get(position));
        }
        // The previous row is redrawn only when there was one. Picking the same row again redraws
        // that row twice.
        if (previous >= 0) {
            filterList.getAdapter().notifyItemChanged(previous);
        }
        filterList.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        EditorView editorView = editorView();
        if (editorView == null) {
            return;
        }
        // Cancel, and apply with no choice, both reach previewFilter(null), which takes the tried
        // filter off the picture.
        if (v.getId() == R.id.filter_apply && selected >= 0) {
            editorView.applyFilter(filters.get(selected));
        } else {
            editorView.previewFilter(null);
        }
        // host is non-null here, because editorView() returned a view.
        host.closeFragment(this);
    }

    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumb;
        final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.filter_thumb);
            name = itemView.findViewById(R.id.filter_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the row is being removed or the adapter is updating, so
            // such taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                select(position);
            }
        }
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
            holder.name.setText(name(position));
            // The selected state is set on every bind because holders are recycled; without it, a
            // reused row would keep another row's highlight.
            holder.itemView.setSelected(position == selected);
            Bitmap thumb = thumbnail(position);
            // The thumbnail is hidden when thumbnail returns null, so the base panel shows names
            // only. Setting the bitmap even when it is null clears any image left on a recycled
            // row.
            holder.thumb.setVisibility(thumb != null ? View.VISIBLE : View.GONE);
            holder.thumb.setImageBitmap(thumb);
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }
}
