/*
 * Hosts the sticker panel: a horizontal tab strip over a pager of sticker groups, with shop,
 * camera and gallery buttons and a toggle that slides the pager and header by the pager's height.
 * Tab row 0 holds an image-select button, so tab row i+1 shows group i and page i, and the page
 * listener and tab clicks convert between the two by adding or subtracting one. The view model's
 * group list feeds both the pager adapter and the inner tab adapter. Camera and gallery clicks go
 * to the host activity and register this fragment as its panel expand listener. An image picked
 * with the select button comes back through onActivityResult and is handed to the same activity as
 * a sticker.
 */
package app.sticker.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;

import app.data.model.StickerInfo;
import app.data.model.StickerItem;
import app.sticker.StickerColors;
import app.sticker.StickerDrawables;
import app.sticker.StickerIds;
import app.sticker.StickerLayouts;
import app.sticker.adapter.StickerPagerAdapter;
import app.sticker.listener.PanelExpandListener;
import app.sticker.listener.StickerActionListener;
import app.sticker.picker.ImagePicker;
import app.sticker.picker.PickerFactory;
import app.sticker.picker.PickerRegistry;

import java.util.ArrayList;
import java.util.List;

public class StickerMainFragment extends Fragment implements View.OnClickListener, PanelExpandListener{

    private RecyclerView stickerList;
    private AppCompatImageView toggleButton;
    private RelativeLayout headerLayout;
    private AppCompatTextView titleText;
    private ConstraintLayout bottomBar;
    private AppCompatImageButton shopButton;
    private AppCompatImageButton cameraButton;
    private AppCompatImageButton galleryButton;
    private ViewPager viewPager;

    private StickerPagerAdapter pagerAdapter;
    private StickerAdapter stickerAdapter;

    /**
     * Read from the "key-stretch-image-visible" argument. False only hides the toggle button; the
     * panel can still slide through expandPanel and tab clicks.
     */
    private boolean showStretchImage = true;
    /**
     * True while the pager and header sit at their laid-out position; expandStretch slides them
     * down by the pager's height and clears it, and collapseStretch slides them back and sets it.
     */
    private boolean stretchExpanded = true;

    private StickerActionListener callback;
    /**
     * Any name other than "DEFAULT" makes applyTheme and each newly created tab holder use
     * tintColor and backgroundColor.
     */
    private String themeName = "DEFAULT";
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    public StickerMainFragment() {
        // Required empty public constructor
    }

