/*
 * One key and value row of the service-info list shown in the info panel.
 */
package com.evberex.yuk.model;

public class ServiceInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
