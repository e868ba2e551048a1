/*
 * Draws a map marker as a coloured rounded box with a triangular pointer under it. The box holds
 * bold white text, with an optional square icon to the left of the text. The constructor works out
 * the size once from screen density and the label's text bounds, and reports it as the intrinsic
 * size. draw lays everything out from the top-left corner of its bounds using those same values,
 * so bounds larger than the intrinsic size leave extra space unused.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;

/**
 * A map marker made of a rounded label with the given name (and the icon, if any) above a
 * pointer whose tip marks the position.
 */
public class SmartPanicDrawable extends Drawable {

    /**
     * Pointer height and base width, in raw pixels not scaled by density; twice this value is also
     * the box's minimum width.
     */
    private static final int POINTER = 16;

    private final String label;
    private final Bitmap icon;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final int width;
    private final int height;
    private final Rect textBounds = new Rect();

    /**
     * @param color the label's background colour; 0 uses the app's red.
     */
    public SmartPanicDrawable(String label, Context context, Bitmap icon, int color) {
        this.label = label != null ? label : "";
        this.icon = icon;
        float density = context.getResources().getDisplayMetrics().density;
        padding = Math.round(6 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setFakeBoldText(true);
        backgroundPaint.setColor(color != 0 ? color : ContextCompat.getColor(context, R.color.redRenvaTro));
        textPaint.getTextBounds(this.label, 0, this.label.length(), textBounds);
        // The icon is a square as tall as the text plus one padding. Example: density 2 gives
        // padding 12. With text bounds of 80x20, iconSize is 32, width = max(80+32+24, 32) = 136,
        // and height = max(20, 32) + 24 + 16 = 72.
        int iconSize = icon != null ? textBounds.height() + padding : 0;
        width = Math.max(textBounds.width() + iconSize + 2 * padding, 2 * POINTER);
        height = Math.max(textBounds.height(), iconSize) + 2 * padding + POINTER;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The box takes the full height minus the pointer, so the pointer tip lands at top +
        // height, the marker's bottom edge.
        float boxBottom = b.top + height - POINTER;
        canvas.drawRoundRect(new RectF(b.left, b.top, b.left + width, boxBottom), padding, padding, backgroundPaint);
        Path pointer = new Path();
        float middle = b.left + width / 2f;
        pointer.moveTo(middle - POINTER / 2f, boxBottom);
        pointer.lineTo(middle + POINTER / 2f, boxBottom);
        pointer.lineTo(middle, b.top + height);
        pointer.close();
        canvas.drawPath(pointer, backgroundPaint);
        float x = b.left + padding;
        if (icon != null) {
            int size = textBounds.height() + padding;
            canvas.drawBitmap(icon, null, new RectF(x, b.top + padding, x + size, b.top + padding + size), null);
            x += size + padding / 2f;
        }
        // textBounds.top is negative relative to the baseline, so top + padding + height - bottom
        // equals top + padding - textBounds.top. This puts the top of the glyphs one padding below
        // the box top.
        float textY = b.top + padding + textBounds.height() - textBounds.bottom;
        canvas.drawText(label, x, textY, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners and the area beside the pointer are
        // left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
