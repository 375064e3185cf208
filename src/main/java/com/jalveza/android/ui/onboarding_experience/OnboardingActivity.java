/*
 * Full-screen onboarding in two panels. An intro panel shows an animated logo, welcome text and a
 * start button. A video panel then steps through three clips with previous and skip controls.
 * `mVideoState` records the current step, and `videoOut` the step being left. `next()` and
 * `previous()` set the new step and clip, then start the fade-out animation. The fade-out's end
 * starts the fade-in, whose start shows and rewinds the video and whose end plays it. Skipping
 * past the last clip saves a preference, then opens the main screen or just finishes.
 */
package com.jalveza.android.ui.onboarding_experience;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.malmstein.fenster.view.FensterVideoView;
import com.jalveza.android.MainActivity;
import com.jalveza.android.R;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.SharedPreferencesHelper;
import com.jalveza.android.utils.UIUtils;

public class OnboardingActivity extends BaseActivity {

    @Bind(R.id.firstLayout)
    RelativeLayout mFirstLayout;
    @Bind(R.id.videoLayout)
    RelativeLayout mVideoLayout;
    @Bind(R.id.video_view)
    FensterVideoView mVideoView;
    @Bind(R.id.txtWelcome)
    TextView mTxtWelcome;
    @Bind(R.id.btnGetStarted)
    Button mBtnGetStarted;
    @Bind(R.id.imgLogo)
    ImageView mImgLogo;

    private Animation animLogo;
    private Animation animWelcome;
    private Animation animStarted;

    private Animation animVideoIn;
    private Animation animVideoOut;

