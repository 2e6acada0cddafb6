package com.veltatra.client.ads.internals.config;

/**
 * Holds the reference size that design pixel values refer to.
 */
public class DesignConstants {
    /** short side, in px, of the 720p design the layout values are taken from */
    public static final int DESIGN_SHORT_SIDE = 720;
}
