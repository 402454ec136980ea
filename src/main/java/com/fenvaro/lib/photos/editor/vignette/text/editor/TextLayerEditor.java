/*
 * Holds one text layer's text and look, and draws it on the picture. Each EditListener setter
 * writes one value into the TextSettings and then tells the layer's listener that the layer
 * changed, so the host can redraw. Cancel and confirm go to the same listener. Drawing lays the
 * text out with a StaticLayout whose size comes from the picture's width, or is fitted to the
 * picture, then centres the box and shifts it by the offset. It then paints the background, the
 * outline stroke with its shadow, and the fill. getBounds builds the same layout, so the box it
 * reports matches the drawn one.
 */
package com.fenvaro.lib.photos.editor.vignette.text.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.fenvaro.lib.photos.editor.callback.EditListener;
import com.fenvaro.lib.photos.editor.vignette.ImageLayer;
import com.fenvaro.lib.photos.editor.vignette.text.TextSettings;

/**
 * The text of a text layer and its look. The text panel's changes land here and the layer is
 * drawn again; the text sits centred on the picture, moved down or up by the offset (in
 * hundredths of the picture's height).
 */
public class TextLayerEditor implements EditListener {
    /**
     * The shadow presets: radius and offset in fortieths of the text size.
     */
    private static final float[][] STYLE_SHADOWS = {{8, 0}, {4, 3}, {0.5f, 4}, {12, 8}, {2, -4}};

    /**
     * The layer whose context supplies the font assets and whose listener hears every change,
     * cancel and confirm.
     */
    private final ImageLayer layer;
    /**
     * copyFor keeps this value, so a copy answers getIndex the same.
     */
    private final int index;
    /**
     * getSettings hands this object out as it is, and changes made through that reference do not
     * call changed(), so nothing is redrawn until a setter here runs.
     */
    private final TextSettings settings = new TextSettings();
    private CharSequence text = "";
    /**
     * Read only in layout, and setting it does not notify the listener.
     */
    private boolean autoFit;

    public TextLayerEditor(ImageLayer layer, int index) {
        this.layer = layer;
        this.index = index;
    }

    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public int getIndex() {
        return index;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        // Null becomes the empty string, and toString() keeps only the characters, so any spans on
        // the given text are dropped.
        this.text = text == null ? "" : text.toString();
        changed();
    }

    public TextSettings getSettings() {
        return settings;
    }

    private void changed() {
        // Without a listener a change is stored, but nothing is asked to redraw.
        if (layer.getListener() != null) {
            layer.getListener().onLayerChanged(layer);
        }
    }

    @Override
    public void setTextStyle(int styleIndex) {
        settings.setStyleIndex(styleIndex);
        changed();
    }

    @Override
    public void setFontName(String fontName) {
        settings.setFontName(fontName);
        changed();
    }

    @Override
    public void setAlignment(Layout.Alignment alignment) {
        settings.setAlignment(alignment);
        changed();
    }

    @Override
    public void setLineStyle(int lineStyle) {
        settings.setLineStyle(lineStyle);
        changed();
    }

    @Override
    public void setLetterSpacing(int spacing) {
        settings.setLetterSpacing(spacing);
        changed();
    }

    @Override
    public void setLineSpacing(int spacing) {
        settings.setLineSpacing(spacing);
        changed();
    }

    @Override
    public void resetSpacingAndAlpha(int letterSpacing, int lineSpacing, int backgroundAlpha) {
        settings.setLetterSpacing(letterSpacing);
        settings.setLineSpacing(lineSpacing);
        settings.setBackgroundAlpha(backgroundAlpha);
        changed();
    }

    @Override
    public void setTextColor(int color) {
        settings.setTextColor(color);
        changed();
    }

    @Override
    public void setOutlineColor(int color) {
        settings.setOutlineColor(color);
        changed();
    }

    @Override
    public void setShadowColor(int color) {
        settings.setShadowColor(color);
        changed();
    }

