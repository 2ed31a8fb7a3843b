package com.moe.pushlibrary.models;

/** Stand-in for the push library's GeoLocation model; the project only passes it on. */
public class GeoLocation {
}
