/*
 * Immutable result holding a success flag and a message, read by the push-token save listener.
 */
package com.dorletra.childsplayel.data.api.model;

public class APIResponse {
    public final boolean success;
    public final String message;
    
    public APIResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
