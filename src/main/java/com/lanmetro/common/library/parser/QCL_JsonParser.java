package com.lanmetro.common.library.parser;

import com.lanmetro.debugtools.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A NAS JSON answer (an object at the top). Text that is not a JSON object reads as empty.
 */
public class QCL_JsonParser {
    private JSONObject mJson;

    public QCL_JsonParser(String jsonString) {
        try {
            mJson = new JSONObject(jsonString);
        } catch (Exception e) {
            DebugLog.log(e);
            mJson = new JSONObject();
        }
    }

    /** True when the answer has a non-null value under tag. */
    public boolean hasTagValue(String tag) {
        return mJson.has(tag) && !mJson.isNull(tag);
    }

    /** The array under tag; null when there is none. */
    public JSONArray getJsonArray(String tag) {
        return mJson.optJSONArray(tag);
    }
}
