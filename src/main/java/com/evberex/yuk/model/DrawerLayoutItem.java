/*
 * Describes one drawer entry by view id, icon resource, title and message count; the fields are
 * public, so code can read or change them without the getters and setters.
 */
package com.evberex.yuk.model;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;

public class DrawerLayoutItem {
    @IdRes
    public int id;
    public String title;
    public int message_count;
    @StringRes
    public int icon;

    /**
     * Leaves id, icon and message_count at 0 and title at null.
     */
    public DrawerLayoutItem() {

    }

    public DrawerLayoutItem(@IdRes int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        // Sets the count to 0 through the setter rather than by direct assignment, so an
        // overriding setMessage_count in a subclass would run here.
        this.setMessage_count(0);
    }

    /**
     * Unlike the three-argument constructor, this one assigns the count field directly and does
     * not call setMessage_count.
     */
    public DrawerLayoutItem(@IdRes int id, int icon, String title, int message_count) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.message_count = message_count;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getMessage_count() {
        return message_count;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
