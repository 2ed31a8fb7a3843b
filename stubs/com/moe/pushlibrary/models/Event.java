package com.moe.pushlibrary.models;

import org.json.JSONObject;

/** Stand-in for the push library's Event model: one stored datapoint (name, attributes, time). */
public class Event {
    /** Row id in the local store, -1 until stored. */
    public long _id = -1;
    public final String details;

    public Event(JSONObject datapoint) {
        this.details = datapoint.toString();
    }

    public Event(long id, String details) {
        this._id = id;
        this.details = details;
    }
}
