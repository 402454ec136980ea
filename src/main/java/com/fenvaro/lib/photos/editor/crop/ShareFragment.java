/*
 * Runs the screen shown after an image is saved: a progress ring with a percentage while saving,
 * then a thumbnail, a grid of share destinations, edit and open-folder buttons and a banner ad. In
 * onCreate the save type from the arguments decides which destinations buildShareTargets offers;
 * each named one is kept only if its package is installed, and a chooser entry is always added
 * last. The host activity, when it implements EditorHost, supplies the theme and receives edit
 * requests, while updateProgress and onImageLoaded are callbacks driven from outside this class.
 * imageUri stays null until onImageLoaded runs, so sharing and opening the folder do nothing
 * before then. The isLoading flag, set when the saved file proves unusable, blocks zooming and
 * keeps the zoom hint hidden.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.DrawableRes2;
import com.fenvaro.lib.photos.editor.IdRes;
import com.fenvaro.lib.photos.editor.LayoutRes;
import com.fenvaro.lib.photos.editor.StringRes;
import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.util.ImageUtils;
import com.fenvaro.lib.photos.editor.adapter.ShareTargetAdapter;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.callback.ImageLoadListener;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;
import com.fenvaro.lib.photos.editor.widget.MyGridLayoutManager;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

public class ShareFragment extends Fragment implements ShareTargetAdapter.ShareTargetListener,
        ImageLoadListener, View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ShareTargetAdapter shareAdapter;
    private List<ShareTarget> shareTargets;
    private TextView progressText;

    private CircleProgressBar progressBar;
    private ImageView imageView;
    private String loadingText;
    private ImageView openFolderButton;
    private Uri imageUri;
    private View toolbarDivider;
    private EditorHost host;
    private AppCompatImageView editButton;
    private AppCompatImageView hintView;
    private AdView adView;
    private FrameLayout adContainer;
    private LinearLayout bottomBar;
    private AppCompatTextView titleText;
    private View topPanel;
    private View bottomPanel;
    /**
     * Replaced by the host's theme in onViewCreated when a host exists.
     */
    private EditorHost.ThemeMode themeStyle = EditorHost.ThemeMode.DEFAULT;
    /**
     * Value 1 adds the red target to the share list and shows the open-folder button once the
     * image is loaded; any other value, including the default 0, does neither.
     */
    private int saveType;
    /**
     * The tint and background keep these black and white defaults unless the theme is WHITE.
     */
    private int iconTint = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * True only after onImageLoaded finds the saved file unusable; it blocks the zoom click and
     * stops onResume from showing the hint.
     */
    private boolean isLoading = false;
    private ActivityOptions transitionOptions;

    /**
     * Loads imageUri into the preview as a share_max square, center-cropped, first showing a
     * thumbnail at 20% of that size, a placeholder while loading and the failure drawable if
     * loading fails; the zoom hint is shown because a real image is expected.
     */
    private void loadThumbnail(int share_max) {
        hintView.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(imageUri)
                .error(DrawableRes.share_load_failed).placeholder(DrawableRes2.share_placeholder).override(share_max, share_max)
                .centerCrop().thumbnail(0.2f).into(imageView);
    }

    /**
     * One share destination, held as resource ids for its icon, label and package-name string plus
     * a hex color string; shareTo recognises the chooser entry by its icon, so that entry's
     * packageRes of 0 is never resolved.
     */
    public class ShareTarget {
        int iconRes;
        String colorValue;
        int labelRes;
        int packageRes;

        public ShareTarget(int iconRes, String colorValue, int labelRes,
                           int packageRes) {
            this.iconRes = iconRes;
            this.colorValue = colorValue;
            this.labelRes = labelRes;
            this.packageRes = packageRes;
        }

        public String getColorValue() {
            return colorValue;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public int getPackageRes() {
            return packageRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Without an EditorHost the theme stays DEFAULT and the edit button does nothing.
        if (activity instanceof EditorHost) {
            host = (EditorHost) activity;
        }

        // The save type decides which targets are offered, so it is read first
        Bundle bundle = getArguments();
        // With no arguments saveType stays 0, the same as a missing key.
        if (bundle != null) {
            saveType = bundle.getInt("save_type", 0);
        }

        // Must run before the adapter is built, because the adapter is handed this list.
        buildShareTargets(activity);

        shareAdapter = new ShareTargetAdapter(activity, shareTargets);
        shareAdapter.setShareTargetListener(this);

        // Read once here so updateProgress can build its text without needing a context.
        loadingText = activity.getString(StringRes.share_loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_share, container, false);
        // A clickable root consumes taps so they do not reach views behind the fragment; onClick
        // has no branch for its id.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(IdRes.share_toolbar);
        // Back navigation goes through the activity when attached; when detached, the fragment
        // removes itself with its own transaction instead.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                } else {
                    FragmentTransaction fm = getFragmentManager().beginTransaction();
                    fm.remove(ShareFragment.this);
                    fm.commit();
                }
            }
        });

        recyclerView = view.findViewById(IdRes.share_recycler_view);
        // Four columns, so, for example, three targets fill one row with one empty cell.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(shareAdapter);

        progressText = view.findViewById(IdRes.share_progress_text);
        progressBar = view.findViewById(IdRes.share_progress_bar);
        imageView = view.findViewById(IdRes.share_image);
        // Starting text before any progress arrives: the loading string followed by " 0%".
        progressText.setText(loadingText + " 0%");
        openFolderButton = view.findViewById(IdRes.share_open_folder);
        openFolderButton.setOnClickListener(this);
        // A maximum of 100 lets updateProgress pass percentages straight through.
        progressBar.setMax(100);
        toolbarDivider = view.findViewById(IdRes.share_toolbar_divider);
        editButton = view.findViewById(IdRes.share_edit);
        editButton.setOnClickListener(this);
        adContainer = view.findViewById(IdRes.ad_container);
        // The returned ad view is kept so onDestroyView can destroy it.
        adView = AdHelper.getInstance().loadBannerAd(requireContext(), adContainer);

        imageView.setOnClickListener(this);

        hintView = view.findViewById(IdRes.share_zoom_hint);
        bottomBar = view.findViewById(IdRes.share_bottom_bar);
        titleText = view.findViewById(IdRes.share_title);
        topPanel = view.findViewById(IdRes.share_top_panel);
        bottomPanel = view.findViewById(IdRes.share_bottom_panel);

        if (host != null) {
            themeStyle = host.getThemeMode();
        }

        // Only WHITE changes the tint and background; any other non-default mode recolors below
        // using the black and white defaults.
        if (themeStyle == EditorHost.ThemeMode.WHITE) {
            iconTint = getResources().getColor(ColorRes.share_theme_icon_tint);
            backgroundColor = getResources().getColor(ColorRes.share_theme_background);
        }

        shareAdapter.setThemeMode(themeStyle);

        // DEFAULT keeps the layout's own colors; every other mode recolors the navigation icon,
        // edit button, bars, panels, divider and progress widgets.
        if (themeStyle != EditorHost.ThemeMode.DEFAULT) {
            Drawable drawable = toolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(iconTint, PorterDuff.Mode.SRC_ATOP);
            }
            editButton.setColorFilter(iconTint);
            bottomBar.setBackgroundColor(backgroundColor);
            titleText.setTextColor(getResources().getColor(ColorRes.share_theme_title));
            int color = getResources().getColor(ColorRes.share_theme_panel);
            topPanel.setBackgroundColor(color);
            bottomPanel.setBackgroundColor(color);
            toolbarDivider.setBackgroundColor(iconTint);

            progressText.setTextColor(iconTint);
            progressBar.setPaintColor(getResources().getColor(ColorRes.share_theme_progress));
            progressBar.setDefaultColor(iconTint);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the hint again on return, for example after the zoom screen hid it, unless loading
        // failed.
        if (hintView != null && !isLoading) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroys the ad and empties its container when the view goes, and clears both fields so
        // nothing touches them until a new view is created.
        super.onDestroyView();
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    /**
     * Counts a package as present when the package manager knows it, including ones flagged
     * GET_UNINSTALLED_PACKAGES; returns false when detached or when the name is unknown.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            if (getContext() == null) {
                return false;
            }
            PackageManager packageManager = getContext().getPackageManager();
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Rebuilds the list from scratch in a fixed order: blue, red only when saveType is 1, indigo,
     * pink, green, lime, crimson, then the chooser entry. For example, with saveType 0 and only
     * the blue and pink packages installed, the list is blue, pink, more.
     */
    private void buildShareTargets(Context context) {
        Resources resources = context.getResources();
        shareTargets = new ArrayList<>();

        ShareTarget target = new ShareTarget(DrawableRes.ic_share_blue, "#00a3ff", StringRes.share_label_blue, StringRes.share_package_blue);
        if (isPackageInstalled(resources.getString(target.packageRes))) {
            shareTargets.add(target);
        }

        if (saveType == 1) {
            target = new ShareTarget(DrawableRes.ic_share_red, "#e53824", StringRes.share_label_red, StringRes.share_package_red);
            if (isPackageInstalled(resources.getString(target.packageRes))) {
                shareTargets.add(target);
            }
        }

        target = new ShareTarget(DrawableRes.ic_share_indigo, "#4267b2", StringRes.share_label_indigo, StringRes.share_package_indigo);
        if (isPackageInstalled(resources.getString(target.packageRes))) {
            shareTargets.add(target);
        }
        target = new ShareTarget(DrawableRes.ic_share_pink, "#e22c7e", StringRes.share_label_pink, StringRes.share_package_pink);
        if (isPackageInstalled(resources.getString(target.packageRes))) {
            shareTargets.add(target);
        }
        target = new ShareTarget(DrawableRes.ic_share_green, "#41e960", StringRes.share_label_green, StringRes.share_package_green);
        if (isPackageInstalled(resources.getString(target.packageRes))) {
            shareTargets.add(target);
        }
        target = new ShareTarget(DrawableRes.ic_share_lime, "#4ecd00", StringRes.share_label_lime, StringRes.share_package_lime);
        if (isPackageInstalled(resources.getString(target.packageRes))) {
            shareTargets.add(target);
        }
        target = new ShareTarget(DrawableRes.ic_share_crimson, "#e12e39", StringRes.share_label_crimson, StringRes.share_package_crimson);
        if (isPackageInstalled(resources.getString(target.packageRes))) {
            shareTargets.add(target);
        }
        // Always-present entry without a package; it opens the system chooser
        target = new ShareTarget(DrawableRes.ic_share_more, "#787a7f", StringRes.share_label_more, 0);
        // Added unconditionally, so the list always has at least one entry.
        shareTargets.add(target);
    }

    /**
     * The save type travels in the arguments bundle so onCreate can read it back, including after
     * the fragment is recreated.
     */
    public static ShareFragment newInstance(int saveType) {
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("save_type", saveType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void shareTo(ShareTarget shareTarget) {
        Context context = getContext();
        // Before onImageLoaded sets the URI, or when detached, a tap does nothing.
        if (context == null || imageUri == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        ContentResolver contentResolver = context.getContentResolver();
        String type = contentResolver.getType(imageUri);
        if (shareTarget.getIconRes() != DrawableRes.ic_share_more) {
            // Checks the package again at tap time, since the list was built in onCreate; if the
            // package is unknown now, a toast is shown and nothing is sent.
            String packageName = context.getString(shareTarget.getPackageRes());
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                intent.setPackage(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(context, context.getString(StringRes.share_app_not_installed),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (type != null) {
            intent.setType(type);
            startActivity(Intent.createChooser(intent,
                    context.getString(StringRes.share_chooser_title)));
        }
    }

    @Override
    public void updateProgress(int videoProgress) {
        if (progressText != null) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(loadingText + "...  " + videoProgress + "%");
            progressBar.setProgress(videoProgress);
        }
    }

    @Override
    public void onImageLoaded(Uri imagePath) {
        int android_version = Build.VERSION.SDK_INT;
        if (progressText != null && getActivity() != null) {
            progressText.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            toolbarDivider.setVisibility(View.GONE);
            this.imageUri = imagePath;
            boolean fileSuccess = false;
            if (getActivity() != null) {
                isLoading = false;
                int share_max = ImageUtils.dpToPx(getActivity(), 300.0F);
                // An empty or null path leaves file null, which counts as failure below.
                String imgPath = ImageUtils.getPathFromUri(getActivity(), imagePath);
                File file = null;
                if (!TextUtils.isEmpty(imgPath)) {
                    file = new File(imgPath);
                }
                // Above API 29 the file must exist and pass ImageUtils.isFileValid; older versions
                // only require that it exists with a non-zero length.
                if (android_version > 29) {
                    if (file != null) {
                        if (file.exists()) {
                            if (ImageUtils.isFileValid(imgPath)) {
                                fileSuccess = true;
                                loadThumbnail(share_max);
                            }
                        }
                    }
                    if (!fileSuccess) {
                        // The saved file is unusable: show the failure image and drop the stale entry
                        hintView.setVisibility(View.INVISIBLE);
                        // Blocks the zoom click and the hint for an image that could not be shown.
                        isLoading = true;
                        Glide.with(getActivity()).load(DrawableRes.share_load_failed)
                                .override(share_max, share_max).centerCrop().into(imageView);
                        if (file != null) {
                            // Removes the file, then its content-provider row, then asks the media
                            // scanner to rescan the path so indexes drop it; the scan callback
                            // does nothing.
                            file.delete();
                            if (requireContext() != null) {
                                if (requireContext().getContentResolver() != null) {
                                    getActivity().getContentResolver().delete(imagePath, null, null);
                                }
                            }
                            Toast.makeText(getActivity(), getResources().getString(StringRes.share_file_missing), Toast.LENGTH_SHORT).show();
                            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                    }
                } else {
                    if (file != null) {
                        if (file.exists() && file.length() > 0) {
                            fileSuccess = true;
                            loadThumbnail(share_max);
                        }
                    }
                    // Same failure handling as the newer-API branch: failure image, isLoading set,
                    // and the file and its row removed.
                    if (!fileSuccess) {
                        hintView.setVisibility(View.INVISIBLE);
                        isLoading = true;
                        Glide.with(getActivity()).load(DrawableRes.share_load_failed)
                                .override(share_max, share_max).centerCrop().into(imageView);
                        if (file != null) {
                            file.delete();
                            if (requireContext() != null) {
                                if (requireContext().getContentResolver() != null) {
                                    getActivity().getContentResolver().delete(imagePath, null, null);
                                }
                            }
                            Toast.makeText(getActivity(), getResources().getString(StringRes.share_file_missing), Toast.LENGTH_SHORT).show();
                            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                    }
                }
            }

            // The preview is made visible in both cases, showing either the thumbnail or the
            // failure image.
            imageView.setVisibility(View.VISIBLE);
            // The open-folder button appears only for save type 1.
            if (saveType == 1) {
                openFolderButton.setVisibility(View.VISIBLE);
            }
            // Prepares the zoom transition: a shared-element scene transition tagged "zoomImage"
            // on API 21 and up, else a scale-up from the view's center; for a 600x400 view it
            // starts at (300, 200) with zero size.
            if (android_version >= 21) {
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                        imageView, "zoomImage");
            } else {
                transitionOptions = ActivityOptions.makeScaleUpAnimation(imageView,
                        imageView.getWidth() / 2,
                        imageView.getHeight() / 2, 0, 0);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action string is the app's package name followed by a suffix from resources, with
        // the image URI in the "file_uri" extra; it is skipped while detached or before the URI is
        // set.
        if (id == IdRes.share_open_folder) {
            Context context = getContext();
            if (context != null && imageUri != null) {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() + context.getString(StringRes.open_folder_action_suffix));
                intent.putExtra("file_uri", imageUri);
                startActivity(intent);
            }
        } else if (id == IdRes.share_edit) {
            // Hands the current URI to the host; without a host the tap is ignored.
            if (host != null) {
                host.editImage(imageUri);
            }
        } else if (id == IdRes.share_image) {
            // When the saved file failed, the preview shows the failure image, so zooming is not
            // offered.
            if (isLoading) {
                return;
            }
            hintView.setVisibility(View.INVISIBLE);
            // Rebuilt at tap time so the scale-up uses the view's current width and height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                        imageView, "zoomImage");
            } else {
                transitionOptions = ActivityOptions.makeScaleUpAnimation(imageView,
                        imageView.getWidth() / 2,
                        imageView.getHeight() / 2, 0, 0);
            }

            // Passes the URI as a string under "savePath" and the theme's name under
            // "key_style_type", with request code 1 and the transition bundle.
            Intent intent = new Intent(getActivity(), ZoomImageActivity.class);
            intent.putExtra("savePath", imageUri.toString());
            intent.putExtra("key_style_type", themeStyle.toString());
            startActivityForResult(intent, 1, transitionOptions.toBundle());
        }
    }
}
