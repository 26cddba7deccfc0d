/*
 * Immutable pair of a boolean result and a message string, both set once in the constructor.
 */
package com.dorletra.childsplayel.data.api.model;

public class AuthenticationResult {
	public final boolean result;
	public final String message;
	
    public AuthenticationResult(boolean result, String message) {
        this.result = result;
        this.message = message;
    }
}
