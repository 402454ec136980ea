/*
 * Lets the user browse folders from the external storage root and pick one as the save folder,
 * returning it to the caller as a "storagePath" extra with RESULT_OK. folderPaths holds the
 * absolute paths of the current folder's subdirectories and is shared with FolderAdapter.
 * pathHistory and historyIndex record the visited folders, so back steps to the previous one, and
 * the breadcrumb bar follows currentPath. Pressing back at the root, or tapping select, opens a
 * confirmation dialog; confirming sets the result and finishes.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.AnimRes;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.IdRes;
import com.fenvaro.lib.photos.editor.LayoutRes;
import com.fenvaro.lib.photos.editor.adapter.BreadcrumbAdapter;
import com.fenvaro.lib.photos.editor.adapter.FolderAdapter;
import com.fenvaro.lib.photos.editor.crop.ConfirmDialog;
import com.fenvaro.lib.photos.editor.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Storage path picker used by the editor setting screen.
 *
 * <p>Like the settings page, this screen also supports default and white styles.
 * It is built around a folder list plus breadcrumb navigation.</p>
 */
public class StorageActivity extends AppCompatActivity implements View.OnClickListener, FolderAdapter.OnFolderActionListener {
    private RecyclerView folderList, breadcrumbList;
    private ImageView backButton;
    private FolderAdapter folderAdapter;
    private BreadcrumbAdapter breadcrumbAdapter;
    private TextView pathText;
    private RelativeLayout rootLayout;

    /**
     * Starts at the external storage root. Entry 0 of pathHistory is this root, which
     * goBackInHistory treats as home.
     */
    private String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Shared with FolderAdapter and refilled in place by showFolder.
     */
    private final ArrayList<String> folderPaths = new ArrayList<>();
    private final ArrayList<String> pathHistory = new ArrayList<>();
    /**
     * Points at the last history entry; each forward navigation appends an entry and increments
     * it.
     */
    private int historyIndex = 0;

