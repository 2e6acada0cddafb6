package com.google.android.exoplayer3.g;

/**
 * Stand-in for the repackaged player library (which can't be had): the track selector. The
 * stand-in plays a single track, so the selection factory is not needed.
 */
public class d {

    public d(com.google.android.exoplayer3.g.a.a_2 selectionFactory) {
    }
}
