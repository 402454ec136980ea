/*
 * Shows the list of sticker categories with a toolbar and an empty-state message, plus a dialog
 * built around an image picker when a stored flag asks for it. onAttach reads the "needUpdate"
 * flag from the app's private preferences, onCreate reads the background type from the arguments,
 * and onCreateView picks one of two layouts from that type. onViewCreated then wires the toolbar
 * and the category adapter, chooses a layout manager from the screen width, observes the category
 * groups and builds the dialog. The dialog is kept in a field so that onDestroyView can dismiss
 * it.
 */
package app.sticker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.StickerRepositoryViewModel;

import app.data.model.StickerInfo;
import app.sticker.StickerIds;
import app.sticker.StickerLayouts;
import app.sticker.StickerStrings;
import app.sticker.adapter.CategoryClickListener;
import app.sticker.adapter.StickerCategoryAdapter;
import app.sticker.picker.ImagePicker;
import app.sticker.picker.PickerFactory;
import app.sticker.picker.PickerRegistry;

import java.util.List;

public class StickerHomeFragment extends Fragment {

    /**
     * A value of 0 selects the main layout and 1 selects the alternate one; the value is also
     * passed to the category adapter.
     */
    private int backgroundType;
    private boolean needUpdate;
    private SharedPreferences prefs;
    private Dialog updateDialog;

    public StickerHomeFragment() {
    }

    public static StickerHomeFragment newInstance(int backgroundType) {
        StickerHomeFragment fragment = new StickerHomeFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Uses a preferences file named after the package and private to the app; reading it in
        // onAttach means the flag is known before onViewCreated checks it.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        needUpdate = prefs.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key falls back to 0, the main layout.
            backgroundType = arguments.getInt("key-background-type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        // Any type other than 0 or 1 inflates nothing and returns null, so the fragment has no
        // view.
        if (backgroundType == 0) {
            rootView = inflater.inflate(StickerLayouts.fragment_sticker_home, container, false);
        } else if (backgroundType == 1) {
            rootView = inflater.inflate(StickerLayouts.fragment_sticker_home_alternate, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The dialog was built from this view's context and content, so leaving it showing would
        // keep it on screen after the view is gone; clearing the field lets a recreated view store
        // its own dialog.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView categoryListView = view.findViewById(StickerIds.category_list);
        Toolbar toolbar = view.findViewById(StickerIds.toolbar);

        toolbar.setTitle(StickerStrings.sticker_home_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button closes the whole host activity, not just this fragment.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        final AppCompatTextView message = view.findViewById(StickerIds.empty_message);
        final Activity activity = getActivity();
        RequestManager requestManager = com.bumptech.glide.Glide.with(this);
        final StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter(getContext(), requestManager);
        // Category clicks reach the activity only when it implements CategoryClickListener;
        // otherwise the adapter gets no listener.
        if (activity instanceof CategoryClickListener) {
            categoryAdapter.setCategoryClickListener((CategoryClickListener) activity);
        }
        categoryAdapter.setBackgroundType(backgroundType);
        categoryListView.setAdapter(categoryAdapter);

        final Context context = getContext();
        if (context != null) {
            // Adjust layout manager due to screen width
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            // Compares the full display width in pixels, not the list's width. Above 1920 px, for
            // example 2560, the categories go into two columns; at 1920 or below, for example
            // 1080, they form one vertical list. With no context, no layout manager is set.
            int width = metrics.widthPixels;
            if (width > 1920) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                categoryListView.setLayoutManager(gridLayoutManager);
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                categoryListView.setLayoutManager(linearLayoutManager);
            }
        }

        // View model
        if (activity != null) {
            StickerRepositoryViewModel stickerRepositoryViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerRepositoryViewModel.class);
            stickerRepositoryViewModel.getCategoryGroups().observe(getViewLifecycleOwner(), new Observer<List<StickerInfo>>() {
                @Override
                public void onChanged(List<StickerInfo> stickerGroups) {
                    // A null list changes nothing. An empty list shows the message but leaves the
                    // adapter's earlier categories in place, and a non-empty list hides the
                    // message and replaces them.
                    if (stickerGroups != null) {
                        if (stickerGroups.size() == 0) {
                            message.setVisibility(View.VISIBLE);
                        } else {
                            message.setVisibility(View.GONE);
                            categoryAdapter.setCategories(stickerGroups);
                        }
                    }
                }
            });
        }

        // Dialog shown when "needUpdate" is set
        if (needUpdate) {
            PickerFactory pickerFactory = PickerRegistry.getFactory();
            if (pickerFactory != null) {
                final ImagePicker imagePicker = pickerFactory.createPicker();
                if (imagePicker != null) {
                    int resId = imagePicker.getPlaceholderResId();
                    if (context != null) {
                        View contentView = LayoutInflater.from(context).inflate(StickerLayouts.dialog_update, null);
                        AppCompatImageView iconView = contentView.findViewById(StickerIds.dialog_icon);
                        // A value of -1 from the picker means there is no icon resource, so the
                        // layout's own image is kept.
                        if (resId != -1) {
                            iconView.setImageResource(resId);
                        }
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        // Because it is not cancelable, back presses and outside touches leave it
                        // up, and only the close button dismisses it.
                        builder.setCancelable(false);
                        builder.setTitle(null);
                        final Dialog dialog = builder.create();
                        updateDialog = dialog;
                        dialog.show();
                        // Set after show, because an AlertDialog builds its own content when first
                        // shown, which would replace a view set earlier.
                        dialog.setContentView(contentView);

                        int width = 0;
                        int height = 0;
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                        width = displayMetrics.widthPixels;
                        height = displayMetrics.heightPixels;
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        dialogWindow.setGravity(Gravity.CENTER);
                        // The window is sized against the display and centered, so a 1080 x 2340
                        // px display gives a 972 x 702 px dialog.
                        lp.width = (int) (width * 0.9);
                        lp.height = (int) (height * 0.3);
                        dialog.getWindow().setAttributes(lp);

                        contentView.findViewById(StickerIds.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        contentView.findViewById(StickerIds.dialog_action).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hands the fragment's context to the picker; this button does not
                                // dismiss the dialog.
                                imagePicker.showPromo(context);
                            }
                        });
                    }
                }
            }

        }
    }
}
