package com.evberex.yuk.model;

/**
 * The map marker of a Service. Nothing reads its content.
 */
public class MarkerInfo {
}
