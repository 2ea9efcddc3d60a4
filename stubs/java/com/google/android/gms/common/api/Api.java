package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API token (such as LocationServices.API), passed to
 * GoogleApiClient.Builder.addApi. It carries nothing: every API is there in the stand-in.
 */
public final class Api {
}
