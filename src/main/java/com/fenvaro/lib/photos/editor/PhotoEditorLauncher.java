/*
 * Builds and fires the Intent that opens PhotoEditorActivity. A PhotoEditorBuilder collects the
 * image URIs and options, and build copies them into a PhotoEditorIntentLauncher. The launcher's
 * public setters can still change options before start writes every field into the Intent as an
 * extra. start chooses between a plain start and a start for result from the request code and the
 * optional Fragment. The static appContext and defaultPackage are shared by every builder and
 * launcher in the process.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PhotoEditorLauncher {

    /**
     * Set by init and held statically for the life of the process. Nothing shown here reads it.
     */
    public static Context appContext;

    /**
     * Starting value of intentUri for every builder and launcher. Changing it affects only objects
     * created afterwards.
     */
    public static String defaultPackage = "collage.photocollage.editor.collagemaker";

    public static void init(Context context) {
        appContext = context;
    }

    public static void setAppTag(String appTag) {
    }

    /**
     * Carries the options that start turns into extras. The package-private setters are filled in
     * by PhotoEditorBuilder.build, and the public ones stay open to callers until start runs.
     */
    public static class PhotoEditorIntentLauncher {
        private final Activity activity;
        private ArrayList<Uri> imageUris;
        private String savePath;
        /**
         * A negative request code makes start use startActivity, so no result comes back.
         */
        private int requestCode = -1;
        private boolean containEraser = false;
        private Fragment fragment;
        private String editorType;
        private String editorStyle = "DEFAULT";
        private boolean showStyle = false;
        private String functionType = "photoEditor";
        private String intentUri = defaultPackage;
        private int jumpAppIcon = -1;
        private String jumpAppTipTitle;
        private String downloadTipTitle;
        private String downloadTipContent;
        private String intentFrom;
        private String intentAction;
        private boolean removePromotion = false;
        private boolean loadAds = true;
        private boolean keepExif = false;
        private boolean privateDirectory = false;

        PhotoEditorIntentLauncher(Activity activity) {
            this.activity = activity;
        }

        /**
         * imageUris must be non-null. An empty list makes start return without launching anything.
         */
        public void start() {
            if (this.imageUris.size() == 0) {
                return;
            }
            Intent intent = new Intent();
            // Each extra below is written under a fixed key, so the receiving activity must read
            // the same key strings. Null fields are written as null extras, not left out.
            intent.setClass(this.activity, PhotoEditorActivity.class);
            intent.putParcelableArrayListExtra("extra-image-uris", this.imageUris);
            intent.putExtra("key-contain-eraser", this.containEraser);
            intent.putExtra("key-save-path", this.savePath);
            intent.putExtra("key_editor_type", this.editorType);
            intent.putExtra("key_editor_style", this.editorStyle);
            intent.putExtra("key_is_show_style", this.showStyle);
            intent.putExtra("key_function_type", this.functionType);
            intent.putExtra("key_intent_uri", this.intentUri);
            intent.putExtra("key_download_tip_title", this.downloadTipTitle);
            intent.putExtra("key_down_load_tip_content", this.downloadTipContent);
            intent.putExtra("key_remove_promotion", this.removePromotion);
            intent.putExtra("key_intent_from", this.intentFrom);
            intent.putExtra("key_jump_app_tip_title", this.jumpAppTipTitle);
            intent.putExtra("key_jump_app_icon", this.jumpAppIcon);
            intent.putExtra("key_intent_action", this.intentAction);
            intent.putExtra("key_load_ads", this.loadAds);
            intent.putExtra("key_keep_exif", this.keepExif);
            intent.putExtra("key_private_directory", this.privateDirectory);
            // Routing: request code below zero gives a plain start. Otherwise the result goes to
            // the Fragment if one was set, else to the Activity.
            if (this.requestCode < 0) {
                this.activity.startActivity(intent);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(intent, this.requestCode);
            } else {
                this.activity.startActivityForResult(intent, this.requestCode);
            }

        }

        /**
         * Stores the caller's list reference, so any later change to that list shows up in start.
         */
        void setImageUris(ArrayList<Uri> uris) {
            this.imageUris = uris;
        }

        void setSavePath(String uri) {
            this.savePath = uri;
        }

        void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        void setContainEraser(boolean containEraser) {
            this.containEraser = containEraser;
        }

        void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        void setEditorType(String editorType) {
            this.editorType = editorType;
        }

        /**
         * From here on the setters are public, so a caller can adjust these options on a built
         * launcher before start.
         */
        public void setEditorStyle(String editorStyle) {
            this.editorStyle = editorStyle;
        }

        public void setShowStyle(boolean showStyle) {
            this.showStyle = showStyle;
        }

        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        public void setIntentUri(String intentUri) {
            this.intentUri = intentUri;
        }

        public void setJumpAppIcon(int jumpAppIcon) {
            this.jumpAppIcon = jumpAppIcon;
        }

        public void setJumpAppTipTitle(String jumpAppTipTitle) {
            this.jumpAppTipTitle = jumpAppTipTitle;
        }

        public void setDownloadTipTitle(String downloadTipTitle) {
            this.downloadTipTitle = downloadTipTitle;
        }

        public void setDownloadTipContent(String downloadTipContent) {
            this.downloadTipContent = downloadTipContent;
        }

        public void setIntentFrom(String intentFrom) {
            this.intentFrom = intentFrom;
        }

        public void setIntentAction(String intentAction) {
            this.intentAction = intentAction;
        }

        public void setRemovePromotion(boolean removePromotion) {
            this.removePromotion = removePromotion;
        }

        public void setLoadAds(boolean loadAds) {
            this.loadAds = loadAds;
        }

        public void setKeepExif(boolean keepExif) {
            this.keepExif = keepExif;
        }

        public void setPrivateDirectory(boolean privateDirectory) {
            this.privateDirectory = privateDirectory;
        }

    }

    /**
     * Collects options for a single editor launch. Its constructor sets the defaults that build
     * passes on. The only setters are those below, so any other field reaches the launcher with
     * its constructor value.
     */
    public static class PhotoEditorBuilder {
        private final Activity activity;
        private ArrayList<Uri> imageUris;
        private Uri imageUri;
        private String savePath;
        private int requestCode;
        private boolean containEraser;
        private Fragment fragment;
        private String editorType;
        private String editorStyle;
        private boolean showStyle;
        private String functionType;
        private String intentUri;
        private int jumpAppIcon;
        private String jumpAppTipTitle;
        private String downloadTipTitle;
        private String downloadTipContent;
        private String intentFrom;
        private String intentAction;
        private boolean removePromotion;
        private boolean loadAds;
        private boolean keepExif;
        private boolean privateDirectory;

        /**
         * containEraser starts as true here, while the launcher's own field starts as false.
         * editorStyle is left null, and build passes it on unconditionally, so the launcher's
         * DEFAULT is replaced by null unless setEditorStyle is called. The list starts empty,
         * which makes a single setImageUri enough.
         */
        public PhotoEditorBuilder(Activity activity) {
            this.requestCode = -1;
            this.containEraser = true;
            this.showStyle = false;
            this.functionType = "photoEditor";
            this.intentUri = defaultPackage;
            this.jumpAppIcon = -1;
            this.removePromotion = false;
            this.loadAds = true;
            this.keepExif = false;
            this.privateDirectory = false;
            this.activity = activity;
            this.imageUris = new ArrayList();
        }

        /**
         * Each call returns a new launcher, but all of them share this builder's list.
         */
        public PhotoEditorIntentLauncher build() {
            PhotoEditorIntentLauncher launcher = new PhotoEditorIntentLauncher(this.activity);
            launcher.setRequestCode(this.requestCode);
            // The single URI is added only when the list is empty. It is added into the builder's
            // own list, so a second build call does not add it twice.
            if (this.imageUri != null && this.imageUris.size() == 0) {
                this.imageUris.add(this.imageUri);
            }

            launcher.setImageUris(this.imageUris);
            launcher.setFragment(this.fragment);
            launcher.setContainEraser(this.containEraser);
            launcher.setSavePath(this.savePath);
            launcher.setEditorType(this.editorType);
            launcher.setEditorStyle(this.editorStyle);
            launcher.setShowStyle(this.showStyle);
            launcher.setFunctionType(this.functionType);
            launcher.setIntentUri(this.intentUri);
            launcher.setIntentFrom(this.intentFrom);
            launcher.setDownloadTipTitle(this.downloadTipTitle);
            launcher.setDownloadTipContent(this.downloadTipContent);
            launcher.setRemovePromotion(this.removePromotion);
            launcher.setJumpAppTipTitle(this.jumpAppTipTitle);
            launcher.setJumpAppIcon(this.jumpAppIcon);
            launcher.setIntentAction(this.intentAction);
            launcher.setLoadAds(this.loadAds);
            launcher.setKeepExif(this.keepExif);
            launcher.setPrivateDirectory(this.privateDirectory);
            return launcher;
        }

        /**
         * The caller's list is stored as is, and build may append imageUri to it. Passing null
         * makes build fail on size().
         */
        public void setImageUris(ArrayList<Uri> uris) {
            this.imageUris = uris;
        }

        public void setContainEraser(boolean containEraser) {
            this.containEraser = containEraser;
        }

        public void setEditorType(String editorType) {
            this.editorType = editorType;
        }

        public void setEditorStyle(String editorStyle) {
            this.editorStyle = editorStyle;
        }

        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        public void setIntentUri(String intentUri) {
            this.intentUri = intentUri;
        }

        public void setJumpAppIcon(int jumpAppIcon) {
            this.jumpAppIcon = jumpAppIcon;
        }

        public void setJumpAppTipTitle(String jumpAppTipTitle) {
            this.jumpAppTipTitle = jumpAppTipTitle;
        }

        public void setDownloadTipTitle(String downloadTipTitle) {
            this.downloadTipTitle = downloadTipTitle;
        }

        public void setDownloadTipContent(String downloadTipContent) {
            this.downloadTipContent = downloadTipContent;
        }

        public void setIntentFrom(String intentFrom) {
            this.intentFrom = intentFrom;
        }

        public void setIntentAction(String intentAction) {
            this.intentAction = intentAction;
        }

        /**
         * Used only if the URI list is still empty when build runs.
         */
        public void setImageUri(Uri uri) {
            this.imageUri = uri;
        }
    }
}
