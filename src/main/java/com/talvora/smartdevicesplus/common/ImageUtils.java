package com.talvora.smartdevicesplus.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** The calendar's event markers, each drawn into a bitmap of its own. A null color draws gray. */
public final class ImageUtils {

    private static final int MARKER_SIZE = 24;

    private static Paint paint(Integer color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color != null ? color : Color.GRAY);
        return paint;
    }

    /** The text in the color, at the size in sp. */
    public static Drawable getDrawableText(Context context, String text, Integer color, int size) {
        Paint paint = paint(color);
        paint.setTextSize(size * context.getResources().getDisplayMetrics().scaledDensity);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(paint.measureText(text))),
                Math.max(1, Math.round(paint.getFontSpacing())), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -paint.ascent(), paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A circle filled with the color, the text on it in white. */
    public static Drawable getCircleDrawableWithText(Context context, String text, Integer color) {
        Bitmap bitmap = Bitmap.createBitmap(MARKER_SIZE, MARKER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float center = MARKER_SIZE / 2f;
        canvas.drawCircle(center, center, center, paint(color));
        Paint textPaint = paint(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(center);
        canvas.drawText(text, center, center - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getThreeDots(Context context) {
        return getDots(context, 3, null);
    }

    public static Drawable getOneDots(Context context, Integer color) {
        return getDots(context, 1, color);
    }

    /** Dots in a row, each a third of the marker size wide. */
    private static Drawable getDots(Context context, int count, Integer color) {
        float cell = MARKER_SIZE / 3f;
        Bitmap bitmap = Bitmap.createBitmap(count * MARKER_SIZE / 3, MARKER_SIZE / 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = paint(color);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cell * i + cell / 2, cell / 2, cell * 3 / 8, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The drawable resource, tinted with the color when there is one. */
    public static Drawable getDrawableWithColor(Context context, int resId, Integer color) {
        Drawable drawable = context.getDrawable(resId).mutate();
        if (color != null)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
