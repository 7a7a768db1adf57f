// Stand-in for the host app runtime (com.artech), which no registry serves: only what the controls call.
package com.artech.base.serialization;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A JSON array of the host's serializer: its objects, in order; members that aren't objects are skipped. */
public class INodeCollection implements Iterable<INodeObject> {
    private final List<INodeObject> mItems = new ArrayList<>();

    public INodeCollection(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null)
                mItems.add(new INodeObject(item));
        }
    }

    @Override
    public Iterator<INodeObject> iterator() {
        return mItems.iterator();
    }
}
