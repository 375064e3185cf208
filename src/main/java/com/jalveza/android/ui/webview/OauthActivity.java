/*
 * Runs a web login in a WebView and turns the redirect that carries OAuth parameters into stored
 * credentials. onCreate reads the login URL and the target element's ids from the launching
 * Intent, and initWebView then clears cookies, cache and history before loading the page. Each
 * navigation passes through shouldOverrideUrlLoading to parseLoadedUrl, which pulls tokens from
 * the query or fragment and hands them to syncTokensToServer. The server reply then ends the
 * activity through returnSuccessResult or returnErrorResult. isVisibile, set in onResume and
 * cleared in onPause, gates dialogs, page-start handling and the JavaScript callback so they act
 * only while the activity is in the foreground.
 */
package com.jalveza.android.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.cloud_communication.CloudManagerHandler;
import com.jalveza.android.database.CloudAppsDatabaseHandler;
import com.jalveza.android.database.StreamsDatabaseHandler;
import com.jalveza.android.events.StreamAuthCanceledEvent;
import com.jalveza.android.models.cloud.AuthCredentialsCloudModel;
import com.jalveza.android.ui.BaseActivity;
import com.jalveza.android.utils.Helpers;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OauthActivity extends BaseActivity {

    /**
     * Required extra: if it is missing or empty, onCreate finishes at once with an error result.
     */
    public static final String EXTRA_KEY_LOGIN_URL = "login_url";

    /**
     * Compared with ELEMENT_TYPE_APPLICATION and ELEMENT_TYPE_STREAM in returnSuccessResult to
     * choose which database marks the auth as valid again; also sent with the credentials.
     */
    public static final String EXTRA_ELEMENT_TYPE = "element_type";

    public static final String EXTRA_KEY_ERROR_MSG = "error_msg";

    /**
     * Echoed back in both results and used to post StreamAuthCanceledEvent when the login is
     * abandoned.
     */
    public static final String EXTRA_ELEMENT_UUID = "element_uuid";

    public static final String ELEMENT_TYPE_APPLICATION = "app";

    public static final String ELEMENT_TYPE_STREAM = "stream";

    public static final String EXTRA_KEY_TITLE = "title";


    private static final Logger log = LoggerFactory.getLogger(OauthActivity.class);

    private String elementUuid;
    private String elementType;

    /**
     * Keys under which an OAuth 1 token and verifier are sent to the server, renamed from the
     * oauth_token and oauth_verifier query parameters.
     */
    public static final String EXTRA_KEY_TOKEN = "token";
    public static final String EXTRA_KEY_VERIFIER = "verifier";
    public static final String EXTRA_KEY_CODE = "code";
    /**
     * Read from the redirect URL and also used unchanged as keys in the map sent to the server.
     */
    public static final String EXTRA_KEY_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_KEY_OAUTH_VERIFIER = "oauth_verifier";
    public static final String EXTRA_KEY_OAUTH_TOKEN = "oauth_token";
    public static final String EXTRA_KEY_STATE = "state";
    /**
     * returnSuccessResult puts OAUTH_VERSION_1 under this key whichever token branch matched.
     */
    public static final String EXTRA_KEY_OAUTH_VERSION = "oauth_version";

    public static final String OAUTH_VERSION_1 = "oauth1";
    public static final String OAUTH_VERSION_2 = "oauth2";
    public static final String OAUTH_VERSION_3 = "oauth3";

    /**
     * Contains no regex metacharacters, so processContent matches this text literally anywhere in
     * the page HTML.
     */
    public static final String ERROR_REGEX_PATTERN = "Cannot GET ";

    private boolean isVisibile = false;

    private WebView mWebView = null;
    private String loginUrl = null;
    /**
     * Both default to -1 when the extras are absent and are returned as stream_pos and elem_pos.
     */
    private Integer streamPosId;
    private Integer streamElemId;
    private View progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oauth);

        //Get the URL
        loginUrl = getIntent().getStringExtra(EXTRA_KEY_LOGIN_URL);

        // This path finishes before the ids and views are read, so the error result carries null
        // ids and mWebView stays null.
        if(loginUrl == null || loginUrl.isEmpty()) {
            returnErrorResult(getString(R.string.error_oauth_no_url));
        } else {
            streamPosId = getIntent().getIntExtra("stream_place_id", -1);
            streamElemId= getIntent().getIntExtra("watchface_elem_id", -1);
            elementUuid= getIntent().getStringExtra(EXTRA_ELEMENT_UUID);
            elementType= getIntent().getStringExtra(EXTRA_ELEMENT_TYPE);

            String title = getIntent().getStringExtra(EXTRA_KEY_TITLE);
            if(title != null && !title.isEmpty()) {
                setTitle(title);
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            Helpers.displayNotificationAlertDialog(getString(R.string.label_oauth_login), 1500 , this );

            mWebView = (WebView) findViewById(R.id.mainWebView);
            progressBar = findViewById(R.id.progress_bar);

            // Must run after mWebView and progressBar are looked up, because the clients use both.
            initWebView();
        }
    }
    private void initWebView() {
        // Cookies, cache and history are cleared so the provider sees no earlier session when the
        // page loads.
        clearCookies();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        // JavaScript must be enabled for the page to call the interface registered below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Only methods marked @JavascriptInterface are callable from page scripts under this name.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "JalveZaInterface");

        mWebView.loadUrl(loginUrl);

    }


    /**
     * A client for WebChromeClient.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress){

            // Progress runs 0 to 100; the bar shows up to 95 and hides from 96.
            if (newProgress <= 95) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A client for WebViews
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (isVisibile) {
                Helpers.displayNotificationAlertDialog(description, 1500, OauthActivity.this);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isVisibile) {
                Uri uriResource = Uri.parse(url);

                // startsWith("http") also accepts https; any other scheme is handed to the system
                // via ACTION_VIEW, loading is stopped and the WebView steps back so it does not
                // stay on that URL.
                if(!uriResource.getScheme().startsWith("http")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));

                    view.stopLoading();

                    if(view.canGoBack()) {
                        view.goBack();
                    }
                }
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            if (isVisibile) {
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True only for non-http or unparsable URLs, which are opened externally and not
            // loaded here; http and https URLs return false and keep loading even after tokens are
            // found.
            boolean shouldOverrideUrlLoading = parseLoadedUrl(url);

            if(shouldOverrideUrlLoading) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }

            return shouldOverrideUrlLoading;
        }

    }

    private class MyJavaScriptInterface {

        @JavascriptInterface
        public void processContent(String content) {

            // The JavaScript bridge calls this off the main thread; seeing the "Cannot GET " text
            // in the page is treated as the user cancelling.
            if (isVisibile) {
                Pattern regex = Pattern.compile(ERROR_REGEX_PATTERN);
                Matcher matcher = regex.matcher(content);

                if (matcher.find()) {
                    returnErrorResult("User canceled");
                }

            }
        }

    }


    /**
     * Finishes with RESULT_CANCELED, the message and the element ids; the cancel event is posted
     * only when a non-empty uuid is known.
     */
    private void returnErrorResult(String error) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_KEY_ERROR_MSG, error);
        returnIntent.putExtra("stream_pos", streamPosId);
        returnIntent.putExtra("elem_pos", streamElemId);
        returnIntent.putExtra(EXTRA_ELEMENT_UUID, elementUuid);

        if(elementUuid != null && !elementUuid.isEmpty()) {
            VectorApplication.getEventBus().post(new StreamAuthCanceledEvent(elementUuid));
        }

        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Clears the element's invalidated-auth flag in the table matching elementType; a type
     * matching neither constant changes no database but still returns RESULT_OK.
     */
    private void returnSuccessResult() {
        Intent returnIntent = new Intent();

        returnIntent.putExtra(EXTRA_KEY_OAUTH_VERSION, OAUTH_VERSION_1);
        returnIntent.putExtra("stream_pos", streamPosId);
        returnIntent.putExtra("elem_pos", streamElemId);
        returnIntent.putExtra(EXTRA_ELEMENT_UUID, elementUuid);

        if(elementType.equals(OauthActivity.ELEMENT_TYPE_APPLICATION)) {
            CloudAppsDatabaseHandler.setAuthInvalidated(this, elementUuid, false);
        } else if(elementType.equals(OauthActivity.ELEMENT_TYPE_STREAM)) {
            StreamsDatabaseHandler.setAuthInvalidated(this, elementUuid, false);
        }

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void clearCookies() {
        // API 22 and later remove cookies through CookieManager and flush them; older versions
        // wrap removal in a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Checks three token shapes in order and sends only the first that matches: oauth_token with
     * oauth_verifier, then code with state, then access_token. For a query "code=abc&state=xyz" it
     * sends {code=abc, state=xyz} and returns false.
     */
    public boolean parseLoadedUrl(String url) {
        boolean shouldOverride = true;
        HashMap<String, String> authParams = new HashMap<>();

        try {

            URL urlResource = new URL(url);

            if(urlResource.getProtocol().startsWith("http")) {
                Map<String, String> params = splitQuery(urlResource);

                if( params.containsKey(EXTRA_KEY_OAUTH_TOKEN) &&
                        params.containsKey(EXTRA_KEY_OAUTH_VERIFIER) ) {

                    authParams.put(EXTRA_KEY_TOKEN, params.get(EXTRA_KEY_OAUTH_TOKEN));
                    authParams.put(EXTRA_KEY_VERIFIER, params.get(EXTRA_KEY_OAUTH_VERIFIER));
                    syncTokensToServer(authParams);
                } else if( params.containsKey(EXTRA_KEY_CODE) &&
                        params.containsKey(EXTRA_KEY_STATE)) {

                    authParams.put(EXTRA_KEY_CODE, params.get(EXTRA_KEY_CODE));
                    authParams.put(EXTRA_KEY_STATE, params.get(EXTRA_KEY_STATE));
                    syncTokensToServer(authParams);
                } else if( params.containsKey(EXTRA_KEY_ACCESS_TOKEN)) {

                    authParams.put(EXTRA_KEY_ACCESS_TOKEN, params.get(EXTRA_KEY_ACCESS_TOKEN));
                    // state is not checked in this branch, so it is sent as null when the URL
                    // lacks it.
                    authParams.put(EXTRA_KEY_STATE, params.get(EXTRA_KEY_STATE));
                    

                    syncTokensToServer(authParams);
                } 

                // Reached for every http or https URL, with or without tokens.
                shouldOverride = false;
            }
        } catch (UnsupportedEncodingException e) {

        } catch (MalformedURLException e) {
            // An unparsable URL leaves shouldOverride true, so shouldOverrideUrlLoading hands it
            // to the system.
            e.printStackTrace();
        }

        return shouldOverride;
    }

    /**
     * The server call is asynchronous; a 200 status finishes with success, while any other status
     * or a transport failure finishes with the retry error.
     */
    private void syncTokensToServer(HashMap<String, String> tokens) {

        AuthCredentialsCloudModel credentials = new AuthCredentialsCloudModel();
        credentials.setAuthInfo(tokens);

        CloudManagerHandler.setAuthCredentials(this, elementType, elementUuid, credentials, new Callback<HashMap<String, String>>() {
            @Override
            public void success(HashMap<String, String> o, Response response) {
                if(response.getStatus() == 200) {
                    returnSuccessResult();
                } else {
                    returnErrorResult(getString(R.string.error_occurred_retry));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                returnErrorResult(getString(R.string.error_occurred_retry));
            }
        });
    }

    /**
     * Splits pairs on "&" and each pair at its first "="; a pair with no "=" or starting with "="
     * becomes a key with an empty value, and a repeated key keeps its last value. Example:
     * "a=1&b&=c" gives a→1, b→"", "=c"→"".
     */
    private Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();

        String query = url.getQuery();

        if(query != null) {
            String[] pairs = query.split("&");

            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx > 0) {
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                } else {
                    query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        } else if (url != null) {
            // No query string: read the parameters from the URL fragment
            query = url.toString();
            // Without a query, parameters come from the text after the first "#", for example
            // "#access_token=t&state=s" gives access_token→t and state→s; anything after a second
            // "#" is dropped.
            if (query != null) {
                log.debug("AUTH: reading parameters from URL fragment");
                String[] firstSplit = query.split("#");
                if(firstSplit.length > 1) {
                    String[] pairs = firstSplit[1].split("&");

                    for (String pair : pairs) {
                        int idx = pair.indexOf("=");
                        if (idx > 0) {
                            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                        } else {
                            query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                        }
                    }
                }
            }
        }



        return query_pairs;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; only on its first page does it post the cancel
        // event and close with the default cancelled result.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if(elementUuid != null && !elementUuid.isEmpty()) {
                VectorApplication.getEventBus().post(new StreamAuthCanceledEvent(elementUuid));
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so callbacks arriving while the activity is in the
        // background are ignored.
        isVisibile = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibile = false;
    }
}
