package com.evberex.yuk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.evberex.yuk.R;
import com.google.firebase.iid.FirebaseInstanceId;

public class Utils {
    /**
     * Base URL comes from the default preferences, not profile_data. If it was never stored, the
     * null concatenates into "null/evberex_club".
     */
    public static String getClubUrl(Context context) {
        return new SharedPreferencesHelper(context).getString("WEB_VIEW_BASE_URL", null) + "/evberex_club";
    }

    public static String getHelpUrl(Context context) {
        return new SharedPreferencesHelper(context).getString("WEB_VIEW_BASE_URL", null) + "/help";
    }

    /**
     * The start side: right-to-left maps to Gravity.RIGHT and every other direction to Gravity.LEFT.
     */
    public static int getStartGravity(Context context) {
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return Gravity.RIGHT;
        } else {
            return Gravity.LEFT;
        }
    }

    public static String getNasrNewsUrl(Context context) {
        return new SharedPreferencesHelper(context).getString("WEB_VIEW_BASE_URL", null) + "/nasrnews";
    }

    public static String getPrivacyUrl(Context context) {
        return new SharedPreferencesHelper(context).getString("WEB_VIEW_BASE_URL", null) + "/policy";
    }

    public static String getRegisterUrl(Context context) {
        return new SharedPreferencesHelper(context).getString("WEB_VIEW_BASE_URL", null) + "/RegisterDriver";
    }

    /**
     * Ids 1 to 6 each have their own picture. Any other id, including 0 or negative, falls back to
     * car_type_1.
     */
    public static int getServicePicture(int id) {
        switch (id) {
            case 1:
                return R.mipmap.car_type_1;
            case 2:
                return R.mipmap.car_type_2;
            case 3:
                return R.mipmap.car_type_3;
            case 4:
                return R.mipmap.car_type_4;
            case 5:
                return R.mipmap.car_type_5;
            case 6:
                return R.mipmap.car_type_6;
            default:
                return R.mipmap.car_type_1;
        }
    }

    /**
     * The push token that goes with sign-in, registration and password reset, as with auto-login.
     * It is null if Firebase throws or has no token yet.
     */
    public static String getPushToken() {
        try {
            return FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
