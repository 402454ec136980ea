/*
 * Shows a full-screen, top-anchored panel that lets the user switch the photo editor between its
 * Free, Collage, Poster and Splicing modes. The constructor copies the image list and launch
 * settings into fields. onCreate inflates the layout and sizes the window. Then bindViews sends
 * every button to onClick, and refreshMode marks the current mode, slides the panel in and applies
 * the theme. Choosing a different mode notifies the OnEditListener, starts a new editor through
 * PhotoEditorLauncher with the same stored settings, dismisses the dialog and finishes the host
 * activity; choosing the current mode or tapping a dismiss area only dismisses.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.callback.EditorHost;
import com.fenvaro.lib.photos.editor.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class EditModeDialog extends Dialog implements View.OnClickListener {
    private LayoutInflater inflater;
    private View rootView;
    private Activity activity;
    /**
     * Own copy of the caller's URIs, filled once in the constructor and handed unchanged to every
     * launcher built in onClick.
     */
    private ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Mode the editor is in now: refreshMode shows the selection icon matching it, and picking
     * this same mode in onClick only dismisses.
     */
    private EditorHost.EditMode mode;
    private OnEditListener listener;
    /**
     * Optional caller view whose rotation is reset to 0 when the dialog closes through a dismiss
     * area or because canSwitchMode refuses Free or Poster.
     */
    private AppCompatImageView rotateView;
    /**
     * Always overwritten by the constructor with "WHITE" or "DEFAULT"; applyTheme treats anything
     * but "DEFAULT" as the white theme, and onClick passes it on as the editor style.
     */
    private String themeName = "Default";
    /**
     * Tint for button labels and their icons; replaced only for the white theme, and only read by
     * applyTheme in that theme.
     */
    private int textColor = Color.BLACK;
    private String editType = "photoEditor";
    /**
     * Filled from the jumpAppIcon argument and passed on to setJumpAppIcon.
     */
    private int maxCount = -1;
    /**
     * The constructor stores path in sourcePath, intentAction in extraInfo, jumpAppTipTitle in
     * sourceName, imageString in tagValue and jumpAppTitleExit in dataTag; onClick hands each
     * field to the builder setter it is paired with there, so changing a field changes what the
     * new editor receives.
     */
    private String outputPath, sourcePath, sourceName, tagValue, dataTag, extraInfo;
    /**
     * Taken from isConfirm and only read as the last argument of canSwitchMode.
     */
    private boolean allowCrop = false;

    // 动画时更新的view
    private LinearLayout dismissPanel;
    // 按钮panel
    private LinearLayout collageLayout, freeLayout, posterLayout, splicingLayout, dismissLayout;
    // 选择按钮icon
    private AppCompatImageView collageIcon, freeIcon, posterIcon, splicingIcon;
    // 按钮深色icon
    private AppCompatImageView collageLabelIcon, freeLabelIcon, posterLabelIcon, splicingLabelIcon;
    // 按钮字描述
    private AppCompatTextView collageLabel, freeLabel, posterLabel, splicingLabel;

    /**
     * Only stores state: views are not inflated until onCreate, so no view field may be used
     * before the dialog is created. uris must be non-null, because addAll dereferences it.
     */
    public EditModeDialog(@NonNull Activity context, List<Uri> uris, EditorHost.EditMode mode, AppCompatImageView imageView, EditorHost.ThemeMode theme, String funcType, String path, String outputPath, String intentAction, String jumpAppTipTitle, String imageString, int jumpAppIcon, String jumpAppTitleExit, boolean isConfirm) {
        super(context, R.style.hq_photoeditor_style_EditModeDialog);
        activity = context;
        this.editType = funcType;
        this.sourcePath = path;
        this.outputPath = outputPath;
        this.extraInfo = intentAction;
        this.sourceName = jumpAppTipTitle;
        this.tagValue = imageString;
        this.dataTag = jumpAppTitleExit;
        this.maxCount = jumpAppIcon;
        this.allowCrop = isConfirm;
        // Clearing first leaves the field holding exactly these URIs in a list separate from the
        // caller's.
        imageUris.clear();
        imageUris.addAll(uris);
        this.mode = mode;
        this.rotateView = imageView;
        if (theme == EditorHost.ThemeMode.WHITE) {
            this.themeName = "WHITE";
        } else {
            this.themeName = "DEFAULT";
        }
        // Only the white theme replaces the black default text colour.
        if (theme == EditorHost.ThemeMode.WHITE) {
            textColor = context.getResources().getColor(R.color.hq_photoeditor_color_theme_white_text);
            int imageColor = context.getResources().getColor(R.color.hq_photoeditor_color_theme_white_bg);
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Runs once from onCreate, after bindViews. It shows the one selection icon for the current
     * mode and hides the other three; a null mode leaves them as inflated. applyTheme runs last,
     * so for the "collageSplicing" function type its Poster and Free icon settings replace the
     * ones chosen here.
     */
    private void refreshMode() {
        if (mode != null) {
            if (mode == EditorHost.EditMode.Free) {
                freeIcon.setVisibility(View.VISIBLE);
                collageIcon.setVisibility(View.INVISIBLE);
                posterIcon.setVisibility(View.INVISIBLE);
                splicingIcon.setVisibility(View.INVISIBLE);
            } else if (mode == EditorHost.EditMode.Collage) {
                freeIcon.setVisibility(View.INVISIBLE);
                collageIcon.setVisibility(View.VISIBLE);
                posterIcon.setVisibility(View.INVISIBLE);
                splicingIcon.setVisibility(View.INVISIBLE);
            } else if (mode == EditorHost.EditMode.Poster) {
                freeIcon.setVisibility(View.INVISIBLE);
                collageIcon.setVisibility(View.INVISIBLE);
                posterIcon.setVisibility(View.VISIBLE);
                splicingIcon.setVisibility(View.INVISIBLE);
            } else if (mode == EditorHost.EditMode.Splicing) {
                freeIcon.setVisibility(View.INVISIBLE);
                collageIcon.setVisibility(View.INVISIBLE);
                posterIcon.setVisibility(View.INVISIBLE);
                splicingIcon.setVisibility(View.VISIBLE);
            }
        }
        animatePanel(true);
        applyTheme();
    }

    /**
     * Written by the slide animator: false on every frame except the one whose value is the
     * slide's end position, where it becomes true.
     */
    private boolean animating;

    /**
     * Must run after rootView is inflated. The collageIcon, freeIcon, posterIcon and splicingIcon
     * fields hold the iv_*_label_icon views that refreshMode toggles, while the *LabelIcon fields
     * hold the iv_*_icon views that applyTheme tints.
     */
    private void bindViews() {
        collageIcon = rootView.findViewById(R.id.iv_collage_label_icon);
        freeIcon = rootView.findViewById(R.id.iv_free_label_icon);
        collageLayout = rootView.findViewById(R.id.rl_collage_layout);
        freeLayout = rootView.findViewById(R.id.rl_free_layout);
        dismissPanel = rootView.findViewById(R.id.layoutEdit);
        dismissLayout = rootView.findViewById(R.id.viewDismissLayout);
        posterLayout = rootView.findViewById(R.id.rl_poster_layout);
        splicingLayout = rootView.findViewById(R.id.rl_splicing_layout);

        posterIcon = rootView.findViewById(R.id.iv_poster_label_icon);

        collageLabelIcon = rootView.findViewById(R.id.iv_collage_icon);
        collageLabel = rootView.findViewById(R.id.tv_collage_label);
        freeLabelIcon = rootView.findViewById(R.id.iv_free_icon);
        freeLabel = rootView.findViewById(R.id.tv_free_label);
        posterLabelIcon = rootView.findViewById(R.id.iv_poster_icon);
        posterLabel = rootView.findViewById(R.id.tv_poster_label);
        splicingLabelIcon = rootView.findViewById(R.id.iv_splicing_icon);
        splicingLabel = rootView.findViewById(R.id.tv_splicing_label);
        splicingIcon = rootView.findViewById(R.id.iv_splicing_label_icon);


        // Each of these goes to onClick, which tells them apart by view id.
        dismissLayout.setOnClickListener(this);
        collageIcon.setOnClickListener(this);
        freeIcon.setOnClickListener(this);
        posterIcon.setOnClickListener(this);
        collageLayout.setOnClickListener(this);
        freeLayout.setOnClickListener(this);
        dismissPanel.setOnClickListener(this);
        posterLayout.setOnClickListener(this);
        splicingLayout.setOnClickListener(this);
    }

    /**
     * Starts three 500 ms animators together on dismissPanel: one slides it between -offset and 0
     * on the Y axis, and two drive its alpha. With show true it moves from -offset to 0 and fades
     * in; with false it runs the other way. Within this class it is only called with true.
     */
    private void animatePanel(final boolean show) {
        // Slide distance in pixels. For example, if the dimen resolves to 165 px, showing runs
        // translationY from -165 to 0 and hiding runs it from 0 to -165.
        int offset = activity.getResources().getDimensionPixelOffset(R.dimen.hq_photoeditor_dimen_55_dp);
        ValueAnimator panelAni = ValueAnimator.ofFloat(show ? -offset : 0f, show ? 0 : -offset);
        panelAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float transValue = (float) animation.getAnimatedValue();
                animating = false;
                dismissPanel.setTranslationY(transValue);
                // -offset is the start value when showing and the end value when hiding, so the
                // panel becomes visible as it starts sliding in and gone once it has slid fully
                // out.
                if (transValue == -offset) {
                    if (show) {
                        dismissPanel.setVisibility(View.VISIBLE);
                    } else {
                        dismissPanel.setVisibility(View.GONE);
                    }
                }
                if ((show && transValue == 0) || (!show && transValue == -offset)) {
                    animating = true;
                }
            }
        });
        panelAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
            }
        });
        ValueAnimator alphaAni = ValueAnimator.ofFloat(show ? 0 : 1.0f, show ? 1.0f : 0);
        alphaAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                dismissPanel.setAlpha(alpha);
            }
        });
        // Second alpha ramp over 0..0.9. Its value is 0 at the start of a show and at the end of a
        // hide, and there it sets visibility the same way the slide does.
        ValueAnimator valueAni = ValueAnimator.ofFloat(show ? 0 : 0.9f, show ? 0.9f : 0);
        valueAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                dismissPanel.setAlpha(alpha);
                if (alpha == 0) {
                    if (show) {
                        dismissPanel.setVisibility(View.VISIBLE);
                    } else {
                        dismissPanel.setVisibility(View.GONE);
                    }
                }
            }
        });
        panelAni.setDuration(500);
        alphaAni.setDuration(500);
        valueAni.setDuration(500);
        panelAni.start();
        alphaAni.start();
        valueAni.start();
    }

    /**
     * Any theme other than "DEFAULT" gets white button backgrounds on the four mode layouts, with
     * textColor on their labels and label icons. Separately, for function type "collageSplicing",
     * the Poster and Free selection icons are hidden when ImageUtils.isAppInstalled(activity,
     * sourcePath) returns true. Otherwise they are shown with the jump-app image. In that function
     * type they are tinted white for the default theme and black for the other one.
     */
    private void applyTheme() {
        if (!"DEFAULT".equals(themeName)) {
            collageLayout.setBackground(getContext().getResources().getDrawable(R.drawable.hq_photoeditor_drawable_theme_white_button));
            freeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.hq_photoeditor_drawable_theme_white_button));
            posterLayout.setBackground(getContext().getResources().getDrawable(R.drawable.hq_photoeditor_drawable_theme_white_button));
            splicingLayout.setBackground(getContext().getResources().getDrawable(R.drawable.hq_photoeditor_drawable_theme_white_button));

            collageLabelIcon.setColorFilter(textColor);
            collageLabel.setTextColor(textColor);

            freeLabelIcon.setColorFilter(textColor);
            freeLabel.setTextColor(textColor);

            posterLabelIcon.setColorFilter(textColor);
            posterLabel.setTextColor(textColor);

            splicingLabelIcon.setColorFilter(textColor);
            splicingLabel.setTextColor(textColor);
        }
        if ("collageSplicing".equals(editType)) {
            if (ImageUtils.isAppInstalled(activity, sourcePath)) {
                posterIcon.setVisibility(View.GONE);
                freeIcon.setVisibility(View.GONE);
            } else {
                posterIcon.setImageResource(R.mipmap.hq_photoeditor_drawable_jumpapp_future_icon);
                freeIcon.setImageResource(R.mipmap.hq_photoeditor_drawable_jumpapp_future_icon);
                posterIcon.setVisibility(View.VISIBLE);
                freeIcon.setVisibility(View.VISIBLE);
            }
            if ("DEFAULT".equals(themeName)) {
                posterIcon.setColorFilter(Color.WHITE);
                freeIcon.setColorFilter(Color.WHITE);
            } else {
                posterIcon.setColorFilter(Color.BLACK);
                freeIcon.setColorFilter(Color.BLACK);
            }
        }
    }

    /**
     * Called just before a different mode's editor is launched, and not when the dialog only
     * dismisses.
     */
    public interface OnEditListener {
        void onAction();
    }

    public void setListener(OnEditListener listener) {
        this.listener = listener;
    }

    /**
     * Each mode branch matches both the mode's layout and its selection icon. Collage and Splicing
     * launch directly. Free and Poster first ask ImageUtils.canSwitchMode with the mode name and
     * every stored setting, and if it refuses they reset rotateView and dismiss. A branch launches
     * only when activity and imageUris are non-null and the chosen mode differs from mode;
     * otherwise it just dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_collage_label_icon || v.getId() == R.id.rl_collage_layout) {
            if (activity != null && imageUris != null && mode != EditorHost.EditMode.Collage) {
                if (listener != null)
                    listener.onAction();
                // Collage is the only branch that enables the eraser, and it sets no editor type,
                // while the others set "Free", "Poster" or "Splicing".
                PhotoEditorLauncher.PhotoEditorBuilder builder = new PhotoEditorLauncher.PhotoEditorBuilder(activity);
                builder.setImageUris(imageUris);
                builder.setContainEraser(true);
                builder.setEditorStyle(themeName);
                builder.setFunctionType(editType);
                builder.setIntentFrom(outputPath);
                builder.setIntentUri(sourcePath);
                builder.setIntentAction(dataTag);
                builder.setJumpAppIcon(maxCount);
                builder.setJumpAppTipTitle(tagValue);
                builder.setDownloadTipContent(sourceName);
                builder.setDownloadTipTitle(extraInfo);
                PhotoEditorLauncher.PhotoEditorIntentLauncher launcher = builder.build();
                launcher.start();
                // Dismissing before finishing the owning activity matters, because finishing an
                // activity while its dialog is still showing leaks the dialog's window.
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.iv_free_label_icon || v.getId() == R.id.rl_free_layout) {
            if (!ImageUtils.canSwitchMode(activity, editType, sourcePath, outputPath, extraInfo, sourceName, imageUris, tagValue, maxCount, "Free", dataTag, allowCrop)) {
                if (rotateView != null)
                    rotateView.setRotation(0);
                dismiss();
                return;
            }
            if (activity != null && imageUris != null && mode != EditorHost.EditMode.Free) {
                if (listener != null)
                    listener.onAction();
                PhotoEditorLauncher.PhotoEditorBuilder builder = new PhotoEditorLauncher.PhotoEditorBuilder(activity);
                builder.setImageUris(imageUris);
                builder.setEditorStyle(themeName);
                builder.setEditorType("Free");
                builder.setIntentFrom(outputPath);
                builder.setIntentUri(sourcePath);
                builder.setIntentAction(dataTag);
                builder.setJumpAppIcon(maxCount);
                builder.setJumpAppTipTitle(tagValue);
                builder.setDownloadTipContent(sourceName);
                builder.setDownloadTipTitle(extraInfo);
                builder.setFunctionType(editType);
                PhotoEditorLauncher.PhotoEditorIntentLauncher launcher = builder.build();
                launcher.start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.rl_poster_layout || v.getId() == R.id.iv_poster_label_icon) {
            if (!ImageUtils.canSwitchMode(activity, editType, sourcePath, outputPath, extraInfo, sourceName, imageUris, tagValue, maxCount, "Poster", dataTag, allowCrop)) {
                if (rotateView != null)
                    rotateView.setRotation(0);
                dismiss();
                return;
            }
            if (activity != null && imageUris != null && mode != EditorHost.EditMode.Poster) {
                if (listener != null)
                    listener.onAction();

                PhotoEditorLauncher.PhotoEditorBuilder builder = new PhotoEditorLauncher.PhotoEditorBuilder(activity);
                builder.setImageUris(imageUris);
                builder.setEditorStyle(themeName);
                builder.setEditorType("Poster");
                builder.setFunctionType(editType);
                builder.setIntentFrom(outputPath);
                builder.setIntentUri(sourcePath);
                builder.setIntentAction(dataTag);
                builder.setJumpAppIcon(maxCount);
                builder.setJumpAppTipTitle(tagValue);
                builder.setDownloadTipContent(sourceName);
                builder.setDownloadTipTitle(extraInfo);

                PhotoEditorLauncher.PhotoEditorIntentLauncher launcher = builder.build();
                launcher.start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.rl_splicing_layout || v.getId() == R.id.iv_splicing_label_icon) {
            if (activity != null && imageUris != null && mode != EditorHost.EditMode.Splicing) {
                if (listener != null)
                    listener.onAction();

                PhotoEditorLauncher.PhotoEditorBuilder builder = new PhotoEditorLauncher.PhotoEditorBuilder(activity);
                builder.setImageUris(imageUris);
                builder.setEditorStyle(themeName);
                builder.setEditorType("Splicing");
                builder.setFunctionType(editType);
                builder.setIntentFrom(outputPath);
                builder.setIntentUri(sourcePath);
                builder.setIntentAction(dataTag);
                builder.setJumpAppIcon(maxCount);
                builder.setJumpAppTipTitle(tagValue);
                builder.setDownloadTipContent(sourceName);
                builder.setDownloadTipTitle(extraInfo);

                PhotoEditorLauncher.PhotoEditorIntentLauncher launcher = builder.build();
                launcher.start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.viewDismissLayout || v.getId() == R.id.layoutEdit) {
            // Taps on the backdrop or on the panel itself close the dialog without launching and
            // restore rotateView's rotation.
            if (rotateView != null)
                rotateView.setRotation(0);
            dismiss();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.hq_photoeditor_layout_edit_mode_panel_view, null);

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window window = getWindow();
        // The window spans the display's full pixel width and height and is pinned to the top,
        // with no decor padding. With the transparent background and fullscreen flag set below,
        // the panel sits at the top edge over a see-through backdrop.
        WindowManager.LayoutParams lps = window.getAttributes();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        lps.width = metrics.widthPixels;
        lps.height = metrics.heightPixels;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP);
        window.setAttributes(lps);

        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // bindViews must come before refreshMode, which reads the views it binds.
        bindViews();
        refreshMode();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


}
