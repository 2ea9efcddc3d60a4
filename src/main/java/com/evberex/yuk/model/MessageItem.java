package com.evberex.yuk.model;

/**
 * body is HTML. image is a URL, or empty when the message has none.
 */
public class MessageItem {
    private String title;
    private String body;
    private String time;
    private String image;

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
