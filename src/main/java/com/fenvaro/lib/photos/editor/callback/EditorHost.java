package com.fenvaro.lib.photos.editor.callback;

import android.graphics.Bitmap;

import com.fenvaro.lib.photos.editor.controller.ProcessController;
import com.fenvaro.photos.imageprocs.CollageLayout;
import com.fenvaro.photos.imageprocs.LayerStack;

import java.util.List;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.controller.ResultCallback;
import com.fenvaro.lib.photos.editor.core.ImageProcessor;
import com.fenvaro.photos.imageprocs.ImageRequest;
import com.fenvaro.photos.imageprocs.model.ImageSource;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.FilterProcessor;

/**
 * The editor activity as its panels, dialogs and models see it. Each panel finds it with
 * getActivity() instanceof EditorHost.
 */
public interface EditorHost {

    enum EditMode {
        None, Single, Collage, Free, Poster, Splicing
    }

    enum ThemeMode {
        DEFAULT, WHITE
    }

    EditMode getEditMode();

    ThemeMode getThemeMode();

    EditorView getEditorView();

    FilterProcessor getFilterProcessor();

    ToolActions getToolActions();

    /**
     * Turns the editor's own pan and zoom gestures on or off while a panel takes touches.
     */
    void setGestureEnabled(boolean enabled);

    /**
     * A panel that is done (applied or cancelled) asks to be closed.
     */
    void closeFragment(Fragment fragment);

    void removeFragment(Fragment fragment);

    /**
     * Opens a saved picture in a new editor.
     */
    void editImage(Uri uri);

    ProcessController getProcessController();

    ToolbarListener getToolbarListener();

    /**
     * The editor's layers (in a free collage, one for each picture).
     */
    LayerStack getLayerStack();

    /**
     * How the pictures of a multi-picture edit are put together; null for one picture.
     */
    CollageLayout getCollageLayout();

    /**
     * The pictures of the edit as loaded, in their first order.
     */
    List<Bitmap> getPictures();

    /**
     * A panel changed the collage layout: the picture is put together again.
     */
    void onLayoutChanged();

    /**
     * The text layer that the text panel styles, or null when none is being edited.
     */
    EditListener getEditListener();

    /**
     * Hears the background panel close.
     */
    ResultCallback getResultCallback();

    /**
     * The background panel's colour, tried on the picture.
     */
    void onBackgroundColorSelected(int color);

    /**
     * The background panel's reset: the picture without background, tried on it.
     */
    void resetBackground();

    /**
     * Builds the filter chains of the skin beauty, focus and vignette panels.
     */
    ImageProcessor getImageProcessor();

    /**
     * A panel's filter chain, tried on the picture.
     */
    void submitRequests(List<ImageRequest> requests);

    /**
     * Keeps the chain on trial as a record of the edit of these pictures.
     */
    void confirmEdit(List<ImageSource> sources);

    /**
     * Drops the chain on trial.
     */
    void cancelEdit(List<ImageSource> sources);
}
