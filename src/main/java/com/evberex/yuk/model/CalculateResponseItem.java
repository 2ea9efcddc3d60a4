package com.evberex.yuk.model;

/**
 * One cost line of a calculate response, for the service of the given type. real_cost is the price
 * before the offer and matters only when offer is not 0.
 */
public class CalculateResponseItem {
    private int type;
    private String key;
    private String value;
    private int cost;
    private int real_cost;
    private int offer;
    private String pic;
    private String message;

    public int getCost() {
        return cost;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public int getOffer() {
        return offer;
    }

    public String getPic() {
        return pic;
    }

    public int getReal_cost() {
        return real_cost;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
