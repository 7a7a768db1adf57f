// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.utils;

import android.graphics.Color;

import com.artech.base.utils.Strings;

public final class ThemeUtils {
    /** The color that the text names, null when it is empty or not a color. */
    public static Integer getColorId(String color) {
        if (!Strings.hasValue(color))
            return null;
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
