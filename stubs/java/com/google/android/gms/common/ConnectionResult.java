package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result: only the SUCCESS code the app compares
 * against. The stand-in never fails, so no other result is ever made.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