    @Override
    public void setBackgroundColor(int color) {
        settings.setBackgroundColor(color);
        changed();
    }

    @Override
    public void setTextAlpha(int alpha) {
        settings.setTextAlpha(alpha);
        changed();
    }

    @Override
    public void setOutlineAlpha(int alpha) {
        settings.setOutlineAlpha(alpha);
        changed();
    }

    @Override
    public void setBackgroundAlpha(int alpha) {
        settings.setBackgroundAlpha(alpha);
        changed();
    }

    @Override
    public void setOutlineSize(int size) {
        settings.setOutlineSize(size);
        changed();
    }

    @Override
    public void setShadowRadius(int radius) {
        settings.setShadowRadius(radius);
        changed();
    }

    @Override
    public void setShadowOffset(int offset) {
        settings.setShadowOffset(offset);
        changed();
    }

    @Override
    public void setOffset(int offset) {
        settings.setOffset(offset);
        changed();
    }

    @Override
    public void applySettings(TextSettings applied) {
        settings.set(applied);
        changed();
    }

    @Override
    public void clearText(boolean clear) {
        // False leaves the text as it is, and true goes through setText, which notifies.
        if (clear) {
            setText("");
        }
    }

    @Override
    public void cancel() {
        if (layer.getListener() != null) {
            layer.getListener().onLayerCancelled(layer);
        }
    }

    @Override
    public void confirm() {
        if (layer.getListener() != null) {
            layer.getListener().onLayerConfirmed(layer);
        }
    }

