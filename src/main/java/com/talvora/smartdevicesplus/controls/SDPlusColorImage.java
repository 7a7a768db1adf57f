/*
 * Shows an image in a full-size child ImageView and tints it with an optional color through a
 * PorterDuff color filter. The Color and ColorMode control properties are read at construction;
 * the theme class can override the color, padding and scale type, and the Color property can
 * change at runtime. Image content arrives through the IViewDisplayImage setters, typically after
 * setGxValue hands the value to the image service with this control as the target. The filter is
 * rebuilt from the current color and mode whenever either changes through its setter.
 */
package com.talvora.smartdevicesplus.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.artech.base.metadata.enums.ImageScaleType;
import com.artech.base.metadata.expressions.Expression;
import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.base.metadata.theme.LayoutBoxMeasures;
import com.artech.base.metadata.theme.ThemeClassDefinition;
import com.artech.base.services.Services;
import com.artech.base.utils.Strings;
import com.artech.controls.common.IViewDisplayImage;
import com.artech.ui.Coordinator;
import com.talvora.smartdevicesplus.common.SimpleEditControlBase;

import java.io.InputStream;
import java.util.List;

public final class SDPlusColorImage extends SimpleEditControlBase implements IViewDisplayImage {

    private ImageScaleType scaleType;
    private final ImageView imageView;
    /**
     * SRC_ATOP paints the color over the image's opaque pixels only; this is also the value any
     * unrecognised ColorMode resets to.
     */
    private PorterDuff.Mode colorMode = PorterDuff.Mode.SRC_ATOP;
    /**
     * Null means no tint; updateColorFilter then removes the filter.
     */
    private Integer color;

    public SDPlusColorImage(Context context, Coordinator coordinator, LayoutItemDefinition definition) {
        super(context, coordinator, definition);
        imageView = new ImageView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        addView(imageView, params);

        setColor(getControlStringProperty("Color"));
        setColorMode(getControlStringProperty("ColorMode"));

        // Falls back to the definition's theme class when none has been set yet.
        if (mThemeClassDefinition == null)
            setThemeClass(mDefinition.getThemeClass());
    }

    private Integer parseColor(String color){
        Integer result = null;
        // Empty, blank or unparsable strings all give null, which turns the tint off.
        if (color != null && color.length() > 0 && Services.Strings.hasValue(color)){
            try {
                result = Color.parseColor(color);
            } catch (Exception ignore) { }
        }
        return result;
    }

    /**
     * Must run after any change to color or colorMode, because the filter captures both values
     * when set.
     */
    private void updateColorFilter(){
        if (color != null){
            imageView.setColorFilter(color, colorMode);
        } else {
            imageView.setColorFilter(null);
        }
    }

    private void updateScaleType() {
        // CENTER is the fallback for a null or unmapped scale type; FILL stretches, FIT scales
        // within the bounds and FILL_KEEPING_ASPECT crops.
        ImageView.ScaleType androidScaleType = ImageView.ScaleType.CENTER;

        if (scaleType == ImageScaleType.FILL)
            androidScaleType = ImageView.ScaleType.FIT_XY;
        else if (scaleType == ImageScaleType.FIT)
            androidScaleType = ImageView.ScaleType.FIT_CENTER;
        else if (scaleType == ImageScaleType.FILL_KEEPING_ASPECT)
            androidScaleType = ImageView.ScaleType.CENTER_CROP;

        imageView.setScaleType(androidScaleType);
    }

    private void setColor(String propValue) {
        color = parseColor(propValue);
        updateColorFilter();
    }

    private void setColorMode(String propValue) {
        // Reset first so a null or unknown value returns to SRC_ATOP; "background" draws the color
        // behind the image (DST_OVER), "overlay" blends it (OVERLAY).
        colorMode = PorterDuff.Mode.SRC_ATOP;
        if (propValue != null) {
            if (propValue.equalsIgnoreCase("background")) {
                colorMode = PorterDuff.Mode.DST_OVER;
            } else if (propValue.equalsIgnoreCase("overlay")) {
                colorMode = PorterDuff.Mode.OVERLAY;
            }
        }
        updateColorFilter();
    }

    @Override
    public void applyClass(ThemeClassDefinition themeClass) {
        if (themeClass != null) {
            LayoutBoxMeasures padding = themeClass.getPadding();
            setPadding(padding.left, padding.top, padding.right, padding.bottom);

            themeClass.getImageWidth().intValue();
            themeClass.getImageHeight().intValue();

            ImageScaleType newScaleType = themeClass.getImageScaleType();
            // The scale type is reapplied only when it differs from the current one.
            if (newScaleType != scaleType) {
                scaleType = newScaleType;
                updateScaleType();
            }

            // A theme color overrides the Color property; a null theme color keeps the current
            // tint.
            String color = themeClass.getColor();
            if (color != null)
                setColor(color);

        }
    }

    @Override
    public Expression.Value callMethod(String name, List<Expression.Value> args) {
        // Method not supported.
        return null;
    }

    @Override
    public String getControlName() {
        return "SDPlusColorImage";
    }

    @Override
    public String getGxValue() {
        return mGxValue;
    }

    @Override
    public String getImageTag() {
        return getGxTag();
    }

    @Override
    public Expression.Value getPropertyValue(String propertyName) {
        logDebug("DBG.GetProperty");
        return null;
    }

    public void setGifImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setGifImageStream(InputStream stream) {
        imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
    }

    @Override
    public void setGxValue(String value) {
        if (value != null && value.length() != 0) {
            // Skips the reload when the same value is already shown; null or empty values are
            // ignored entirely and keep the current image.
            if (Strings.hasValue(value) && Strings.hasValue(mGxValue)  && value.equals(mGxValue)) {
                // Already loaded.
                logDebug("not loading image, already loaded.");
            } else {
                mGxValue = value;
                // The image service loads the value and delivers it back through this control's
                // image setters.
                Services.Images.showDataImage(getContext(), this, mGxValue, false, false);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            imageView.setImageResource(resId);
        } catch (Exception e) {
            logDebug("ERROR. Could not load image from resourceId");
        }
    }

    @Override
    public void setImageTag(String tag) {
        setGxTag(tag);
    }

    @Override
    public void setPropertyValue(String propertyName, Expression.Value value) {
        // Only Color is settable at runtime; ColorMode and other names are ignored.
        if (propertyName.equalsIgnoreCase("Color"))
            setColor(value.coerceToString());
    }

    @Override
    public void setValueFromIntent(Intent data) {
    }
}
