package com.google.android.exoplayer3.g.a;

import com.google.android.exoplayer3.h.j;

/**
 * Stand-in for the repackaged player library (which can't be had): the track selection factory.
 * It only keeps its bandwidth meter.
 */
public class a_2 {

    final j bandwidthMeter;

    public a_2(j bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }
}
