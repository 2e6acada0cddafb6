package com.google.android.exoplayer3.g;

/**
 * Stand-in for the repackaged player library (which can't be had): the track selector. The
 * stand-in plays a single track, so it only keeps its selection factory.
 */
public class d {

    final com.google.android.exoplayer3.g.a.a_2 selectionFactory;

    public d(com.google.android.exoplayer3.g.a.a_2 selectionFactory) {
        this.selectionFactory = selectionFactory;
    }
}
