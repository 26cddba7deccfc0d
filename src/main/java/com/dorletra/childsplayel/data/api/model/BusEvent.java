/*
 * Immutable value carrying a BUS_EVENTS code, a message and an arbitrary payload object; the
 * constructor takes the message before the object.
 */
package com.dorletra.childsplayel.data.api.model;

import com.dorletra.childsplayel.Constants;

public final class BusEvent {

	public final Constants.BUS_EVENTS code;
	public final Object object;
	public final String message;
	
    public BusEvent(Constants.BUS_EVENTS code, String message, Object object) {
        this.code = code;
        this.message = message;
        this.object = object;
    }
}
