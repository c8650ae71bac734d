/*
 * Stand-in for the Facebook SDK's GraphResponse: the JSON object that the Graph server answered.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's JSON object, or null when the answer was not JSON or did not arrive. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
