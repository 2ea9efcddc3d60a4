/*
 * Stores profile fields and several int flags in the private "profile_data" preferences file,
 * reading and writing each through one SharedPreferencesHelper. Each getter pairs a fixed key
 * constant with a default, which it returns whenever nothing is stored. So before any save, or
 * after deleteProfileData, every getter returns its default. Every save commits at once, so a
 * following get of the same field reads the new value.
 */
package com.evberex.yuk.utils;

import android.content.Context;

public class ProfileManager {
    /**
     * Key names inside profile_data. Renaming one strands values saved under the old name, and the
     * matching getter then falls back to its default.
     */
    private final String ID = "id";
    private final String FIRST_NAME = "first_name";
    private final String LAST_NAME = "last_name";
    private final String MOBILE = "mobile";
    private final String AVATAR = "avatar";
    private final String CREDIT = "credit";
    private final String EMAIL = "email";
    private final String DEFAULT_PAY = "default_pay";
    private final String FIRST_RUN = "first_run";
    private final String PRIMITIVE_FIRST_RUN = "primitive_first_run";
    private final String AUTO_REQ = "auto_req";
    private final String KHATTI = "khatti";
    private final String MESSAGE_COUNT = "MESSAGE_COUNT";

    private SharedPreferencesHelper preferencesHelper;

    public ProfileManager(Context context) {
        // This is a named file apart from the app's default preferences, so clearing it leaves
        // those default preferences untouched.
        preferencesHelper = new SharedPreferencesHelper(context, "profile_data");
    }

    public void deleteProfileData() {
        // Removes every key in profile_data. Afterwards getDefaultPay gives 2, getId gives 0 and
        // getFirstName gives null.
        preferencesHelper.clear();
    }

    public int getAutoReq() {
        // The default is 1 when never saved. getFirstRun, getKhatti and getPrimitiveFirstRun also
        // default to 1, getDefaultPay to 2, and getCredit, getId and getMessageCount to 0.
        return preferencesHelper.getInt(AUTO_REQ, 1);
    }

    public String getAvatar() {
        // String getters return null when the key is absent.
        return preferencesHelper.getString(AVATAR, null);
    }

    public int getCredit() {
        return preferencesHelper.getInt(CREDIT, 0);
    }

    public int getDefaultPay() {
        return preferencesHelper.getInt(DEFAULT_PAY, 2);
    }

    public String getEmail() {
        return preferencesHelper.getString(EMAIL, null);
    }

    public String getFirstName() {
        return preferencesHelper.getString(FIRST_NAME, null);
    }

    public int getFirstRun() {
        return preferencesHelper.getInt(FIRST_RUN, 1);
    }

    public int getId() {
        return preferencesHelper.getInt(ID, 0);
    }

    public int getKhatti() {
        return preferencesHelper.getInt(KHATTI, 1);
    }

    public String getLastName() {
        return preferencesHelper.getString(LAST_NAME, null);
    }

    public int getMessageCount() {
        return preferencesHelper.getInt(MESSAGE_COUNT, 0);
    }

    public String getMobile() {
        return preferencesHelper.getString(MOBILE, null);
    }

    public int getPrimitiveFirstRun() {
        return preferencesHelper.getInt(PRIMITIVE_FIRST_RUN, 1);
    }

    public void saveAutoReq(int autoReq) {
        // The helper commits synchronously and returns whether the write succeeded; that result is
        // dropped here, as in every save method.
        preferencesHelper.putInt(AUTO_REQ, autoReq);
    }

    public void saveAvatar(String avatar) {
        // SharedPreferences treats putString with null as removing the key, so saving a null
        // avatar makes getAvatar return null again.
        preferencesHelper.putString(AVATAR, avatar);
    }

    public void saveCredit(int credit) {
        preferencesHelper.putInt(CREDIT, credit);
    }

    public void saveDefaultPay(int defaultPay) {
        preferencesHelper.putInt(DEFAULT_PAY, defaultPay);
    }

    public void saveEmail(String email) {
        preferencesHelper.putString(EMAIL, email);
    }

    public void saveFirstName(String firstName) {
        preferencesHelper.putString(FIRST_NAME, firstName);
    }

    public void saveFirstRun(int firstRun) {
        preferencesHelper.putInt(FIRST_RUN, firstRun);
    }

    public void saveId(int id) {
        preferencesHelper.putInt(ID, id);
    }

    public void saveKhatti(int khatti) {
        preferencesHelper.putInt(KHATTI, khatti);
    }

    public void saveLastName(String lastName) {
        preferencesHelper.putString(LAST_NAME, lastName);
    }

    public void saveMessageCount(int messageCount) {
        preferencesHelper.putInt(MESSAGE_COUNT, messageCount);
    }

    public void saveMobile(String mobile) {
        preferencesHelper.putString(MOBILE, mobile);
    }

    public void savePrimitiveFirstRun(int primitiveFirstRun) {
        preferencesHelper.putInt(PRIMITIVE_FIRST_RUN, primitiveFirstRun);
    }

}