    private String styleType = "DEFAULT";
    private int accentColor, backgroundColor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageUtils.setStatusBarColor(this, ColorRes.defaultColor);
        setContentView(LayoutRes.activity_storage);
        readIntent();
        setupViews();
    }

    /**
     * Reads only the style type.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        // A missing extra leaves styleType null, and setupViews treats that as a non-default
        // style.
        styleType = intent.getStringExtra("key_style_type");
        if ("WHITE".equals(styleType)) {
            accentColor = getResources().getColor(ColorRes.accentColor);
            backgroundColor = getResources().getColor(ColorRes.backgroundColor);
        }
    }

    /**
     * Sets up the folder list and the breadcrumb bar.
     */
    private void setupViews() {
        backButton = findViewById(IdRes.storageBackButton);
        pathText = findViewById(IdRes.storagePathText);
        // Shows the path with the storage root replaced by "/sdcard"; for example, root plus
        // "/DCIM" appears as "/sdcard/DCIM".
        pathText.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
        ImageView storageIcon = findViewById(IdRes.storageIcon);
        folderList = findViewById(IdRes.folderList);
        rootLayout = findViewById(IdRes.rootLayout);

        // The root becomes history entry 0 before any navigation.
        pathHistory.add(currentPath);
        folderPaths.addAll(listSubdirectories(currentPath));
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new FolderAdapter(this, folderPaths);
        folderAdapter.applyColors(styleType, accentColor, backgroundColor);
        folderList.setAdapter(folderAdapter);
        folderAdapter.setOnFolderActionListener(this);
        backButton.setOnClickListener(this);

        breadcrumbList = findViewById(IdRes.breadcrumbList);
        LinearLayoutManager breadcrumbLayoutManager = new LinearLayoutManager(this);
        breadcrumbLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        breadcrumbList.setLayoutManager(breadcrumbLayoutManager);
        breadcrumbAdapter = new BreadcrumbAdapter();
        breadcrumbAdapter.setOnPathClickListener(new BreadcrumbAdapter.OnPathClickListener() {
            @Override
            public void onPathSelected(String path) {
                // A breadcrumb tap pushes a new history entry even when it moves upward, so back
                // retraces taps rather than the folder tree.
                currentPath = path;
                pathHistory.add(currentPath);
                historyIndex++;
                breadcrumbList.smoothScrollToPosition(historyIndex);
                showFolder(currentPath);
            }
        });

        breadcrumbAdapter.applyColors(styleType, accentColor, backgroundColor);
        breadcrumbList.setAdapter(breadcrumbAdapter);
        breadcrumbAdapter.setCurrentPath(currentPath);

        // Any style other than the default one gets the style colors.
        if (!"DEFAULT".equals(styleType)) {
            ImageUtils.setLightStatusBar(this, true);
            backButton.setColorFilter(accentColor);
            pathText.setTextColor(accentColor);
            rootLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Shows the subdirectories of the given path in the folder list.
     */
    private void showFolder(String path) {
        // Paths shorter than the DIRECTORY_DCIM constant are ignored, and the list keeps its old
        // contents.
        if (path == null || path.length() < Environment.DIRECTORY_DCIM.length()) {
            return;
        }
        String name = path.substring(Environment.DIRECTORY_DCIM.length());
        if ("".equals(name)) {
            name += "/";
        }
        // Clears and refills the same list, then hands it to the adapter.
        folderPaths.clear();
        folderPaths.addAll(listSubdirectories(path));
        folderAdapter.updateFolders(folderPaths);
    }

    /**
     * Only sets the result; the caller finishes the activity.
     */
    private void returnResult(String storagePath) {
        Intent intent = new Intent();
        intent.putExtra("storagePath", storagePath);
        setResult(RESULT_OK, intent);
    }

    /**
     * Steps back one entry in the path history unless the current folder is the root.
     * @return true when no step back was taken.
     */
    private boolean goBackInHistory() {
        // Entry 0 is the root that was recorded in setupViews.
        String path = pathHistory.get(0);
        boolean isHome = path.equals(currentPath);
        if (!isHome) {
            // Drops the current entry and moves back one, never below 0. For example, history
            // [root, A, B] at index 2 becomes [root, A] at index 1, so A is current.
            pathHistory.remove(historyIndex);
            if (--historyIndex < 0) {
                historyIndex = 0;
            }
            breadcrumbList.smoothScrollToPosition(historyIndex);
            currentPath = pathHistory.get(historyIndex);
            showFolder(currentPath);
            pathText.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
            breadcrumbAdapter.setCurrentPath(currentPath);
        }
        // True means the activity was already at the root and nothing changed.
        return isHome;
    }

    private void confirmSelection() {
        // The adapter's selected name is joined to currentPath. The dialog shows that path when it
        // is a directory, otherwise currentPath.
        String name = folderAdapter.getSelectedName();
        String selectedPath = currentPath + "/" + name;
        File selectedFile = new File(selectedPath);
        String newPath = (selectedFile.isDirectory()) ? selectedPath : currentPath;
        int color, textColor;
        // The WHITE style uses its own colors; any other style uses the default color with white
        // text.
        if ("WHITE".equals(styleType)) {
            color = backgroundColor;
            textColor = accentColor;
        } else {
            color = getResources().getColor(ColorRes.defaultColor);
            textColor = Color.WHITE;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, color, textColor, "", newPath, false, false, "", -1, false);
        dialog.setCallback(new ConfirmDialog.OnActionListener() {
            @Override
            public void onCancel() {
                // Cancelling closes the picker without calling returnResult.
                finish();
            }

            @Override
            public void onConfirm() {
                // A non-empty selected name returns selectedPath; an empty one returns the current
                // folder.
                if (!TextUtils.isEmpty(name)) {
                    returnResult(selectedPath);
                } else {
                    returnResult(currentPath);
                }
                dialog.dismiss();
                finish();
                // Replaces the closing transition with the library's exit animation.
                overridePendingTransition(0, AnimRes.exitAnim);
            }
        });
        dialog.show();
    }

    private ArrayList<String> listSubdirectories(String path) {
        File dir = new File(path);
        ArrayList<String> subdirectories = new ArrayList<>();
        // A path that is not a directory yields a one-entry list holding itself. listFiles can
        // return null, for example when the folder cannot be read, which gives an empty list.
        if (dir.isDirectory()) {
            File[] subdirectories1 = dir.listFiles();
            if (subdirectories1 != null) {
                for (File subdirectory : subdirectories1) {
                    if (subdirectory.isDirectory() && subdirectory.exists()) {
                        subdirectories.add(subdirectory.getAbsolutePath());
                    }
                }
            }
        } else {
            subdirectories.add(dir.getAbsolutePath());
        }
        return subdirectories;
    }

    @Override
    public void onItemClick(int position) {
        if (folderPaths == null) return;
        // Out-of-range positions are ignored.
        if (position < 0 || position >= folderPaths.size()) return;
        // Moves into the tapped folder, pushes it onto the history, and updates the breadcrumb,
        // the list and the path text.
        currentPath = folderPaths.get(position);
        pathHistory.add(currentPath);
        historyIndex++;
        breadcrumbAdapter.setCurrentPath(currentPath);
        breadcrumbList.smoothScrollToPosition(historyIndex);
        showFolder(currentPath);
        pathText.setText(currentPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
    }

    @Override
    public void onSelectClick(View view, int position, boolean isSelected, String path) {
        // The click parameters are ignored; confirmSelection reads the selection from the adapter.
        confirmSelection();
    }

    @Override
    public void onBackPressed() {
        // Back steps up one history entry; only at the root does it open the confirmation dialog.
        boolean isHome = goBackInHistory();
        if (isHome) {
            confirmSelection();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.storageBackButton) {
            // The toolbar back button finishes directly without setting a result, unlike system
            // back.
            finish();
        }
    }

}