    /**
     * Takes effect only if called before the view is created, because applyTheme runs once at the
     * end of onViewCreated and tab holders read these fields only when they are constructed.
     */
    public void setTheme(String themeName, int tintColor, int backgroundColor){
        this.themeName = themeName;
        this.tintColor = tintColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            showStretchImage = bundle.getBoolean("key-stretch-image-visible", true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(StickerLayouts.fragment_sticker_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shopButton = view.findViewById(StickerIds.sticker_shop_button);
        shopButton.setOnClickListener(this);
        galleryButton = view.findViewById(StickerIds.gallery_button);
        galleryButton.setOnClickListener(this);
        cameraButton = view.findViewById(StickerIds.camera_button);
        cameraButton.setOnClickListener(this);
        headerLayout = view.findViewById(StickerIds.header_layout);
        titleText = view.findViewById(StickerIds.title_text);
        bottomBar = view.findViewById(StickerIds.bottom_bar);
        stickerList = view.findViewById(StickerIds.sticker_tab_list);
        toggleButton = view.findViewById(StickerIds.toggle_button);
        toggleButton.setOnClickListener(this);
        if(!showStretchImage) toggleButton.setVisibility(View.GONE);
        viewPager = view.findViewById(StickerIds.sticker_pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page i corresponds to tab row i+1 because row 0 is the select button, so
                // selecting page 2 scrolls to and highlights tab 3.
                if(stickerList != null)
                    stickerList.scrollToPosition(position+1);
                if(stickerAdapter != null)
                    stickerAdapter.updateSelection(position+1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Change animations are turned off so that rebinding the old and new selected tabs swaps
        // their backgrounds without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = stickerList.getItemAnimator();
        if(itemAnimator != null){
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        stickerList.setLayoutManager(layoutManager);
        // A view made again after the old one was destroyed gets a tab adapter of its own.
        stickerAdapter = null;

        Activity activity = getActivity();
        if(activity != null){
            // The activity receives camera, gallery and picked-image events only if it implements
            // StickerActionListener; otherwise those events are dropped.
            if(activity instanceof StickerActionListener)
                callback = (StickerActionListener) activity;
            StickerRepositoryViewModel stickerRepositoryViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerRepositoryViewModel.class);
            stickerRepositoryViewModel.getStickerGroups().observe(getViewLifecycleOwner(), new Observer<List<StickerInfo>>() {
                @Override
                public void onChanged(List<StickerInfo> stickerGroups) {
                    // A null list leaves both adapters unchanged. The first non-null list for this
                    // view creates the tab adapter with Glide tied to this fragment; later lists
                    // only replace its data.
                    if(stickerGroups != null){
                        // The pager always gets the new list first; the tab adapter is then
                        // created or updated.
                        pagerAdapter.setGroups(stickerGroups);
                        Context context = getContext();
                        if(stickerAdapter == null){
                            RequestManager requestManager = com.bumptech.glide.Glide.with(StickerMainFragment.this);
                            stickerAdapter = new StickerAdapter(context, requestManager, stickerGroups);
                            stickerList.setAdapter(stickerAdapter);
                        }else{
                            stickerAdapter.setStickers(stickerGroups);
                        }
                    }
                }
            });
        }
        // Runs last because it recolors the views looked up above.
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == StickerIds.sticker_shop_button){ // open shop
            Context context = getContext();
            if(context != null){
                Intent intent = new Intent(context, StickerShopActivity.class);
                startActivity(intent);
            }
        }else if(id == StickerIds.toggle_button){ // stretch
            // The toggle inverts the slide state: from the laid-out position it slides the panel
            // down, otherwise back up. The helper updates stretchExpanded before the icon is
            // redrawn.
            if(stretchExpanded){
                expandStretch();
            }else{
                collapseStretch();
            }
            updateToggleIcon();
        }else if(id == StickerIds.gallery_button){ // open gallery
            if(callback != null){
                callback.onGalleryClick();
                // Registering here lets the activity later call expandPanel on this fragment.
                callback.setPanelExpandListener(this);
            }

        }else if(id == StickerIds.camera_button){ // open camera
            if(callback != null){
                callback.onCameraClick();
                callback.setPanelExpandListener(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && data != null){
            // Reacts only to an OK result with request code 1. Only the first path of
            // "key-select-paths" is used; it becomes a sticker with id 0, name "sticker" and type
            // 2, with the path given both in the constructor and through setPath.
            if (requestCode == 1) {
                ArrayList<String> pathList = data.getStringArrayListExtra("key-select-paths");
                if (pathList != null && !pathList.isEmpty()) {
                    String path = pathList.get(0);
                    StickerItem stickerItem = new StickerItem(0L, "sticker", path);
                    stickerItem.setType(2);
                    stickerItem.setPath(path);
                    if(callback != null){
                        callback.onStickerSelected(stickerItem);
                    }
                }
            }
        }
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<StickerInfo> stickers;
        /**
         * Built once with the placeholder on error, no disk caching and a center crop, then reused
         * for every tab image load.
         */
        private RequestBuilder<android.graphics.drawable.Drawable> glideRequest;
        private int selectedPosition;

        public StickerAdapter(Context context, RequestManager requestManager, List<StickerInfo> groups) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            stickers = groups;
            glideRequest = requestManager.asDrawable()
                    .error(StickerDrawables.sticker_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
            // Starts on row 1, the first group's tab, which matches the pager's first page.
            selectedPosition = 1;
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(StickerLayouts.item_sticker_tab, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            // One extra row for the select button, so 4 groups give 5 rows; a null list gives
            // none.
            return stickers != null ? stickers.size()+1 : 0;
        }

        private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private AppCompatImageView imageView;
            private RelativeLayout background;
            private AppCompatImageButton selectButton;

            private StickerViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(StickerIds.tab_image);
                background = itemView.findViewById(StickerIds.tab_background);
                selectButton = itemView.findViewById(StickerIds.tab_select_button);
                itemView.setOnClickListener(this);
                selectButton.setOnClickListener(this);

                // Theme colors are fixed when the holder is created, and bind then draws the
                // selected state on top of them.
                if(!"DEFAULT".equals(themeName)){
                    selectButton.setBackgroundColor(backgroundColor);
                    selectButton.setColorFilter(tintColor);
                    background.setBackgroundColor(backgroundColor);
                }
            }

            private void bind(){
                // Uses the adapter position rather than the position passed to onBindViewHolder; a
                // holder with no position, or a null list, keeps its old content.
                int position = getAdapterPosition();
                if(position == RecyclerView.NO_POSITION || stickers == null)
                    return;
                if(position == 0){
                    selectButton.setVisibility(View.VISIBLE);
                }else{
                    selectButton.setVisibility(View.GONE);
                    // Row p shows group p-1, since row 0 is the select button.
                    StickerInfo stickerInfo = stickers.get(position-1);
                    if(stickerInfo != null){
                        int type = stickerInfo.getType();
                        // Type 1 paths are relative to the sticker base URL and type 0 paths are loaded
                        // as given. Other types load nothing.
                        if(type == 1){
                            glideRequest.load(StickerRepositoryViewModel.getBaseUrl(context)+stickerInfo.getPath()).into(imageView);
                        }else if(type == 0){
                            glideRequest.load(stickerInfo.getPath()).into(imageView);
                        }

                        // The selected row gets the selected color and the others get the normal
                        // one; the themed pair is used for any theme other than "DEFAULT".
                        if("DEFAULT".equals(themeName)){
                            if(selectedPosition == position){
                                background.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, StickerColors.tab_background_selected));
                            }else{
                                background.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, StickerColors.tab_background));
                            }
                        }else{
                            if(selectedPosition == position){
                                background.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, StickerColors.themed_panel_background));
                            }else{
                                background.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, StickerColors.themed_tab_background));
                            }
                        }
                    }
                }
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                int id = v.getId();
                // The select button opens the picker without changing the selection.
                if(id == StickerIds.tab_select_button){ // pick an image
                    openImagePicker();
                    return;
                }
                if(position != RecyclerView.NO_POSITION){
                    if(selectedPosition != position){
                        int oldSelectedPosition = selectedPosition;
                        selectedPosition = position;
                        // Both the old and the new rows are rebound so that only one of them shows
                        // the selected background.
                        StickerAdapter.this.notifyItemChanged(oldSelectedPosition);
                        StickerAdapter.this.notifyItemChanged(selectedPosition);
                        if(viewPager != null)
                            viewPager.setCurrentItem(position - 1, true);
                        if(stickerList != null){
                            // Going to the first group scrolls smoothly to row 0 so the select
                            // button comes into view too; other tabs jump straight to their own
                            // row.
                            if(position == 1){
                                stickerList.smoothScrollToPosition(0);
                            }else{
                                stickerList.scrollToPosition(position);
                            }
                        }
                    }

                    // A tab click while the panel is slid down brings it back up and restores the
                    // icon.
                    if(!stretchExpanded){
                        stretchExpanded = true;
                        updateToggleIcon();
                        collapseStretch();
                    }
                }
            }
        }

        public void setStickers(@NonNull List<StickerInfo> stickers) {
            this.stickers = stickers;
            // Rebinds every row; the selection index is kept, so after the list changes it may
            // point at a different group.
            notifyDataSetChanged();
        }

        public void updateSelection(int position){
            // Rebinds when the selection changes, and also when it is unchanged but below the last
            // row. With 3 groups (4 rows), calling updateSelection(2) while 2 is selected still
            // rebinds row 2, but calling updateSelection(3) while 3 is selected does nothing.
            if(selectedPosition != position || position < getItemCount()-1){
                int oldSelectedPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(oldSelectedPosition);
                notifyItemChanged(selectedPosition);
            }
        }
    }

    private void updateToggleIcon(){
        if(toggleButton != null){
            // The icon follows stretchExpanded, so callers set the flag before calling this.
            toggleButton.setImageResource(stretchExpanded ? StickerDrawables.ic_panel_expanded : StickerDrawables.ic_panel_collapsed);
        }
    }

    private void openImagePicker(){
        PickerFactory pickerFactory = PickerRegistry.getFactory();
        if (pickerFactory != null) {
            ImagePicker imagePicker = pickerFactory.createPicker();
            if (imagePicker != null) {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The picker gets both the activity and this fragment; onActivityResult here
                    // reacts only to request code 1 with an OK result.
                    imagePicker.pick(activity, this, 1, 1);
                }
            }
        }
    }

    private void applyTheme(){
        if("DEFAULT".equals(themeName)) return;
        // The themed panel color is resolved once and applied to the header, pager, bottom bar and
        // tab strip, while the buttons and title take the tint and background colors from
        // setTheme.
        int backgroundResourceID = getResources().getColor(StickerColors.themed_panel_background);
        cameraButton.setColorFilter(tintColor);
        galleryButton.setColorFilter(tintColor);
        shopButton.setColorFilter(tintColor);
        shopButton.setBackgroundColor(backgroundColor);
        titleText.setTextColor(tintColor);
        toggleButton.setBackgroundColor(backgroundColor);
        toggleButton.setColorFilter(tintColor);
        headerLayout.setBackgroundColor(backgroundResourceID);
        viewPager.setBackgroundColor(backgroundResourceID);
        bottomBar.setBackgroundColor(backgroundResourceID);
        stickerList.setBackgroundColor(backgroundResourceID);
    }

    @Override
    public void expandPanel() {
        // Acts only from the laid-out position. The flag is cleared before the icon update so the
        // icon shows the slid state, and expandStretch then clears it again.
        if(stretchExpanded){
            stretchExpanded = false;
            updateToggleIcon();
            expandStretch();
        }
    }

    private void expandStretch(){
        if(viewPager == null) return;
        // Animates translationY of the pager and header from 0 to the pager's current height over
        // 500 ms, so a 600 px pager moves both down 600 px. The flag changes as soon as the
        // animation starts, not when it ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, viewPager.getHeight()*1f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                viewPager.setTranslationY(value);
                headerLayout.setTranslationY(value);
            }
        });
        valueAnimator.start();
        stretchExpanded = false;
    }

    private void collapseStretch(){
        if(viewPager == null) return;
        // Reverses expandStretch, animating from the pager's height back to 0 over 500 ms; the
        // flag is set as soon as the animation starts.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(viewPager.getHeight()*1f, 0f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                viewPager.setTranslationY(value);
                headerLayout.setTranslationY(value);
            }
        });
        valueAnimator.start();
        stretchExpanded = true;
    }
}
