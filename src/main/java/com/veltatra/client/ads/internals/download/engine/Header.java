package com.veltatra.client.ads.internals.download.engine;

/**
 * One request header sent with a download.
 */
public class Header {
    /**
     * Sent as given; neither name nor value is checked here.
     */
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
