package com.amap.location.api.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the virtual-location discernment. Codes: 0 clean, 1/2/3 a strategy fired (its group),
 * 7 exception, 8 still pending at timeout, 9 pending, -1 config disabled, -2 no location.
 */
public class VALocationResult {
    /**
     * All fields start at zero or null, so an unset result reads as code 0.
     */
    public int code;
    public int discernType;
    public int confidence;
    public String msg;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("discernType", discernType);
            json.put("confidence", confidence);
            // With org.json a null msg removes the key rather than storing null, so the JSON may
            // lack "msg".
            json.put("msg", msg);
        } catch (JSONException e) {
            // keys and values are plain, nothing to do
        }
        return json;
    }
}
