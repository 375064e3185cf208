// Stand-in for Fenster's FensterVideoView (not served here): a plain View that decodes no video. It
// keeps the video and position it is given, and each start() reports completion through the
// completion listener on the main thread unless pause() comes first. The MediaPlayer handed to the
// listener holds no media, so its start, pause and seekTo do nothing.
package com.malmstein.fenster.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class FensterVideoView extends View {

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mOnCompletionListener != null) {
                if (mPlayer == null) {
                    mPlayer = new SilentPlayer();
                }
                mOnCompletionListener.onCompletion(mPlayer);
            }
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer mPlayer;
    private Uri mVideoUri;
    private int mPositionMillis;

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    // Nothing is decoded, so no error is ever reported.
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    }

    public void setVideo(Uri uri, int seekInSeconds) {
        removeCallbacks(mCompletion);
        mVideoUri = uri;
        mPositionMillis = seekInSeconds * 1000;
    }

    public void start() {
        removeCallbacks(mCompletion);
        post(mCompletion);
    }

    public void pause() {
        removeCallbacks(mCompletion);
    }

    public void seekTo(int millis) {
        mPositionMillis = millis;
    }

    private static class SilentPlayer extends MediaPlayer {

        @Override
        public void start() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void seekTo(int millis) {
        }
    }
}
