/*
 * Forwards touches on the game surface to the PA player as normalized touch points. Down and up
 * events send only the pointer that changed, while a move sends every active pointer. Each point
 * keeps its pointer id as its index.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.view.MotionEvent;
import android.view.View;

import cn.tellanor.pa.PA;

import com.veltatra.client.ads.internals.utils.Logger;

class GameTouchListener implements View.OnTouchListener {
    final GameVideoPlayer player;

    GameTouchListener(GameVideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer-index bits, so a second finger's down arrives as
        // ACTION_POINTER_DOWN whatever its index.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        PA.TouchPoint tp;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                tp = new PA.TouchPoint();
                tp.index = event.getPointerId(event.getActionIndex());
                // 8: down, 9: up
                tp.type = 8;
                if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
                    tp.type = 9;
                }
                // The changed pointer's x and y, relative to the view as for moves. With a
                // 1920-pixel height, y 480 gives 1 − 0.25 = 0.75.
                tp.x = (event.getX(event.getActionIndex()) / player.screenWidth);
                tp.y = 1f - (event.getY(event.getActionIndex()) / player.screenHeight);
                player.paPlayer.SendTouchPoint(tp);

                Logger.info("touchPoint: " + tp.toString());
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    tp = new PA.TouchPoint();
                    tp.index = event.getPointerId(i);
                    // 10: move
                    tp.type = 10;
                    // x is scaled to a fraction of the screen width, so 540 on a 1080-pixel width
                    // gives 0.5. y is flipped so the bottom edge is 0.
                    tp.x = (event.getX(i) / player.screenWidth);
                    tp.y = 1f - (event.getY(i) / player.screenHeight);
                    player.paPlayer.SendTouchPoint(tp);
                    Logger.info("touchPointMove: " + tp.toString());
                }
                break;
        }
        // Consuming every event keeps the rest of each gesture coming to this listener.
        return true;
    }


}
