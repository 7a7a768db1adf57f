// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.artech.base.serialization.INodeCollection;
import com.artech.base.serialization.INodeObject;
import com.artech.controls.common.IViewDisplayImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The host's services that the controls use. */
public final class Services {

    public static final class Strings {
        public static boolean hasValue(String text) {
            return com.artech.base.utils.Strings.hasValue(text);
        }
    }

    public static final class Serializer {
        public static INodeObject createNode() {
            return new INodeObject(new JSONObject());
        }

        /** Null when the text is not a JSON object. */
        public static INodeObject createNode(String json) {
            try {
                return new INodeObject(new JSONObject(json));
            } catch (JSONException e) {
                return null;
            }
        }

        /** Null when the text is not a JSON array. */
        public static INodeCollection createCollection(String json) {
            try {
                return new INodeCollection(new JSONArray(json));
            } catch (JSONException e) {
                return null;
            }
        }
    }

    public static final class Log {
        public static void debug(String message, Throwable error) {
            android.util.Log.d("Services", message, error);
        }
    }

    public static final class Images {
        /**
         * Loads the image that the value names (a file's path or file URI) and shows it through
         * the view, keeping the value as its tag. A value that names no image shows nothing; the two
         * flags, the host's loading options, change nothing here.
         */
        public static void showDataImage(Context context, IViewDisplayImage view, String value, boolean flag, boolean otherFlag) {
            String path = value.startsWith("file:") ? Uri.parse(value).getPath() : value;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                view.setImageTag(value);
                view.setImageBitmap(bitmap);
            }
        }
    }
}
