package cn.quavitia.kxcamera.app;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.sticker.picker.ImagePicker;
import app.sticker.picker.PickerFactory;

import net.fenvaro.android.xmlparser.utils.PromotionUtils;

import welnenor.WelneNor;

/**
 * The app's picture picker: the gallery's own select screen for up to maxCount pictures. Its
 * result, with the picked files' paths under "key-select-paths", goes to the fragment that
 * asked, or to the activity when no fragment did.
 */
public class GalleryPicker implements PickerFactory, ImagePicker {

    @Override
    public ImagePicker createPicker() {
        return this;
    }

    /**
     * No icon of its own: the update dialog keeps its image.
     */
    @Override
    public int getPlaceholderResId() {
        return -1;
    }

    /**
     * The update the sticker dialog asks for is the app's own, on its store page.
     */
    @Override
    public void showPromo(Context context) {
        if (context instanceof Activity) {
            PromotionUtils.checkUpdate((Activity) context);
        }
    }

    /**
     * Images only (media type 1); without the storage permission nothing opens.
     */
    @Override
    public void pick(FragmentActivity activity, Fragment fragment, int requestCode, int maxCount) {
        if (fragment != null) {
            WelneNor.startSelectActivityForFragment(fragment, requestCode, 1, 1, maxCount, false);
        } else {
            WelneNor.startSelectActivity(activity, requestCode, 1, 1, maxCount, false);
        }
    }
}
