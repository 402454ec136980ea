/*
 * Shows one named group of items as a horizontal, image-loading list. newInstance stores the group
 * name in the fragment arguments. onViewCreated builds a GroupAdapter that loads centre-cropped
 * drawables through Glide and forwards selections to the host activity when the host implements
 * ImageSelectListener; it then starts LoadGroupTask. The task fetches the group's LiveData from
 * the GroupViewModel repository off the main thread. Back on the main thread, it observes that
 * LiveData with the view's lifecycle, so each change replaces the adapter's items.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.data.GroupViewModel;
import com.fenvaro.lib.photos.editor.group.GroupAdapter;
import com.fenvaro.lib.photos.editor.group.GroupItem;
import com.fenvaro.lib.photos.editor.group.ImageSelectListener;

import java.util.List;

public class GroupFragment extends Fragment implements GroupAdapter.OnGroupItemClickListener {

    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private GroupViewModel viewModel;

    /**
     * The name has to travel in the arguments, because onViewCreated and LoadGroupTask read it
     * from there; a null name means nothing is loaded.
     */
    public static GroupFragment newInstance(String name) {
        GroupFragment fgt = new GroupFragment();
        fgt.setGroupName(name);
        Bundle args = new Bundle();
        args.putString("groupName", name);
        fgt.setArguments(args);
        return fgt;
    }

    public void setGroupName(String groupName) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hq_photoeditor_layout_group_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view's list.
        if (recyclerView != null)
            recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rv_group_list);
        RequestBuilder manager = Glide.with(this).asDrawable().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
        adapter = new GroupAdapter(getContext(), manager);
        adapter.setOnGroupItemClickListener(this);
        FragmentActivity host = getActivity();

        if (host instanceof ImageSelectListener) {
            adapter.setImageSelectListener((ImageSelectListener) host);
        }

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        Bundle arguments = getArguments();
        // Without arguments no ViewModel is obtained and nothing loads; the task depends on
        // viewModel, so it is only started after that assignment.
        if (arguments != null) {
            viewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
            //加载资源
            String galleryName = arguments.getString("groupName");
            if (galleryName != null) {
                LoadGroupTask task = new LoadGroupTask();
                task.execute(galleryName);
            }
        }
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * 异步加载资源
     */
    public class LoadGroupTask extends AsyncTask<String, String, LiveData<List<GroupItem>>> {

        @Override
        protected LiveData<List<GroupItem>> doInBackground(String... strings) {
            // Runs on a background thread. getArguments() is non-null here, because the task is
            // only started when arguments exist, and the group name is read from them.
            String current = getArguments().getString("groupName");
            LiveData<List<GroupItem>> result = viewModel.getRepository().getItemsByGroup(current);
            return result;
        }

        @Override
        protected void onPostExecute(LiveData<List<GroupItem>> data) {
            super.onPostExecute(data);
            // The view may be gone by the time loading finishes. Observing only when the fragment
            // is added and has a view, through getViewLifecycleOwner, means updates stop once that
            // view is destroyed.
            if (isAdded() && getView() != null) {
                data.observe(getViewLifecycleOwner(), new Observer<List<GroupItem>>() {
                    @Override
                    public void onChanged(List<GroupItem> list) {
                        adapter.setItems(list);
                    }
                });
            }
        }
    }
}