    /**
     * Current step: −1 is the intro panel and 0–2 are clip steps. The back button, `previous`,
     * `next` and both animation listeners switch on it.
     */
    private int mVideoState;
    private boolean mSimpleExit;
    /**
     * Step being left. Only the fade-out listener reads it, and it treats steps 0–2 the same way.
     */
    private int videoOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);

        // Defaults to false, which means finishing onboarding goes on to `MainActivity`.
        mSimpleExit = getIntent().getBooleanExtra("simple_exit", false);

        // The completion listener loops the clip. The error listener marks every error as handled.
        mVideoView.setOnCompletionListener(onCompletionListener);
        mVideoView.setOnErrorListener(onErrorListener);

        // Starts on the intro panel, so back exits and previous does nothing until "get started"
        // is tapped.
        mVideoState = -1;

        animLogo = AnimationUtils.loadAnimation(this, R.anim.fade_in_logo);
        animWelcome = AnimationUtils.loadAnimation(this, R.anim.fade_translate_welcome);
        animStarted = AnimationUtils.loadAnimation(this, R.anim.fade_in_started);
        animVideoIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_video);
        animVideoOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_video);

        animVideoIn.setAnimationListener(animationListenerIn);
        animVideoOut.setAnimationListener(animationListenerOut);

        // Loads the first step's clip now, so `getStarted` only has to fade it in.
        mVideoView.setVideo(Uri.parse("android.resource://" + getPackageName() + "/2131165663"), 0);

        mImgLogo.startAnimation(animLogo);
        mBtnGetStarted.startAnimation(animStarted);
        mTxtWelcome.startAnimation(animWelcome);
        // Keeps the video invisible until the fade-in's start callback sets alpha to 1.
        mVideoView.setAlpha(0f);
        mVideoView.setBackgroundResource(android.R.color.transparent);


        AnalyticsHelper.logEvent(this, AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN, AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_SET, AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_ONBOARDING);
    }

    @Override protected void onResume() {
        super.onResume();
        // Applied on every resume, because the system bars can come back while the activity is
        // away.
        hideSystemUI(getWindow().getDecorView());
    }

    @Nullable
    @OnClick(R.id.btnGetStarted)
    public void getStarted() {
        // Cross-fades from the intro panel to the video panel.
        UIUtils.crossFadePanels(mVideoLayout, mFirstLayout, getResources().getInteger(android.R.integer.config_shortAnimTime));

        // The state must be 0 before the animation starts, because the in-listener switches on it
        // to show, rewind and later play the clip.
        mVideoState = 0;
        mVideoView.invalidate();
        mVideoView.startAnimation(animVideoIn);
    }

    @Nullable
    @OnClick(R.id.btnPrev)
    public void previous() {
        // Step 0 returns to the intro: it pauses, rewinds, hides the video and sets the state to
        // −1. Steps 1 and 2 move back one step, load that step's clip and run the fade-out, whose
        // end fades the earlier clip in. At −1 it does nothing.
        switch (mVideoState) {
            case -1:

                break;

            case 0:

                UIUtils.crossFadePanels(mFirstLayout, mVideoLayout, getResources().getInteger(android.R.integer.config_shortAnimTime));

                mVideoView.pause();
                mVideoView.seekTo(0);
                mVideoView.setVisibility(View.GONE);

                mVideoState = -1;
                break;

            case 1:
            {
                videoOut = 1;
                mVideoState = 0;
                mVideoView.startAnimation(animVideoOut);
                mVideoView.setVideo(Uri.parse("android.resource://" + getPackageName() + "/2131165663"), 0);
                break;
            }
            case 2:
            {
                videoOut = 2;
                mVideoState = 1;
                mVideoView.setVideo(Uri.parse("android.resource://" + getPackageName() + "/2131165662"), 0);
                mVideoView.startAnimation(animVideoOut);
                break;
            }

            default:

        }

    }

    @Nullable
    @OnClick(R.id.btnSkip)
    public void next() {
        // Steps 0 and 1 advance one step, load the next clip and restart the fade-out, and
        // `clearAnimation` cancels any fade still running. Step 2 finishes onboarding. At −1 it
        // does nothing.
        switch (mVideoState) {
            case -1:
            {

                break;
            }
            case 0:
            {
                videoOut = 0;
                mVideoState = 1;
                mVideoView.setVideo(Uri.parse("android.resource://" + getPackageName() + "/2131165662"), 0);
                mVideoView.clearAnimation();
                mVideoView.startAnimation(animVideoOut);
                break;
            }
            case 1:
            {
                videoOut = 1;
                mVideoState = 2;
                mVideoView.setVideo(Uri.parse("android.resource://" + getPackageName() + "/2131165664"), 0);

                mVideoView.clearAnimation();
                mVideoView.startAnimation(animVideoOut);
                break;
            }
            case 2:
            {
                // Records that onboarding was completed before leaving, by one of the two exits
                // below depending on `mSimpleExit`.
                SharedPreferencesHelper.setBooleanPreference("flag_show_onboarding", true, this);
                if (!mSimpleExit)
                    goToMain();

                else
                    finish();
                break;
            }
        }
    }

    /**
     * On the intro panel back behaves normally. On any video step it goes back one step, just like
     * the previous button.
     */
    @Override
    public void onBackPressed() {
        if (mVideoState == -1) {
            super.onBackPressed();
        }
        else previous();
    }

    /**
     * On KitKat and later, applies flag set 5894 to the decor view. It reapplies the same flags
     * whenever a visibility change clears the fullscreen bit.
     */
    private void hideSystemUI(View mDecorView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
            mDecorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Note that system bars will only be "visible" if none of the
                            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                mDecorView.setSystemUiVisibility(5894);
                            }
                        }
                    });
        }
    }

    // Checks if we need to login.
    private boolean needsLogin() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accountsByType = accountManager.getAccountsByType("com.jalveza.android");
        if (accountsByType.length < 1) {
            Log.d("Store-Apps:", "There should be at least one account in Accounts & sync");
            return true;
        }
        else {
            SharedPreferencesHelper.setAccountAddress(accountsByType[0].name, this);
            SharedPreferencesHelper.setLoggedInStatus(true, this);
            return false;
        }
    }

    /**
     * Opens the login screen with `CLEAR_TOP` and "ignore_board" set, then finishes this activity
     * so back doesn't return to onboarding.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ignore_board", true);
        startActivity(intent);
        finish();
    }

    /**
     * Same exit as the login path, but to `MainActivity`. `CLEAR_TOP` drops any activities above
     * an existing `MainActivity` in the task.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ignore_board", true);

        startActivity(intent);
        finish();
    }

    /**
     * For steps 0–2, the start makes the video visible, rewound and opaque, and the end starts
     * playback. State −1 is ignored.
     */
    private Animation.AnimationListener animationListenerIn = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            switch (mVideoState) {
                case 0 : {
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.seekTo(0);
                    mVideoView.setAlpha(1f);
                    break;
                }
                case 1 : {
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.seekTo(0);
                    mVideoView.setAlpha(1f);
                    break;
                }
                case 2 : {
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.seekTo(0);
                    mVideoView.setAlpha(1f);
                    break;
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            switch (mVideoState) {
                case 0 : {

                    mVideoView.start();
                    break;
                }
                case 1 : {

                    mVideoView.start();
                    break;
                }
                case 2 : {

                    mVideoView.start();
                    break;
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * The start pauses the outgoing clip. The end first starts the fade-in for the new step, then
     * hides, hides alpha and rewinds the view. `animationListenerIn`'s start callback is what sets
     * it visible and opaque again.
     */
    private Animation.AnimationListener animationListenerOut = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            switch (videoOut) {
                case 0 : {
                    mVideoView.pause();
                    break;
                }
                case 1 : {
                    mVideoView.pause();
                    break;
                }
                case 2 : {
                    mVideoView.pause();
                    break;
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            switch (mVideoState) {
                case 0 : {
                    mVideoView.clearAnimation();
                    mVideoView.startAnimation(animVideoIn);
                    break;
                }
                case 1 : {
                    mVideoView.clearAnimation();
                    mVideoView.startAnimation(animVideoIn);
                    break;
                }
                case 2 : {
                    mVideoView.clearAnimation();
                    mVideoView.startAnimation(animVideoIn);
                    break;
                }
            }

            switch (videoOut) {
                case 0 : {
                    mVideoView.setVisibility(View.GONE);
                    mVideoView.setAlpha(0f);
                    mVideoView.seekTo(0);
                    break;
                }
                case 1 : {
                    mVideoView.setVisibility(View.GONE);
                    mVideoView.setAlpha(0f);
                    mVideoView.seekTo(0);
                    break;
                }
                case 2 : {
                    mVideoView.setVisibility(View.GONE);
                    mVideoView.setAlpha(0f);
                    mVideoView.seekTo(0);
                    break;
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Restarts the clip from the beginning each time it ends, so each step loops until the user
     * moves on.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
            mp.start();
        }
    };

    /**
     * Returning true marks the error as handled, so the media player does not go on to call the
     * completion listener for it.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return true;
        }
    };
}
