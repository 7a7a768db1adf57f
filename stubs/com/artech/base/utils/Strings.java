// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.utils;

public final class Strings {
    /** True when the text has something besides white space. */
    public static boolean hasValue(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
