// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.metadata.enums;

public enum ImageScaleType {
    FILL, FIT, FILL_KEEPING_ASPECT
}
