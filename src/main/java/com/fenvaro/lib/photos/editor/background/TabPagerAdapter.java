/*
 * Makes one GroupFragment page per ThumbnailItem, built on demand from the item's group name;
 * setItems replaces the whole list and tells the pager to refresh.
 */
package com.fenvaro.lib.photos.editor.background;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvaro.lib.photos.editor.crop.GroupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The background panel's pages: one list of images for each group.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<ThumbnailItem> items = new ArrayList<>();

    public TabPagerAdapter(FragmentManager manager) {
        // Only the page on screen reaches the resumed state; the neighbouring pages the pager
        // keeps stay at most started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setItems(List<ThumbnailItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment on each call; the state adapter calls this only for pages it
        // does not already hold.
        return GroupFragment.newInstance(items.get(position).getGroupName());
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
