/*
 * Plays raw audio bytes through an Android AudioTrack in streaming mode: the constructor opens and
 * starts the track, writeAudio pushes data into it, and Stop releases it once.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.veltatra.client.ads.internals.utils.Logger;

public class AudioPlayer {
    private AudioTrack audioTrack = null;

    public AudioPlayer(int channel, int sampleRate) {
        // Output is always stereo 16-bit PCM with a 4096-byte buffer, and play() is called at once
        // so that data is heard as soon as it is written.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public void writeAudio(byte[] data) {
        // Any failure is only logged and the data dropped. This includes a write after Stop has
        // set the track to null.
        try {
            audioTrack.write(data, 0, data.length);
        } catch (Throwable ex) {
            Logger.debug(ex.getMessage());
        }
    }

    public void Stop() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

}
