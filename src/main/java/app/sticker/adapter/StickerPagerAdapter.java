/*
 * Feeds a ViewPager one StickerGroupFragment page per group, built from the group's name alone;
 * setGroups replaces the list and asks the pager to refresh.
 */
package app.sticker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.data.model.StickerInfo;
import app.sticker.ui.StickerGroupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per sticker group, each a StickerGroupFragment grid of that group.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {

    private List<StickerInfo> groups = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fragmentManager) {
        // Only the page on screen is resumed; the other pages the pager keeps stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setGroups(List<StickerInfo> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Called when the pager needs a new page; the fragment receives the group's name, not the
        // StickerInfo.
        return StickerGroupFragment.newInstance(groups.get(position).getName());
    }

    @Override
    public int getCount() {
        return groups.size();
    }
}
