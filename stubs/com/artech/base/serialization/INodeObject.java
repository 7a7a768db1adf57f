// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.serialization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object of the host's serializer, handed on to org.json. */
public class INodeObject {
    private final JSONObject mJson;

    public INodeObject(JSONObject json) {
        mJson = json;
    }

    public void put(String name, int value) {
        try {
            mJson.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int optInt(String name) {
        return mJson.optInt(name);
    }

    public String optString(String name) {
        return mJson.optString(name);
    }

    /** Null when the object has no such member. */
    public String getString(String name) {
        return mJson.has(name) ? mJson.optString(name) : null;
    }

    /** Null when the member is absent or not an array. */
    public INodeCollection getCollection(String name) {
        JSONArray array = mJson.optJSONArray(name);
        return array != null ? new INodeCollection(array) : null;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
