package com.utils;

import org.json.JSONObject;

/**
 * One named value sent to the server. Its text is a one-member JSON object such as
 * {"UserName":"abc"}, so a List of OB prints as the JSON array GetDataFromSVC sends as Para:
 * [{"UserName":"abc"}, {"Password":"x"}].
 */
public class OB {
    private final String name;
    private final String value;

    private OB(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * A null value is sent as the text "null".
     */
    public static OB SetData(String name, String value) {
        return new OB(name, value);
    }

    @Override
    public String toString() {
        return "{" + JSONObject.quote(name) + ":" + JSONObject.quote(String.valueOf(value)) + "}";
    }
}
