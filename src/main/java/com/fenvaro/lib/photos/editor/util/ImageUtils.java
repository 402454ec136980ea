package com.fenvaro.lib.photos.editor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Sizes, picture files and their media rows, and the companion app's gate.
 */
public final class ImageUtils {
    private static long lastClickTime;

    private ImageUtils() {
    }

    /**
     * True when at least interval ms passed since the last allowed click, which drops double taps.
     */
    public static synchronized boolean isClickAllowed(long interval) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * Dark status bar icons for a light bar, or the default light ones.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        android.view.View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * The system's navigation bar height, 0 when it has none.
     */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The file behind a file: uri, or the DATA column of a media row; null when neither is known.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * A file that is there and decodes as a picture.
     */
    public static boolean isFileValid(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The gate of the tools that the companion app (intentUri) brings: they open only while that
     * app is installed. Otherwise the download tip (its title and text) tells where to get it and
     * the answer is no. The other values describe the caller's launch and do not open the gate.
     */
    public static boolean canEdit(Activity activity, String funcType, String intentUri, String intentFrom,
                                  String downloadTipTitle, String downloadTipContent, ArrayList<Uri> imageUris,
                                  String jumpAppTipTitle, int jumpAppIcon, String mode, String intentAction, boolean limited) {
        if (isAppInstalled(activity, intentUri)) {
            return true;
        }
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(downloadTipTitle)
                    .setMessage(downloadTipContent)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return false;
    }

    /**
     * The same gate for switching to the modes the companion app brings (Free, Poster).
     */
    public static boolean canSwitchMode(Activity activity, String funcType, String intentUri, String intentFrom,
                                        String downloadTipTitle, String downloadTipContent, ArrayList<Uri> imageUris,
                                        String jumpAppTipTitle, int jumpAppIcon, String mode, String intentAction, boolean limited) {
        return canEdit(activity, funcType, intentUri, intentFrom, downloadTipTitle, downloadTipContent, imageUris,
                jumpAppTipTitle, jumpAppIcon, mode, intentAction, limited);
    }
}
