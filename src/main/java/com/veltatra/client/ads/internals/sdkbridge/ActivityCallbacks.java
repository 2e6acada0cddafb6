package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The activity calls passed between host and SDK; over a Map they take ids 1 to 9 in this order.
 */
public interface ActivityCallbacks {

    /**
     * callbacks is the host's side of the same calls, or null when the host gives none.
     */
    void onCreate(Bundle savedInstanceState, ActivityCallbacks callbacks);

    void onDestroy();

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onBackPressed();
}
