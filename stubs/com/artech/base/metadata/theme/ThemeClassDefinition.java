// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.metadata.theme;

import com.artech.base.metadata.enums.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

/**
 * A theme class of the host's theme: its properties, name to text. Each class made is found by
 * its name through get(), as the host finds the classes of its theme.
 */
public class ThemeClassDefinition {
    private static final Map<String, ThemeClassDefinition> sTheme = new HashMap<>();
    private final Map<String, String> mProperties;

    public ThemeClassDefinition(String name, Map<String, String> properties) {
        mProperties = properties;
        sTheme.put(name, this);
    }

    /** The class of that name, null when the theme has none. */
    public static ThemeClassDefinition get(String name) {
        return sTheme.get(name);
    }

    /** The property's text, empty when the class has none. */
    public String optStringProperty(String name) {
        String value = mProperties.get(name);
        return value != null ? value : "";
    }

    private Integer optInt(String name) {
        String value = optStringProperty(name);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public LayoutBoxMeasures getPadding() {
        LayoutBoxMeasures padding = new LayoutBoxMeasures();
        padding.left = optInt("PaddingLeft");
        padding.top = optInt("PaddingTop");
        padding.right = optInt("PaddingRight");
        padding.bottom = optInt("PaddingBottom");
        return padding;
    }

    public Integer getImageWidth() {
        return optInt("ImageWidth");
    }

    public Integer getImageHeight() {
        return optInt("ImageHeight");
    }

    /** Null when the class sets no scale type. */
    public ImageScaleType getImageScaleType() {
        String value = optStringProperty("ImageScaleType");
        return value.isEmpty() ? null : ImageScaleType.valueOf(value);
    }

    /** Null when the class sets no color. */
    public String getColor() {
        return mProperties.get("Color");
    }
}
