package com.fenvaro.lib.photos.editor.callback;

import android.text.Layout;

import com.fenvaro.lib.photos.editor.vignette.text.TextSettings;

/**
 * The text layer being edited, as the text panel changes it: each call changes the layer's look
 * at once; confirm keeps the layer in the edit, cancel drops it.
 */
public interface EditListener {
    void setTextStyle(int styleIndex);

    void setFontName(String fontName);

    void setAlignment(Layout.Alignment alignment);

    void setLineStyle(int lineStyle);

    void setLetterSpacing(int spacing);

    void setLineSpacing(int spacing);

    void resetSpacingAndAlpha(int letterSpacing, int lineSpacing, int backgroundAlpha);

    void setTextColor(int color);

    void setOutlineColor(int color);

    void setShadowColor(int color);

    void setBackgroundColor(int color);

    void setTextAlpha(int alpha);

    void setOutlineAlpha(int alpha);

    void setBackgroundAlpha(int alpha);

    void setOutlineSize(int size);

    void setShadowRadius(int radius);

    void setShadowOffset(int offset);

    void setOffset(int offset);

    void applySettings(TextSettings settings);

    void clearText(boolean clear);

    void cancel();

    void confirm();
}
