// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.metadata.theme;

public class LayoutBoxMeasures {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
