package com.talvora.smartdevicesplus.common;

import android.content.Context;
import android.content.Intent;

import com.artech.base.metadata.layout.LayoutItemDefinition;
import com.artech.base.services.Services;
import com.artech.ui.Coordinator;

/**
 * A control that holds a value: the host sets and reads it as text, and may tag it. The
 * subclass applies its theme class once its views exist.
 */
public abstract class SimpleEditControlBase extends SimpleControlBase {

    protected String mGxValue;
    private String mGxTag;

    public SimpleEditControlBase(Context context, Coordinator coordinator, LayoutItemDefinition definition) {
        super(context, coordinator, definition);
    }

    public String getGxTag() {
        return mGxTag;
    }

    public void setGxTag(String tag) {
        mGxTag = tag;
    }

    protected void logDebug(String message) {
        Services.Log.debug(getControlName() + ": " + message, null);
    }

    public abstract String getGxValue();

    public abstract void setGxValue(String value);

    public abstract void setValueFromIntent(Intent data);
}
