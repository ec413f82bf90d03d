/*
 * Shows a web page inside a fragment, configured from its argument bundle: the URL to load, a
 * screen title, a flag that routes one request through an authenticated HTTP client, and a
 * serializable listener told about back/forward availability. onCreateView inflates the layout;
 * onActivityCreated then needs both the arguments and that view to find the containers and build
 * the WebView in code. The title picks which options menu appears and marks results and meal-plan
 * screens. Pages signal the app by navigating to URLs containing "mp:back" or "mp:settings"; the
 * client records these in flags that the back-key handler and the menu code read, and both answer
 * by calling JavaScript functions on the page.
 */
package com.lannorix.jillianmichaels.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lannorix.jillianmichaels.customviews.LoloFullVideoViewWebChromeClient;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.ultralitefoot.BaseActivity;
import com.lannorix.jillianmichaels.ultralitefoot.MainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.evsatec.galloway.R;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {
    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * The key is the package string followed directly by "url_to_load", with no separator between
     * them.
     */
    public static final String EXTRA_URL_TO_LOAD = "com.evsatec.galloway" + "url_to_load";
    public static final String EXTRA_SCREEN_TITLE = "extra_screen_title";
    /**
     * When true in the arguments, the WebView's first request is refetched by getNewResponse with
     * an Authorization header.
     */
    public static final String EXTRA_SHOULD_INTERCEPT_REQUEST = "should_intercept_request";
    /**
     * Read back with getSerializable, which is why the listener interface extends Serializable.
     */
    public static final String EXTRA_NAV_BUTTON_STATE_LISTENER = "nav_btn_state_listener";

    private BaseActivity activity;
    private WebView webView;
    private LoloFullVideoViewWebChromeClient webChromeClient;
    private ProgressBar progressBar;
    protected RelativeLayout webViewContainer;
    private boolean shouldInterceptRequest;
    private String url;
    private WebNavButtonStateListener webNavButtonStateListener;
    /**
     * Set when the title contains the results title; selects the results menu and the results
     * toolbar setup in onResume and onStop.
     */
    public boolean isResultsScreen;
    /**
     * Set when the page navigates to an "mp:back" URL; the next back key sends window.backClick()
     * to the page instead of leaving it.
     */
    public boolean is_mpBackTapped;
    /**
     * Set when the page navigates to an "mp:settings" URL; takes priority over the other flags
     * when the menu is built.
     */
    public boolean is_mpSettings;
    /**
     * True only when the title equals the meal plan title, ignoring case; selects the main
     * activity menu.
     */
    private boolean isMealPlanTabWebView;

    /**
     * Extends Serializable so an instance can travel in the fragment's argument bundle under
     * EXTRA_NAV_BUTTON_STATE_LISTENER.
     */
    public interface WebNavButtonStateListener extends Serializable {
        void onWebNavButtonStateChanged(View rootView, boolean canGoBack, boolean canGoForward);
    }

    /**
     * Returns the screen height in dp minus 56, e.g. 640 dp gives 584, or 500 when the fragment
     * has no activity.
     */
    private int screenHeight() {
        Context context = getActivity();
        return context != null ? context.getResources().getConfiguration().screenHeightDp - 56 : 500;
    }

    /**
     * False until onActivityCreated has built the WebView, and false for good if that method
     * returned early on missing arguments.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Builds and configures the WebView once the view exists; with no arguments it returns before
     * creating anything, so the navigation methods and the menu handlers that load JavaScript have
     * no WebView to use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        activity = (BaseActivity) getActivity();
        View rootView = getView();

        progressBar = (ProgressBar) rootView.findViewById(R.id.web_view_progress);
        webViewContainer = (RelativeLayout) rootView.findViewById(R.id.web_view_container);

        // The chrome client is created only when absent, so it is kept if this method runs again
        // for the same fragment instance.
        if (webChromeClient == null) {
            RelativeLayout fullVideoView = (RelativeLayout) rootView.findViewById(R.id.full_video_view);
            webChromeClient = new LoloFullVideoViewWebChromeClient(webViewContainer, fullVideoView);
        }

        // May be null when the caller passed no listener; onPageFinished checks for that before
        // calling it.
        webNavButtonStateListener = (WebNavButtonStateListener) args.getSerializable(EXTRA_NAV_BUTTON_STATE_LISTENER);
        String title = args.getString(EXTRA_SCREEN_TITLE);
        if (!TextUtils.isEmpty(title)) {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setToolBarTitle(title);
            } else {
                activity.initActionBar().setTitle(title);
            }

            // The results title matches anywhere in the title, while the two meal-plan titles must
            // match whole, ignoring case; any of the three turns on the options menu.
            if (title.contains(getString(R.string.nav_results_title)) ||
                    title.equalsIgnoreCase(getString(R.string.meal_plan_settings_title)) ||
                    title.equalsIgnoreCase(getString(R.string.nav_meal_plan_title))) {
                setHasOptionsMenu(true);

            }
            if (title.equalsIgnoreCase(getString(R.string.nav_meal_plan_title))) {
                isMealPlanTabWebView = true;
            }
            if (title.contains(getString(R.string.nav_results_title))) {
                isResultsScreen = true;
            }
        }
        this.url = args.getString(EXTRA_URL_TO_LOAD);
        this.shouldInterceptRequest = args.getBoolean(EXTRA_SHOULD_INTERCEPT_REQUEST, false);

        // The WebView is created in code with the activity as context and placed in the container
        // filling it on both axes.
        webView = new WebView(activity);
        webViewContainer.addView(webView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, // width
                RelativeLayout.LayoutParams.MATCH_PARENT); // height
        webView.setLayoutParams(params);
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for the window.backClick() and window.settingsClick() calls this
        // fragment sends to the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new DemoWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        // Handles back only on key up, in this order: close full-screen video, hand a pending
        // mp:back to the page, go back in history, then fix the toolbar title; it returns true
        // only in the two middle cases, so otherwise the back press still reaches the activity.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (webChromeClient != null && webChromeClient.isVideoFullScreen()) {
                            // Hide the full-screen view of the WebChromeClient:
                            webChromeClient.onHideCustomView();

                        } else {
                            // The flag is cleared before the call so only one back press goes to
                            // the page for each "mp:back" the page sent.
                            if (is_mpBackTapped) {
                                is_mpBackTapped = false;
                                webView.loadUrl("javascript:window.backClick()");
                                return true;
                            }
                            if (webView != null && webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            // With no history left on the meal plan settings screen, the toolbar
                            // title is set back to the meal plan title before the activity handles
                            // the back press.
                            if (activity instanceof MainActivity) {
                                if (activity.getSupportActionBar() != null) {
                                    if (
                                            activity.getSupportActionBar().getTitle() != null) {
                                        String title = activity.getSupportActionBar().getTitle().toString();
                                        if (!TextUtils.isEmpty(title) && title.equalsIgnoreCase(getString(R.string.meal_plan_settings_title))) {
                                            ((MainActivity) activity).setToolBarTitle(getString(R.string.nav_meal_plan_title));
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * The menu is cleared and then at most one menu is inflated, by priority settings, results,
     * meal plan tab; with none of the flags set it stays empty.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (is_mpSettings) {
            inflater.inflate(R.menu.web_view_menu, menu);
        } else if (isResultsScreen) {
            inflater.inflate(R.menu.results_web_view_menu, menu);
        } else if (isMealPlanTabWebView) {
            inflater.inflate(R.menu.main_activity_menu, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_web_view, container, false);
    }

    /**
     * Settings runs the page's own settings handler, sync asks MainActivity to sync completed
     * workouts, and the profile item opens user settings; the superclass result is returned in
     * every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // call js here for meal plan
            webView.loadUrl("javascript:window.settingsClick()");
        } else if (item.getItemId() == R.id.action_sync) {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) this.activity;
                mainActivity.syncCompletedWorkouts(true, true);
            }
        } else if (item.getItemId() == R.id.main_activity_menu) {
            if (activity != null && activity instanceof MainActivity) {
                ((MainActivity) activity).openUserProfileSettings();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * On the results screen the app bar is expanded without animation and the action bar shows a
     * black "Workout Result" title with a back arrow; other screens hide the custom toolbar, and
     * every screen gets a flat action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isResultsScreen) {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                AppBarLayout topLayout = (AppBarLayout) mainActivity.findViewById(R.id.app_bar_layout);

                if (topLayout != null) {
                    topLayout.setExpanded(true, false);
                }

                ActionBar actionBar = mainActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.jm_back_arrow);

                    TextView txtTitle = mainActivity.setToolBarTitle("Workout Result");
                    if (txtTitle != null) {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setTextColor(getResources().getColor(R.color.black));
                    }
                }

            }

        } else {
            customToolBarVisibility(false);
        }

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setElevation(0);
        }
    }

    /**
     * Undoes the results setup from onResume by leaving only the custom view shown in the action
     * bar.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isResultsScreen) {
            if (getActivity() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                ActionBar actionBar = baseActivity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                }
            }
        }
    }

    /**
     * Shows the progress bar from page start until the page finishes or an error arrives, reports
     * navigation state after each finished page, and handles request interception and the "mp:"
     * signal URLs.
     */
    private class DemoWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);

            // canGoBack and canGoForward are read after the page finished, so they include the
            // page just loaded.
            if (webNavButtonStateListener != null) {
                webNavButtonStateListener.onWebNavButtonStateChanged(view.getRootView(), view.canGoBack(), view.canGoForward());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

        /**
         * The API 21 overload; both overloads hand the URL to getNewResponse while the flag is set
         * and otherwise defer to the default loading.
         */
        @Nullable
        @Override
        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (shouldInterceptRequest) {
                return getNewResponse(request.getUrl().toString());
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Nullable
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (shouldInterceptRequest) {
                return getNewResponse(url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns null, so the WebView loads the URL itself, when no token can be built or the
         * fetch throws; otherwise it fetches the URL synchronously with OkHttp and wraps the
         * result.
         */
        @Nullable
        private WebResourceResponse getNewResponse(String url) {
            String encodedJwtToken = getEncodedJwtToken();
            if (TextUtils.isEmpty(encodedJwtToken)) {
                return null;
            }

            WebResourceResponse resourceResponse = null;
            Response response = null;
            try {
                final CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .cookieJar(new CookieJar() {
                            // A new jar is made on every call and cookies are keyed by the exact
                            // HttpUrl, so loadForRequest only returns cookies saved for that same
                            // URL within this call.
                            private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                            @Override
                            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                                cookieStore.put(url, cookies);
                                if (cookies != null) {
                                    for (Cookie cookie : cookies) {
                                        // Each cookie is copied into the WebView's CookieManager
                                        // as "name=value; Domain=domain" under its domain, so
                                        // later WebView requests to that domain carry it.
                                        String cookieRawString = cookie.name() + "=" + cookie.value() + "; " + "Domain" + "=" + cookie.domain();
                                        cookieManager.setCookie(cookie.domain(), cookieRawString);
                                    }
                                }
                            }

                            @Override
                            public List<Cookie> loadForRequest(HttpUrl url) {
                                List<Cookie> cookies = cookieStore.get(url);
                                return cookies != null ? cookies : new ArrayList<Cookie>();
                            }
                        }).build();
                Request request = new Request.Builder()
                        .url(url.trim()).addHeader("Authorization", encodedJwtToken).build();
                response = httpClient.newCall(request).execute();
                // The MIME type comes from the URL's file extension, not the response headers: a
                // URL ending in "style.css" gives "text/css", while a URL with no extension gives
                // a null type.
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                // The encoding is the content-encoding header value, or "utf-8" when the header is
                // absent.
                String encoding = response.header("content-encoding", "utf-8");
                // An empty reason phrase is replaced by the status code as text, e.g. 200 becomes
                // "200", because this constructor does not accept an empty phrase; the body stream
                // is handed to the WebView unread.
                resourceResponse = new WebResourceResponse(mimeType, encoding, response.code(),
                        TextUtils.isEmpty(response.message()) ? String.valueOf(response.code()) : response.message(),
                        convertResponseHeaders(response.headers()),

                        response.body().byteStream());

            } catch (Exception e) {
                Log.e(TAG, "getNewResponse failed", e);
                // On failure the response is closed here, since no WebResourceResponse will take
                // its body.
                if (response != null) {
                    response.close();
                }
            } finally {
                // Cleared whether the fetch worked or not, so only the first intercepted request
                // goes through this path; later requests, including sub-resources of that page,
                // load normally.
                shouldInterceptRequest = false;
            }
            return resourceResponse;
        }

        /**
         * URLs containing "mp:back" or "mp:settings" are signals from the page and are consumed
         * without navigating; the settings signal also asks for the options menu, which then
         * inflates the web view menu.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("mp:back")) {
                is_mpBackTapped = true;
                return true;
            } else if (url.contains("mp:settings")) {
                is_mpSettings = true;
                setHasOptionsMenu(true);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Joins each header's values with commas, e.g. Set-Cookie with values "a=1" and "b=2"
         * becomes "a=1,b=2", and logs every header at error level.
         */
        private Map<String, String> convertResponseHeaders(Headers headers) {
            Map<String, String> map = new HashMap<>();
            Map<String, List<String>> headersMap = headers.toMultimap();
            Iterator<Map.Entry<String, List<String>>> iterator = headersMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> pair = iterator.next();

                StringBuilder stringBuilder = new StringBuilder();
                Iterator<String> stringIterator = pair.getValue().iterator();
                while (stringIterator.hasNext()) {
                    // The comma goes only before the second and later values; if the first value
                    // is empty, no comma is put before the next one.
                    if (!TextUtils.isEmpty(stringBuilder)) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(stringIterator.next());
                }
                String value = stringBuilder.toString();
                Log.e(TAG, "processRequest: " + pair.getKey() + " : " + value);
                map.put(pair.getKey(), value);
            }
            return map;
        }

        /**
         * Returns null when the stored email or auth token is empty or the JSON cannot be built;
         * otherwise it signs the JSON {"email", "client_token"} with HS256, using a key built from
         * a fixed string's UTF-8 bytes, and returns "Bearer " plus the compact token.
         */
        @Nullable
        private String getEncodedJwtToken() {
            String authValue = null;
            String email = UserPreferences.getEmail();
            String clientToken = UserPreferences.getAuthToken();
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(clientToken)) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", email);
                jsonObject.put("client_token", clientToken);
                String secret = "YOUR_JWT_SECRET";
                byte[] secretKeyBytes = secret.getBytes(StandardCharsets.UTF_8);
                SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;
                SecretKeySpec signingKey = new SecretKeySpec(secretKeyBytes, signatureAlgorithm.getJcaName());
                String jwt = Jwts.builder().setPayload(jsonObject.toString()).signWith(signingKey, signatureAlgorithm).compact();
                authValue = String.format("Bearer %s", jwt);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return authValue;
        }
    }
}