    private Typeface typeface() {
        String name = settings.getFontName();
        // Null and "default" both mean the system default face.
        if (name == null || "default".equals(name)) {
            return Typeface.DEFAULT;
        }
        try {
            // Loaded again from the editor_font asset folder on every layout call.
            return Typeface.createFromAsset(layer.getContext().getAssets(), "editor_font/" + name);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    private static int withAlpha(int color, int alpha) {
        // The colour's own alpha is scaled by the clamped alpha. A colour alpha of 255 with alpha
        // 128 gives 128, alpha 300 counts as 255, and -5 counts as 0.
        return Color.argb(Color.alpha(color) * Math.max(0, Math.min(255, alpha)) / 255,
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The same text with the same look, for another layer.
     */
    public TextLayerEditor copyFor(ImageLayer layer) {
        // The copy keeps this index and autoFit, takes a copy of the settings values and points at
        // the same text.
        TextLayerEditor copy = new TextLayerEditor(layer, index);
        copy.autoFit = autoFit;
        copy.settings.set(settings);
        copy.text = text;
        return copy;
    }

    /**
     * The box the text takes on a picture of the given size: centred, moved by the offset.
     */
    public RectF getBounds(int width, int height) {
        // Empty text draws nothing, so its box is an empty rectangle at the origin.
        if (TextUtils.isEmpty(text)) {
            return new RectF();
        }
        // A fresh paint is laid out exactly as draw does it, so the box matches what draw paints.
        return bounds(layout(new TextPaint(Paint.ANTI_ALIAS_FLAG), width, height), width, height);
    }

    private RectF bounds(StaticLayout textLayout, int width, int height) {
        float left = (width - textLayout.getWidth()) / 2f;
        // The offset is in hundredths of the height. With height 1000, layout height 200 and
        // offset 10, top is 400 + 100 = 500.
        float top = (height - textLayout.getHeight()) / 2f + settings.getOffset() * height / 100f;
        return new RectF(left, top, left + textLayout.getWidth(), top + textLayout.getHeight());
    }

    /**
     * Lays the text out for a picture of the given size. With auto fit the widest line takes four
     * fifths of the width (at most two fifths of the height for all lines); the double line
     * style halves the line width, so the text breaks into about two lines.
     */
    private StaticLayout layout(TextPaint paint, int width, int height) {
        paint.setTypeface(typeface());
        paint.setLetterSpacing(settings.getLetterSpacing() / 40f);
        // Lines are measured at size 100, so the widest width scales in proportion to the real
        // size chosen below.
        paint.setTextSize(100f);
        String[] lines = text.toString().split("\n");
        // Starts at 1, so empty text or blank lines cannot make the fit below divide by zero.
        float widest = 1f;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        float size = width / 10f;
        if (autoFit) {
            // With width 1000 and a widest line of 2000 at size 100, the first term is
            // 100*800/2000 = 40. With height 1500 and 3 lines, the second is 600/3 = 200. The
            // smaller, 40, wins. Without auto fit the size is a tenth of the width.
            size = Math.min(100f * width * 0.8f / widest, height * 0.4f / lines.length);
        }
        paint.setTextSize(size);
        // Rounded up plus one pixel, so the layout is not narrower than the unwrapped text and
        // rounding does not make StaticLayout break a line.
        int lineWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + 1;
        if (settings.getLineStyle() == 2) {
            // Halving makes a single line wrap into roughly two, and the floor of 1 keeps the
            // width valid.
            lineWidth = Math.max(1, lineWidth / 2);
        }
        // Extra line spacing is a tenth of the size per step: spacing 5 at size 40 adds 20 pixels
        // per line.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, lineWidth)
                .setAlignment(settings.getAlignment())
                .setLineSpacing(settings.getLineSpacing() * size / 10f, 1f)
                .build();
    }

    /**
     * Draws the text on a picture of the given size.
     */
    public void draw(Canvas canvas, int width, int height) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        StaticLayout textLayout = layout(paint, width, height);
        // The size that layout chose, used to scale the padding, shadow and outline with the text.
        float size = paint.getTextSize();
        int lineWidth = textLayout.getWidth();
        RectF box = bounds(textLayout, width, height);
        // Saved so that the translate to the box's corner is undone after drawing.
        canvas.save();
        canvas.translate(box.left, box.top);
        if (settings.getBackgroundAlpha() > 0) {
            Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The setting is scaled so that 25 gives full alpha 255, and 10 gives 102.
            background.setColor(withAlpha(settings.getBackgroundColor(), (int) (settings.getBackgroundAlpha() * 255 / 25)));
            float pad = size / 5f;
            // Pads the box by a fifth of the text size on every side.
            canvas.drawRect(-pad, -pad, lineWidth + pad, textLayout.getHeight() + pad, background);
        }
        float radius = settings.getShadowRadius() * size / 40f;
        float offset = settings.getShadowOffset() * size / 40f;
        // Style indices 1 to 5 pick a preset row and override the layer's own radius and offset.
        // Index 0 or any other index keeps them.
        if (settings.getStyleIndex() > 0 && settings.getStyleIndex() <= STYLE_SHADOWS.length) {
            radius = STYLE_SHADOWS[settings.getStyleIndex() - 1][0] * size / 40f;
            offset = STYLE_SHADOWS[settings.getStyleIndex() - 1][1] * size / 40f;
        }
        if (radius > 0 || offset != 0) {
            // The radius is raised to at least 0.5 because a zero radius removes the shadow layer,
            // which would drop a shadow that has only an offset.
            paint.setShadowLayer(Math.max(radius, 0.5f), offset, offset,
                    withAlpha(settings.getShadowColor(), settings.getOutlineAlpha()));
        }
        // The outline is stroked first and the fill is drawn over it, so the fill covers the inner
        // half of the stroke.
        if (settings.getOutlineSize() > 0 && Color.alpha(settings.getOutlineColor()) != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(settings.getOutlineSize() * size / 50f);
            paint.setColor(withAlpha(settings.getOutlineColor(), settings.getTextAlpha()));
            textLayout.draw(canvas);
            // Cleared so the fill pass does not cast a second shadow over the outline. When there
            // is no outline, the fill keeps the shadow.
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(withAlpha(settings.getTextColor(), settings.getTextAlpha()));
        textLayout.draw(canvas);
        canvas.restore();
    }
}
