// Stand-in for Fenster's FensterVideoView (not served here): a plain View that decodes no video. It
// keeps the video and position it is given; start() opens the video (a video that cannot be opened
// is reported to the error listener and does not play) and reports completion through the
// completion listener on the main thread unless pause() comes first. The MediaPlayer handed to the
// listeners holds no media, so its start, pause and seekTo do nothing.
package com.malmstein.fenster.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class FensterVideoView extends View {

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(player());
            }
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private boolean mPlaying;
    private MediaPlayer mPlayer;
    private Uri mVideoUri;
    private int mPositionMillis;

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setVideo(Uri uri, int seekInSeconds) {
        removeCallbacks(mCompletion);
        mVideoUri = uri;
        mPositionMillis = seekInSeconds * 1000;
    }

    public void start() {
        removeCallbacks(mCompletion);
        try (InputStream video = getContext().getContentResolver().openInputStream(mVideoUri)) {
            mPlaying = true;
            post(mCompletion);
        } catch (IOException | RuntimeException e) {
            mPlaying = false;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(player(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void pause() {
        removeCallbacks(mCompletion);
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    private MediaPlayer player() {
        if (mPlayer == null) {
            mPlayer = new SilentPlayer();
        }
        return mPlayer;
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
