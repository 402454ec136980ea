/*
 * Binds a RecyclerView of radio buttons, one per entry, each labeled from names. The row at
 * position checked is the one shown checked. Each holder listens for clicks on its own button and
 * reports the row's adapter position to the listener set on the adapter.
 */
package cn.quavitia.kxcamera.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import filter.camera.snap.photo.video.panorama.R;

/**
 * The rows of the picture size choice: one radio row per size, the checked one marked. A tap is
 * reported with the row's position.
 */
public class PictureSizeAdapter extends RecyclerView.Adapter<PictureSizeAdapter.SizeHolder> {
    public interface OnSizeClickListener {
        void onSizeClick(int position);
    }

    private final CharSequence[] names;
    private final CharSequence[] values;
    /**
     * Fixed at construction, so a tap does not move the check mark. A value outside the rows
     * leaves every row unchecked.
     */
    private final int checked;
    private OnSizeClickListener listener;

    public PictureSizeAdapter(CharSequence[] names, CharSequence[] values, int checked) {
        this.names = names;
        this.values = values;
        this.checked = checked;
    }

    public void setOnSizeClickListener(OnSizeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SizeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_size_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SizeHolder holder, int position) {
        holder.button.setText(names[position]);
        // Set on every bind, so a recycled row does not keep a stale check.
        holder.button.setChecked(position == checked);
    }

    @Override
    public int getItemCount() {
        // The count comes from values while labels come from names, so names needs at least as
        // many entries as values.
        return values.length;
    }

    class SizeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final RadioButton button;

        SizeHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.size_item);
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the row is being removed or updates are pending; such taps are
            // ignored.
            int position = getBindingAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onSizeClick(position);
            }
        }
    }
}
