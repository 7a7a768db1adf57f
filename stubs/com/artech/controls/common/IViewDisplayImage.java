// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.controls.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** A view that the host's image loading shows an image through. */
public interface IViewDisplayImage {
    String getImageTag();

    void setImageTag(String tag);

    void setImageBitmap(Bitmap bitmap);

    void setImageDrawable(Drawable drawable);

    void setImageResource(int resId);
}
