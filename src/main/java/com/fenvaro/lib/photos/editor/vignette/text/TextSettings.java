/*
 * Holds the changeable look of one text layer as plain fields with getters and setters, which
 * store values without checking the ranges named above. The defaults give white, fully opaque,
 * centred text in the system font, a black outline at alpha 150, and no style preset. Spacing,
 * outline size, background alpha, shadow and offset all start at zero. set copies another instance
 * field by field, so one settings object can take on the values of another.
 */
package com.fenvaro.lib.photos.editor.vignette.text;

import android.text.Layout;

/**
 * The look of a text layer, as the text panel sets it. Sliders give whole steps: text and shadow
 * alpha 0..255, outline size and background alpha 0..25, spacings 0..20, offset -50..50.
 * styleIndex 0 is no style preset, 1..5 one of the shadow presets.
 */
public class TextSettings {
    /**
     * "default" is the name the font list maps to the system typeface; any other name is read as a
     * file under the assets' editor_font folder.
     */
    private String fontName = "default";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int textAlpha = 255;
    /**
     * An int 0..255 like textAlpha, held apart from the alpha byte inside outlineColor.
     */
    private int outlineAlpha = 150;
    private int textColor = 0xFFFFFFFF;
    private int outlineColor = 0xFF000000;
    private int shadowColor = 0xFF12EFFF;
    private int backgroundColor = 0xFFFFFFFF;
    private int lineStyle = 1;
    private int styleIndex;
    /**
     * The spacing and size values below are floats, though their sliders give whole steps, so a
     * step of 12 arrives as 12.0f.
     */
    private float letterSpacing;
    private float lineSpacing;
    private float outlineSize;
    private float backgroundAlpha;
    private float shadowOffset;
    private float shadowRadius;
    private float offset;

    /**
     * Takes every value of the other settings.
     */
    public void set(TextSettings other) {
        // Every field is copied, so afterwards this object matches other. other must not be null,
        // since its fields are read directly. A field added to the class needs its own line here,
        // or copies keep their old value for it.
        fontName = other.fontName;
        alignment = other.alignment;
        textAlpha = other.textAlpha;
        outlineAlpha = other.outlineAlpha;
        textColor = other.textColor;
        outlineColor = other.outlineColor;
        shadowColor = other.shadowColor;
        backgroundColor = other.backgroundColor;
        lineStyle = other.lineStyle;
        styleIndex = other.styleIndex;
        letterSpacing = other.letterSpacing;
        lineSpacing = other.lineSpacing;
        outlineSize = other.outlineSize;
        backgroundAlpha = other.backgroundAlpha;
        shadowOffset = other.shadowOffset;
        shadowRadius = other.shadowRadius;
        offset = other.offset;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getOutlineAlpha() {
        return outlineAlpha;
    }

    public void setOutlineAlpha(int outlineAlpha) {
        this.outlineAlpha = outlineAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getOutlineSize() {
        return outlineSize;
    }

    public void setOutlineSize(float outlineSize) {
        // Slider range 0..25; the class itself does not clamp, so a larger value is stored as
        // given.
        this.outlineSize = outlineSize;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(float backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public float getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(float shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        // Range -50..50, the only setting here meant to go negative, e.g. -20 for a step left of
        // centre on the slider.
        this.offset = offset;
    }
}
