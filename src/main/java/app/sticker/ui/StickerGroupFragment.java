/*
 * Shows the stickers of one named group as a five-column grid. A factory method stores the group
 * name in the arguments, and onCreate reads it back and creates a Glide request manager bound to
 * this fragment. onViewCreated builds the grid adapter and connects it to the host activity when
 * that activity implements StickerActionListener. It then observes the group's sticker list for as
 * long as the view lives, and each list it receives resets the item width and replaces the
 * adapter's items.
 */
package app.sticker.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;

import app.data.model.StickerItem;
import app.sticker.StickerIds;
import app.sticker.StickerLayouts;
import app.sticker.adapter.StickerGroupAdapter;
import app.sticker.listener.StickerActionListener;

import java.util.List;

public class StickerGroupFragment extends Fragment {

    private String groupName;
    private RequestManager requestManager;

    public StickerGroupFragment() {
    }

    /**
     * The group name goes into the arguments bundle under "groupName" so that it survives
     * recreation of the fragment, and onCreate reads it back under the same key.
     */
    public static StickerGroupFragment newInstance(String groupName) {
        StickerGroupFragment fragment = new StickerGroupFragment();
        Bundle args = new Bundle();
        args.putString("groupName", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupName = arguments.getString("groupName");
        }

        // Created before any view exists and handed to the adapter, so that image loads follow
        // this fragment's lifecycle.
        requestManager = com.bumptech.glide.Glide.with(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(StickerLayouts.fragment_sticker_group, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView stickerList = view.findViewById(StickerIds.sticker_grid);

        Context context = getContext();
        if (context != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            stickerList.setLayoutManager(layoutManager);
        }

        StickerGroupAdapter stickerAdapter = new StickerGroupAdapter(context, requestManager, false);
        stickerList.setAdapter(stickerAdapter);

        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof StickerActionListener) {
                stickerAdapter.setActionListener((StickerActionListener) activity);
            }
            StickerRepositoryViewModel stickerRepositoryViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerRepositoryViewModel.class);
            // Observing with the view lifecycle owner stops updates when the view is destroyed, so
            // a recreated view registers a fresh observer.
            stickerRepositoryViewModel.getGroupStickers(groupName).observe(getViewLifecycleOwner(), new Observer<List<StickerItem>>() {
                @Override
                public void onChanged(List<StickerItem> list) {
                    if (list != null) {
                        int screenWidth = stickerList.getWidth();
                        // Each cell gets a fifth of the grid's measured width, matching the five
                        // columns, so 1000 px gives 200 px per cell; because the width is read on
                        // every update, a later list picks up a changed width.
                        stickerAdapter.setItemWidth(screenWidth / 5);
                        stickerAdapter.setItems(list);
                    }
                }
            });
        }
    }
}
