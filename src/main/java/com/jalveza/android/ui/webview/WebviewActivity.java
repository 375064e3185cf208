/*
 * Loads a URL in a WebView and watches each navigation for a caller-chosen set of query
 * parameters, returning their values once all have been seen. Callers build the launch Intent with
 * GetWebViewActivityIntent, giving the URL and the parameter names, and onCreate reads them and
 * starts loading. Every URL passes through shouldOverrideUrlLoading to parseLoadedUrl, which
 * copies any wanted parameters into the result Bundle. Values found on different redirects add up
 * until allParametersFound is true, and returnSuccessResult then finishes with RESULT_OK. Non-http
 * URLs are handed to the system instead of being loaded.
 */
package com.jalveza.android.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalveza.android.R;
import com.jalveza.android.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebviewActivity extends BaseActivity {

    public static final String EXTRA_KEY_URL = "url";

    public static final String EXTRA_KEY_PARAMS_SEARCHING = "params";

    public static final String EXTRA_KEY_RESULT = "result";

    public static final String EXTRA_KEY_ERROR_MSG = "error_msg";

    private boolean isVisibile = false;

    private WebView mWebView = null;
    private String url = null;
    private View progressBar = null;

    private String[] paramsToSearchFor;
    private Bundle result;


    /**
     * The names in paramsToSearch are the query parameters that must all appear before the
     * activity returns a result.
     */
    public static Intent GetWebViewActivityIntent(Context context, String url, String[] paramsToSearch) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_PARAMS_SEARCHING, paramsToSearch);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_oauth);

        //Get the URL
        url = getIntent().getStringExtra(EXTRA_KEY_URL);
        this.paramsToSearchFor = getIntent().getStringArrayExtra(EXTRA_KEY_PARAMS_SEARCHING);
        // Lives for the whole activity, so values gathered from separate redirects accumulate
        // here.
        this.result = new Bundle();

        // An empty or missing URL ends the activity at once with RESULT_CANCELED.
        if(url == null || url.isEmpty()) {
            returnErrorResult("No URL");
        } else {
            mWebView = (WebView) this.findViewById(R.id.mainWebView);
            progressBar = findViewById(R.id.progress_bar);

            initWebView();
        }
    }
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "JalveZaInterface");

        mWebView.loadUrl(url);
    }

    /**
     * A client for WebChromeClient.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress){

            // The bar stays visible up to 98 percent and hides only at 99 or 100.
            if (newProgress <= 98) {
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
                Toast.makeText(WebviewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isVisibile) {
                Uri uriResource = Uri.parse(url);

                // startsWith("http") also accepts https; other schemes are opened by the system,
                // and the WebView stops and steps back.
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
            // While visible, each finished page sends its full HTML to processContent through the
            // injected script.
            if (isVisibile) {
                //This call injects JavaScript into the page which just finished loading.
                view.loadUrl("javascript:window.JalveZaInterface.processContent(document.documentElement.outerHTML);");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true only for non-http or unparsable URLs; those are opened externally and
            // not loaded here.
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

            if (isVisibile) {

            }
        }

    }


    /**
     * Carries only the message, with no parameter values.
     */
    private void returnErrorResult(String error) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_KEY_ERROR_MSG, error);

        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    private void returnSuccessResult() {
        Intent returnIntent = new Intent();
        // The Bundle holds one string entry per requested parameter name.
        returnIntent.putExtra(EXTRA_KEY_RESULT, result);

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * True only when every requested name is in result; an empty name array yields true.
     */
    private boolean allParametersFound() {
        boolean allFound = true;

        for(String keyToSearch : paramsToSearchFor) {
            if(!result.containsKey(keyToSearch)) {
                allFound = false;
            }
        }

        return allFound;
    }



    /**
     * With names {"code","state"}, a redirect carrying code=1 stores code, and a later one
     * carrying state=2 stores state, completes the set and finishes with success. A value seen
     * again overwrites the earlier one, and http URLs return false even after success.
     */
    public boolean parseLoadedUrl(String url) {
        boolean shouldOverride = true;

        try {

            URL urlResource = new URL(url);

            if(urlResource.getProtocol().startsWith("http")) {
                Map<String, String> params = splitQuery(urlResource);

                for (String keyToSearch : paramsToSearchFor) {
                    if(params.containsKey(keyToSearch)) {
                        result.putString(keyToSearch, params.get(keyToSearch));
                    }
                }

                if(allParametersFound()) {
                    returnSuccessResult();
                }
                shouldOverride = false;
            } else {
                shouldOverride = true;
            }

        } catch (UnsupportedEncodingException e) {

        } catch (MalformedURLException e) {
            // An unparsable URL returns true and is handed to the system.
            e.printStackTrace();
            shouldOverride = true;
        }

        return shouldOverride;
    }

    /**
     * Reads only the query string, so a parameter placed in the fragment after "#" is never found;
     * pairs split as key at the first "=", and a pair without one becomes a key with an empty
     * value.
     */
    private Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();

        if (query != null) {
            String[] pairs = query.split("&");

            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if(idx > 0){
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                } else {
                    query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        return query_pairs;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only from the first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so toasts, page-start handling and page-finish
        // injection happen only in the foreground.
        isVisibile = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibile = false;
    }
}
