package com.talvora.smartdevicesplus.common;

import android.content.Context;
import android.widget.LinearLayout;

import com.artech.base.metadata.expressions.Expression;
import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.base.metadata.theme.ThemeClassDefinition;
import com.artech.ui.Coordinator;

import java.util.List;

/**
 * A control that the host creates from its definition: it reads its control properties, takes
 * theme classes, and answers the host's property and method calls.
 */
public abstract class SimpleControlBase extends LinearLayout {

    protected final Context mContext;
    protected final Coordinator mCoordinator;
    protected final LayoutItemDefinition mDefinition;
    protected ThemeClassDefinition mThemeClassDefinition;

    public SimpleControlBase(Context context, Coordinator coordinator, LayoutItemDefinition definition) {
        super(context);
        mContext = context;
        mCoordinator = coordinator;
        mDefinition = definition;
    }

    /** The control property's text, null when the definition has none. */
    protected String getControlStringProperty(String name) {
        return mDefinition.getControlProperty(name);
    }

    protected boolean getControlBoolProperty(String name) {
        return Boolean.parseBoolean(getControlStringProperty(name));
    }

    /** Keeps the class and applies it. */
    public void setThemeClass(ThemeClassDefinition themeClass) {
        mThemeClassDefinition = themeClass;
        applyClass(themeClass);
    }

    /** Applies the theme's class of that name, or null when the theme has none. */
    public void setThemeClassFromName(String name) {
        setThemeClass(ThemeClassDefinition.get(name));
    }

    public abstract void applyClass(ThemeClassDefinition themeClass);

    public abstract Expression.Value callMethod(String name, List<Expression.Value> args);

    public abstract String getControlName();

    public abstract Expression.Value getPropertyValue(String propertyName);

    public abstract void setPropertyValue(String propertyName, Expression.Value value);
}
