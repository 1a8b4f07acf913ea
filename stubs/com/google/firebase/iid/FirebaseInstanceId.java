/*
 * Stand-in for the push SDK's instance id, which can't be had here: without the push service there
 * is no token, so getToken() answers null as the SDK does before it has one.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    /** The default instance. */
    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The push token, null while none is known. */
    public String getToken() {
        return null;
    }
}
