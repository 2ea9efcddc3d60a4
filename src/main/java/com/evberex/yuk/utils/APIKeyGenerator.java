/*
 * Builds a random key string: a random number is Base64-encoded, prefixed with one of four fixed
 * names, encoded again, given a fixed suffix, then encoded twice more.
 */
package com.evberex.yuk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

public class APIKeyGenerator {
    // Instance variable holds singleton instance
    private static APIKeyGenerator INSTANCE;
    private Random random;
    private final String[] NAMES = {"NAME_PLACEHOLDER_1", "NAME_PLACEHOLDER_2", "NAME_PLACEHOLDER_3", "NAME_PLACEHOLDER_4"};

    // Constructor is "private" to prevent direct instantiation.
    private APIKeyGenerator() {
        random = new SecureRandom();
    }

    /**
     * Lazily creates the shared instance on the first call and returns that instance afterwards.
     */
    public static APIKeyGenerator getInstance() {
        if (INSTANCE == null)
            INSTANCE = new APIKeyGenerator();

        return INSTANCE;
    }

    private String toBase64(String s) {
        try {
            return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding is unsupported.
        return null;
    }

    public String generate() {
        // nextInt(41011) yields 0 to 41010, so the number lies between 1990999 and 2032009
        // inclusive.
        String numberString = String.valueOf(random.nextInt(41011) + 1990999);

        String key = toBase64(numberString);
        String name = NAMES[random.nextInt(NAMES.length)];
        key = name + key;
        key = toBase64(key);
        key += "SALT_PLACEHOLDER";
        key = toBase64(key);
        key = toBase64(key);

        return key;
    }
}
