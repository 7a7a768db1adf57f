// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.ui;

import android.util.Log;
import android.view.View;

/** Runs the events that controls raise. This one logs each; a caller may extend it to act on them. */
public class Coordinator {
    public void runControlEvent(View control, String eventName) {
        Log.i("Coordinator", eventName + " raised by " + control);
    }
}
