package com.google.android.exoplayer3.g.a;

import com.google.android.exoplayer3.h.j;

/**
 * Stand-in for the repackaged player library (which can't be had): the track selection factory.
 * The stand-in selects nothing, so the bandwidth meter is not needed.
 */
public class a_2 {

    public a_2(j bandwidthMeter) {
    }
}
