/*
 * Holds shared request codes and string keys; TripService uses DRIVER_ID, ORDER_ID and URL as
 * intent extras, and SET_TRAVEL_ACTION with TRAVEL_DATA for its local broadcasts.
 */
package com.evberex.yuk.utils;

public class Constants {
    /**
     * Request codes come in add and edit pairs: 10/11 for the destination, 12/13 for the second
     * destination and 20/21 for favorites; keep them distinct wherever they are matched against
     * each other.
     */
    public static final int TRIP_ADD_DESTINATION    = 10;
    public static final int TRIP_EDIT_DESTINATION   = 11;

    public static final int TRIP_ADD_SECOND_DESTINATION     = 12;
    public static final int TRIP_EDIT_SECOND_DESTINATION    = 13;

    public static final int ADD_FAV_DESTINATION     = 20;
    public static final int EDIT_FAV_DESTINATION    = 21;

    //keys
    public static final String BASE_URL = "BASE_URL";
    /**
     * Each key's value equals its name, and two keys sharing a value would overwrite each other in
     * the same Bundle or preferences file.
     */
    public static final String COST = "COST";
    public static final String IS_IN_TRIP = "IS_IN_TRIP";
    public static final String MOBILE = "MOBILE";
    public static final String OFFER = "OFFER";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String PAY_METHOD = "PAY_METHOD";
    public static final String POLICY_LINK = "POLICY_LINK";
    public static final String RESERVATION = "RESERVATION";
    public static final String SEARCH_RESULT = "SEARCH_RESULT";
    public static final String SEARCH_STATE = "SEARCH_STATE";
    public static final String SERVICE = "SERVICE";
    public static final String SMS_NUMBER = "SMS_NUMBER";
    public static final String SUPPORT_NUMBER = "SUPPORT_NUMBER";
    public static final String TRIP_HISTORY = "TRIP_HISTORY";
    public static final String URL = "URL";
    public static final String WEB_VIEW_BASE_URL = "WEB_VIEW_BASE_URL";
    public static final String CAMERA_POSITION = "CAMERA_POSITION";
    public static final String FAV_ID = "FAV_ID";
    public static final String FAV_NAME = "FAV_NAME";
    public static final String TRIP_EDIT_MODE = "TRIP_EDIT_MODE";

    // broadcast action and extras for trip updates
    public static final String SET_TRAVEL_ACTION = "com.evberex.evberex.SET_TRAVEL";
    /**
     * TripService stores the driver id under this key, both when reading its start intent and in
     * the activity intents it builds.
     */
    public static final String DRIVER_ID = "DRIVER_ID";
    /**
     * Extra that holds the SetTravelResponse in each SET_TRAVEL_ACTION broadcast sent by
     * TripService.
     */
    public static final String TRAVEL_DATA = "TRAVEL_DATA";

    public static final String LAST_SMS_TIME = "LAST_SMS_TIME";
}
