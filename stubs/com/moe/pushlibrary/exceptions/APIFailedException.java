package com.moe.pushlibrary.exceptions;

/** Stand-in for the push library's APIFailedException: a call to the library's server failed. */
public class APIFailedException extends Exception {
    public APIFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
