/*
 * Makes the phone findable from the watch: it vibrates a fixed pattern, raises the music stream to
 * full volume and plays a bell sound once. A single static MediaPlayer is reused across calls, and
 * the previous music volume is restored when playback completes or reports an error.
 */
package com.jalveza.android.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.jalveza.android.R;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchActionRequestManager {

    private static final Logger log = LoggerFactory.getLogger(WatchActionRequestManager.class);

    private static MediaPlayer mMediaPlayer;

    public static void findPhone(Context context) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Starts at once, then four 100 ms pulses, each followed by 1000 ms of quiet, about 4.4 s
        // in all.
        long[] pattern = {
                0,
                100, 1000,
                100, 1000,
                100, 1000,
                100, 1000
        };

        // Only perform this pattern one time (-1 means "do not repeat")
        vibrator.vibrate(pattern, -1);

        // Start playing sound from raw file
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Saved before raising the volume so the listeners can put it back afterwards.
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        // Created only on the first call; later calls reuse the same player.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(context, R.raw.tibetan_bell);
            mMediaPlayer.setVolume(1.0f, 1.0f);
            mMediaPlayer.setLooping(false);
        }

        // Stop and reset return the player to its idle state, which setDataSource requires,
        // whether or not a previous sound is still playing.
        mMediaPlayer.stop();
        mMediaPlayer.reset();

        try {

            // The bell is set by its resource URI, so no file descriptor is opened here.
            mMediaPlayer.setDataSource(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + context.getPackageName() + "/" + R.raw.tibetan_bell));

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override public void onCompletion(MediaPlayer mp) {

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    return false;
                }
            });
            // Prepared synchronously on the calling thread before start.
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (IOException e) {
            log.error("Cannot initialize media player for find my phone");
        }
    }
}
