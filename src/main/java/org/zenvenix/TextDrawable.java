package org.zenvenix;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws either a wrapped drawable or a single line of text. When given a drawable, the text is
 * kept only for getText.
 */
public class TextDrawable extends Drawable {

    private String text         = null;
    private Paint paint         = null;
    private Drawable mIcon = null;

    public TextDrawable(String text, float textSize, int color, Drawable drawable) {
        this.text = text;
        this.paint = null;
        this.mIcon = null;
        // A paint exists only in text mode, so alpha and color filter go to the paint or to the
        // icon, never to both.
        if(drawable != null) {
            mIcon = drawable;
        }
        else {
            this.paint = new Paint();
            paint.setColor(color);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setShadowLayer(6f, 0, 0, Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        if(mIcon != null) {
            // The icon draws within its own bounds, since this drawable's bounds are not passed on
            // to it.
            mIcon.draw(canvas);
        }
        else {
            // drawText places text by its baseline, so shifting down by the ascent puts the top at
            // y = 0. For example, an ascent of -30 gives a baseline of 30.
            float baseline = -paint.ascent(); // ascent() is negative
            canvas.drawText(text, 0, baseline, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if(paint != null) {
            paint.setAlpha(alpha);
        }
        else {
            if(mIcon != null) {
                mIcon.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if(paint != null) {
            paint.setColorFilter(cf);
        }
        else {
            if(mIcon != null) {
                mIcon.setColorFilter(cf);
            }
        }

    }

    @Override
    public int getOpacity() {
        // Text mode reports TRANSLUCENT because the glyphs and their shadow leave most pixels
        // clear.
        int opacity = PixelFormat.TRANSLUCENT;
        if(mIcon != null) {
           opacity  = mIcon.getOpacity();
        }
        return opacity;
    }
}
