/*
 * Stand-in for Firebase's instance id (firebase-iid), which can't be had here: the push service is
 * not rebuilt. It hands out one token that it makes on first use and keeps for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Never null here, unlike Firebase, whose getToken can return null until a token exists.
        return token;
    }
}
