package com.zendavel.common.parser;

import com.lanmetro.common.library.parser.QCL_JsonParser;

import org.json.JSONObject;

/**
 * The same JSON reader under the name the older packages import, with text values by tag.
 */
public class JsonParser extends QCL_JsonParser {
    private JSONObject json;

    public JsonParser(String jsonString) {
        super(jsonString);
        try {
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            json = new JSONObject();
        }
    }

    /**
     * The value under tag as text, "" when there is none.
     */
    public String getTagValue(String tag) {
        return json.optString(tag, "");
    }
}
