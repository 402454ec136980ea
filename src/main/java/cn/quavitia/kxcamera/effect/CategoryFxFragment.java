/*
 * Shows a two-level effect picker: a row of categories and, once one is opened, a panel with that
 * category's items and an intensity seek bar. The host activity must implement FxFragmentListener;
 * onCreate takes the category list from it, and every later pick or intensity change goes back to
 * it. firstLevelPosition and secondLevelPosition hold the committed category and item, while
 * categoryPosition is the category now open in the panel, so a user can browse a category without
 * changing the applied effect. onResume reads arguments to restore the selection, and it relies on
 * onViewCreated having built the adapters first.
 */
package cn.quavitia.kxcamera.effect;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.adapter.FxCategoryAdapter;
import com.fenvaro.lib.photos.editor.model.FilterItem;
import com.fenvaro.lib.photos.editor.model.FxCategory;

import filter.camera.snap.photo.video.panorama.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for three kinds of input: the panel's back button, taps on the category row, and taps on
 * the item panel.
 */
public class CategoryFxFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener,
        FxCategoryAdapter.OnCategoryClickListener, FxDetailAdapter.OnFxItemClickListener {
    private View seekContainer;
    private TextView seekPercent;
    private SeekBar seekBar;
    private RecyclerView fxRecycler;
    private RecyclerView coverRecycler;
    private RelativeLayout detailLayout;
    private FxFragmentListener listener;

    private ImageView backButton;
    private boolean animating;
    private FxCategoryAdapter coverAdapter;
    private FxDetailAdapter fxAdapter;

    /**
     * Supplied by the host in onCreate. Each category's item list starts with a placeholder at
     * index 0.
     */
    private List<FxCategory> categories;
    private List<FilterItem> currentItems;
    /**
     * Intensity in the range 0 to 1. The seek bar shows it as seekValue * 100, so 0.75 shows as
     * 75.
     */
    private float seekValue = 1.0f;
    /**
     * The category currently open, which can differ from firstLevelPosition until an item in it is
     * tapped.
     */
    private int categoryPosition = -1;
    private int firstLevelPosition = 0;
    private int secondLevelPosition = -1;

    /**
     * A FilterItem that also carries an integer effect value and an adjustable flag. They default
     * to 0 and true when the no-argument constructor is used.
     */
    public static class FxItem extends FilterItem {
        private int filterValue = 0;
        private boolean adjustable = true;

        public FxItem() {
        }

        public FxItem(int resId, String name, int color, boolean isNetworkRes, int filterValue, boolean adjustable) {
            super(resId, name, color, isNetworkRes);
            this.filterValue = filterValue;
            this.adjustable = adjustable;
        }

        public int getFilterValue() {
            return filterValue;
        }

        public boolean isAdjustable() {
            return adjustable;
        }

        public void setFilterValue(int filterValue) {
            this.filterValue = filterValue;
        }

        public void setAdjustable(boolean adjustable) {
            this.adjustable = adjustable;
        }
    }

    /**
     * The host activity implements this to supply the categories and to receive selection and
     * intensity changes.
     */
    public interface FxFragmentListener {
        void onIntensityChanged(float seekValue);

        void onFxPositionChanged(int firstLevelPosition, int secondLevelPosition);

        List<FxCategory> getCategories();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_detail_back) {
            // Puts the category row's highlight back on the committed category, so a category the
            // user only browsed does not stay highlighted after the panel closes.
            if (coverAdapter != null && coverAdapter.getSelectedPosition() != firstLevelPosition) {
                coverAdapter.setSelectedPosition(firstLevelPosition);
            }
            animateDetail(250, false);
        }
    }

    /**
     * Entry fades the panel in and grows it horizontally from 30% to full width around its centre.
     * Exit fades it out and shrinks its width to zero, then swaps the panel back for the category
     * row. Only the exit listener sets animating, so a call that arrives while an exit runs is
     * ignored.
     */
    private void animateDetail(int duration, boolean entry) {
        if (!animating) {
            AnimationSet set = new AnimationSet(true);
            if (entry) {
                AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
                animation1.setDuration(duration);
                set.addAnimation(animation1);
                ScaleAnimation animation = new ScaleAnimation(0.3f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(duration);
                set.addAnimation(animation);
                detailLayout.startAnimation(set);
            } else {
                AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
                animation1.setDuration(duration);
                set.addAnimation(animation1);
                ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(duration);
                set.addAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        CategoryFxFragment.this.animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility changes wait until the exit ends so the collapse stays
                        // visible. Showing the category row again also hides any open seek bar.
                        coverRecycler.setVisibility(View.VISIBLE);
                        detailLayout.setVisibility(View.GONE);
                        seekContainer.setVisibility(View.GONE);
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                detailLayout.startAnimation(set);
            }
        }
    }

    @Override
    public void onCategoryClick(int position) {
        // Tapping category 0 applies item 0 of category 0 at once and opens no panel. Local state
        // changes only when a listener is present.
        if (position == 0) {// First category resets the selection
            if (listener != null) {
                listener.onFxPositionChanged(0, 0);
                firstLevelPosition = 0;
                secondLevelPosition = 0;
                categoryPosition = 0;
            }
        } else {
            // INVISIBLE keeps the row's layout space while the panel covers that area.
            coverRecycler.setVisibility(View.INVISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            animateDetail(250, true);
            if (categories != null) {// Filter List
                currentItems = categories.get(position).getItems();
                fxAdapter.setItems(currentItems);
            }
            if (fxAdapter != null) {
                // When the committed category is reopened, its item is highlighted again. The list
                // scrolls to one item before it, so the highlighted item is not pushed to the
                // edge. The seek bar appears again only for a real item (index above 0) that
                // supports intensity.
                if (position == firstLevelPosition) {
                    fxAdapter.setSelectedPosition(secondLevelPosition);
                    fxRecycler.scrollToPosition(secondLevelPosition - 1);
                    if (secondLevelPosition > 0 && currentItems != null && currentItems.get(secondLevelPosition).isIntensityEnabled()) {
                        seekBar.setProgress((int) (seekValue * 100));
                        seekContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // In any other category nothing is highlighted, because the committed item
                    // belongs to a different category.
                    fxAdapter.setSelectedPosition(-1);
                    fxRecycler.scrollToPosition(0);
                }
            }
        }
        categoryPosition = position;
    }

    /**
     * Tapping the committed item again toggles the seek bar. Tapping any other item commits the
     * pair (open category, item), reports it, and sets the bar to the stored intensity. If that
     * changes the progress, the bar's listener reports seekValue again. The adapter filters out
     * taps on the placeholder at 0.
     */
    @Override
    public void onItemClick(int position) {
        if (secondLevelPosition == position && categoryPosition == firstLevelPosition) {
            if (currentItems != null){
                FilterItem item = currentItems.get(position);
                if(item != null && item.isIntensityEnabled()) {
                    seekContainer.setVisibility(seekContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            }
        } else {
            secondLevelPosition = position;
            firstLevelPosition = categoryPosition;
            if (listener != null) {
                listener.onFxPositionChanged(firstLevelPosition, position);
            }
            if (currentItems != null){
                FilterItem item = currentItems.get(position);
                if(item != null && item.isIntensityEnabled()) {
                    seekBar.setProgress((int) (seekValue * 100));
                    seekContainer.setVisibility(View.VISIBLE);
                } else {
                    seekContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Without a listening activity the category list stays empty and no selection is reported.
        if (activity instanceof FxFragmentListener) {
            listener = (FxFragmentListener) activity;
            categories = listener.getCategories();
        } else {
            categories = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.effect_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments replace the selection on every resume. If they are missing, the defaults
            // are no category (-1), item 0 and full intensity (1.0).
            firstLevelPosition = bundle.getInt("FIRST_LEVEL_SELECTED_POSITION", -1);
            secondLevelPosition = bundle.getInt("SECOND_LEVEL_SELECTED_POSITION", 0);
            seekValue = bundle.getFloat("KEY_SECOND_LEVEL_SEEK_VALUE", 1.0f);
        }
        // -1 means no category is committed, so nothing is highlighted in the row.
        if (firstLevelPosition != -1) {
            coverAdapter.setSelectedPosition(firstLevelPosition);
            coverRecycler.scrollToPosition(firstLevelPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fxRecycler = view.findViewById(R.id.editor_fxRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        fxRecycler.setLayoutManager(layoutManager);

        coverRecycler = view.findViewById(R.id.editor_fxRecyclerView_cover);
        detailLayout = view.findViewById(R.id.editor_rl_detail);
        backButton = view.findViewById(R.id.editor_detail_back);
        backButton.setOnClickListener(this);

        LinearLayoutManager managerCover = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        coverRecycler.setLayoutManager(managerCover);
        coverAdapter = new FxCategoryAdapter(getContext(), categories);
        coverRecycler.setAdapter(coverAdapter);
        coverAdapter.setOnCategoryClickListener(this);

        // Starts with no items. onCategoryClick fills it when a category opens.
        fxAdapter = new FxDetailAdapter(getContext(), null);
        fxRecycler.setAdapter(fxAdapter);
        fxAdapter.setOnItemClickListener(this);
        seekContainer = view.findViewById(R.id.filter_seek_container);
        seekPercent = view.findViewById(R.id.filter_seek_precent);
        seekBar = view.findViewById(R.id.filter_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("CategoryFxFragment", " onProgressChanged " + progress);
                // Progress is divided by 100 and reported to the host. For example, progress 40
                // gives 0.4 and the label "40%".
                seekValue = progress / 100.0f;
                if (listener != null) {
                    listener.onIntensityChanged(seekValue);
                }
                seekPercent.setText(String.format("%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
