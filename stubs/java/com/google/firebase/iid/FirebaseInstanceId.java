package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (the push service's device token): no token has been issued,
 * so getToken() answers null, as the real one does before a token exists.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
