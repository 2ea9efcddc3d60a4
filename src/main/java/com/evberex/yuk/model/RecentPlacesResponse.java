/*
 * Holds two lists, favorite addresses and history, plus a result code and message; each list is
 * independent and may be null while the other is set.
 */
package com.evberex.yuk.model;

import java.util.List;

public class RecentPlacesResponse {
    private List<FavoritePlace> favorite_addresses;
    private List<RecentPlace> history;
    private int result_code;
    private String result_msg;

    public List<FavoritePlace> getFavorite_addresses() {
        return favorite_addresses;
    }

    /**
     * Returns null if setHistory was never called, and the stored list otherwise.
     */
    public List<RecentPlace> getHistory() {
        return history;
    }

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * Both list setters keep the caller's list reference rather than copying it.
     */
    public void setFavorite_addresses(List<FavoritePlace> favorite_addresses) {
        this.favorite_addresses = favorite_addresses;
    }

    public void setHistory(List<RecentPlace> history) {
        this.history = history;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

}
