package com.veltatra.client.ads.internals.adviews.banner;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * 模仿安卓系统提供的ViewRecycler类,将滑出显示区域的元素加入缓存
 *
 */

class ViewRecycler {

    /**
     * The scrap views of the first view type, used when there is only one type.
     */
    private SparseArray<View> currentScrapViews;

    // Views indexed by their type
    private SparseArray<View>[] scrapViews;

    // Reference to the currently active views and their corresponding view types.
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    // How many types of views the adapter has
    private int viewTypeCount;

    /**
     * Set the type count for this adapter
     *
     * @param typeCount Typecount
     */
    public void setViewTypeCount(int typeCount) {
        // Each view type needs its own scrap array, so at least one type is required.
        if (typeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        //noinspection unchecked
        SparseArray<View>[] scrapViews = new SparseArray[typeCount];
        for (int i = 0; i < typeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }

        viewTypeCount = typeCount;
        // With a single type, scrapActiveViews uses this array directly instead of indexing by
        // type.
        currentScrapViews = scrapViews[0];
        this.scrapViews = scrapViews;
    }


    protected boolean isViewTypeValid(int viewType) {
        return viewType >= 0;
    }

    /**
     * Move all views remaining in activeViews to scrapViews.
     */
    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = currentScrapViews;

        // Each view is removed from its active slot before it is scrapped, so it never sits in
        // both places; a negative type means the view is thrown away.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];

                activeViews[i] = null;
                activeViewTypes[i] = -1;

                if (!isViewTypeValid(whichScrap)) {
                    // The view blew up, dropping it
                    continue;
                }

                if (multipleScraps) {
                    scrapViews = this.scrapViews[whichScrap];
                }

                // Scrap entries are keyed by their former active position; a later view at the
                // same key replaces the earlier one.
                scrapViews.put(i, victim);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        // activeViews starts with length 0, so unless it is resized the trim empties every scrap
        // array.
        trimScrapHeap();
    }

    private void trimScrapHeap() {
        final View[] activeViews = this.activeViews;
        final int activeViewCount = activeViews.length;
        final int typeCount = viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;

        for (int i = 0; i < typeCount; ++i) {
            final SparseArray<View> scrap = scrapViews[i];
            int scrapCount = scrap.size();
            // Keeps no more scrap views per type than there are active slots; for example, 5
            // scrapped against 3 slots removes the two highest keys.
            int excess = scrapCount - activeViewCount;

            // Remove the excess entries from the end
            for (int j = 0; j < excess; ++j) {
                scrap.remove(scrap.keyAt(scrapCount - 1 - j));
            }
        }
    }
}
