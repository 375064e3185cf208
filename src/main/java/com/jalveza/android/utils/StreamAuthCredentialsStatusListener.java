/*
 * Listens for the yes/no answer to a stream login prompt and, on yes, opens OauthActivity for a
 * result, using the login URL from the stream's current auth method. The stream, its list position
 * and the element id are held from construction and sent as intent extras; a no answer does
 * nothing.
 */
package com.jalveza.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.jalveza.android.R;
import com.jalveza.android.models.AuthMethod;
import com.jalveza.android.models.Stream;
import com.jalveza.android.ui.listeners.SimpleBooleanListener;
import com.jalveza.android.ui.webview.OauthActivity;

public class StreamAuthCredentialsStatusListener implements SimpleBooleanListener {

    private Stream stream;
    private Activity mActivity;

    /**
     * The calling activity receives this request code in onActivityResult when the login activity
     * finishes.
     */
    private static final int REQUEST_CODE_STREAM_AUTHENTICATION = 202;
    private int streamPosInList;
    private int elemId = 0;

    /**
     * With this constructor the list position and the element id both stay 0.
     */
    public StreamAuthCredentialsStatusListener(Activity activity, Stream stream) {
        this.stream = stream;
        this.mActivity = activity;
    }

    public StreamAuthCredentialsStatusListener(Activity activity, Stream stream, int streamPosInList, int elemId) {
        this.stream = stream;
        this.streamPosInList = streamPosInList;
        this.elemId = elemId;
        this.mActivity = activity;
    }

    @Override
    public void onSuccess() {
        // user wants to login, launch OAuth activity for stream
        startOauthActivity(stream, stream.getAuthMethod().getLoginUrl(), streamPosInList, elemId);
    }

    @Override
    public void onFailure() {

    }


    /**
     * Replaces the auth method on the held stream, so a later onSuccess reads the new method's
     * login URL.
     */
    public void setAuthMethod(AuthMethod authMethod) {
        stream.setAuthMethod(authMethod);
    }

    public void startOauthActivity(Stream stream, String loginUrl, int streamPosInList, int elementId) {
        Intent loginActivity = new Intent(mActivity, OauthActivity.class);
        loginActivity.putExtra("login_url", loginUrl);
        loginActivity.putExtra("stream_place_id", streamPosInList);
        loginActivity.putExtra("watchface_elem_id", elementId);
        // The title is the string resource formatted with the stream name.
        loginActivity.putExtra("title", mActivity.getString(R.string.label_oauth_login_activity_title, stream.getName()));
        loginActivity.putExtra("element_uuid", stream.getUuid());
        loginActivity.putExtra("element_type", "stream");

        mActivity.startActivityForResult(loginActivity, REQUEST_CODE_STREAM_AUTHENTICATION);
    }
}
