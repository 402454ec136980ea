/*
 * A Drawable that draws one line of text in white, centred on its bounds. Its intrinsic size is
 * the measured text at 15sp, so layouts that use intrinsic size fit the text. Bold mode switches
 * to a bold typeface with a black blurred shadow.
 */
package cn.quavitia.kxcamera.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class CenteredTextDrawable extends Drawable {
    private Paint paint;
    private CharSequence text;
    private boolean bold;
    private int textWidth;
    private int textHeight;

    /**
     * Creates the paint on first use, then reapplies colour, alignment, typeface and shadow. That
     * lets setBold switch styles on the same paint.
     */
    private void updatePaint() {
        if(paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        paint.setColor(Color.WHITE);     // Text Color
        paint.setTextAlign(Paint.Align.CENTER); // Text Alignment
        if(bold){
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setShadowLayer(10.0f, 0.0f, 0.0f, Color.BLACK);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
            paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
        }
    }

    /**
     * Changes the style but not the stored size. The size is measured again only by the
     * constructor and setText.
     */
    public void setBold(boolean bold){
        this.bold = bold;
        updatePaint();
    }

    public CenteredTextDrawable(Resources resources){
        this(resources, "");
    }

    public CenteredTextDrawable(Resources resources, CharSequence text) {
        this.text = text;
        // Must run before the paint is used below, because the paint does not exist until
        // updatePaint creates it.
        updatePaint();     // Default Values

        float valueSp = 15;
        // Converts 15sp to pixels for this screen. At a density of 2 with normal font scale it
        // gives 30 pixels.
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, valueSp, resources.getDisplayMetrics() );
        paint.setTextSize(value);
        // Width is rounded to the nearest pixel. Height is the font's recommended line spacing.
        // The text here must not be null, since its length is read.
        textWidth = (int) (paint.measureText(this.text, 0, this.text.length()) + 0.5);
        textHeight = (paint.getFontMetricsInt(null));
    }

    public void setText(CharSequence text){
        this.text = text;
        // Null text gives a zero intrinsic size, and draw then skips drawing.
        if(this.text == null){
            textWidth = 0;
            textHeight = 0;
        } else {
            textWidth = (int) (paint.measureText(this.text, 0, this.text.length()) + 0.5);
            textHeight = (paint.getFontMetricsInt(null));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if(text != null) {
            Rect bounds = getBounds();
            // CENTER alignment centres the text horizontally on x. The y value is the baseline, so
            // the glyphs sit mostly above the vertical centre.
            canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public int getIntrinsicWidth() {
        return textWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return textHeight;
    }
}
