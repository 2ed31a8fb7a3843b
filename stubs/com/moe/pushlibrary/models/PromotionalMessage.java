package com.moe.pushlibrary.models;

import org.json.JSONObject;

/** Stand-in for the push library's PromotionalMessage: an inbox message row and its details. */
public class PromotionalMessage {
    public long _id;
    public JSONObject msg_details;
}
