package com.moe.pushlibrary.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Stand-in for the push library's InAppMessage: an in-app campaign from the library's server.
 * Its type is "general" (shown by the library on its screen, or any screen), "smart" (shown when its
 * trigger event is tracked) or "self" (handed to the app's CustomInAppCallback).
 */
public class InAppMessage implements Serializable {
    public String cid;
    public boolean isSmart;
    public String type;
    public String screen;
    public String trigger;
    public String content;
    private final boolean nudge;
    private final String json;

    public InAppMessage(JSONObject campaign) {
        cid = campaign.optString("cid");
        type = campaign.optString("type", "general");
        isSmart = "smart".equals(type);
        screen = campaign.optString("screen", null);
        trigger = campaign.optString("trigger", null);
        content = campaign.optString("content");
        nudge = campaign.optBoolean("nudge");
        json = campaign.toString();
    }

    public boolean isNudge() {
        return nudge;
    }

    public boolean isSelfHandled() {
        return "self".equals(type);
    }

    public String dump() {
        return json;
    }
}
