package com.evberex.yuk.model;

import java.io.Serializable;

/**
 * A message sent during a trip; link is the page it opens.
 */
public class TripMessage implements Serializable {
    private String title;
    private String body;
    private String link;

    public String getBody() {
        return body;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
