package com.google.android.exoplayer3.h;

/**
 * Stand-in for the repackaged player library (which can't be had): the bandwidth meter. The
 * stand-in measures nothing; the type is only handed around.
 */
public class j {
}
