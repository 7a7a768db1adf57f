// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.metadata.layout;

import com.artech.base.metadata.theme.ThemeClassDefinition;

import java.util.Map;

/** A control's definition: its control properties, name to text, and its theme class ("class"). */
public class LayoutItemDefinition {
    private final Map<String, String> mControlProperties;

    public LayoutItemDefinition(Map<String, String> controlProperties) {
        mControlProperties = controlProperties;
    }

    /** The property's text, null when the definition has none. */
    public String getControlProperty(String name) {
        return mControlProperties.get(name);
    }

    public ThemeClassDefinition getThemeClass() {
        return ThemeClassDefinition.get(getControlProperty("class"));
    }
}
