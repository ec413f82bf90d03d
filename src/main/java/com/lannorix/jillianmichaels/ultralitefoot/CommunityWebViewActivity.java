/*
 * Shows a web page, made from WEB_BASE_URL plus an endpoint passed in the intent, inside a
 * WebViewFragment. onCreate reads the endpoint and builds the URI. It then picks a title and an
 * analytics event for the blog, podcast or FAQ endpoint and posts showWebView to the container.
 * showWebView adds query parameters carrying the container height and swaps in the fragment when a
 * connection exists, or shows a toast when none does. An insets listener pads the container's top
 * by the display cutout's safe inset.
 */
package com.lannorix.jillianmichaels.ultralitefoot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannorix.jillianmichaels.fragments.WebViewFragment;
import com.lannorix.jillianmichaels.ultralitefoot.segmentAnalytics.SegmentAnalyticsTrack;
import com.lannorix.jillianmichaels.utills.UtillFunctions;

import java.net.URI;
import java.net.URISyntaxException;

public class CommunityWebViewActivity extends BaseActivity {

    public static final String EXTRA_ENDPOINT = "extra_web_end_point";

    private static final String TAG = CommunityWebViewActivity.class.getSimpleName();

    private String endPoint;
    private View webViewContainer;

    private void showWebView(String screenTitle, URI endPoint) {

        // The height is read here because this runs from the posted callback in onCreate, after
        // layout has given the container its size.
        int webViewHeight = webViewContainer.getHeight();

        // The query is added with "?". For example, a URI ending in /faq and a height of 1600 give
        // .../faq?app-view=true&android_height=1600.
        StringBuilder absoluteURI = new StringBuilder().append(endPoint.toString());
        absoluteURI.append("?");
        absoluteURI.append("app-view=").append("true");
        absoluteURI.append("&");
        absoluteURI.append("android_height=").append(webViewHeight);

        if (UtillFunctions.checkConnection(this)) {
            Bundle webToLoad = new Bundle();
            webToLoad.putString("extra_screen_title", screenTitle);
            webToLoad.putString("com.evsatec.gallowayurl_to_load", absoluteURI.toString());
            WebViewFragment fragment = new WebViewFragment();
            fragment.setArguments(webToLoad);

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.web_container, fragment, WebViewFragment.class.getSimpleName());
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved, which can happen because this runs from a posted callback.
            transaction.commitAllowingStateLoss();
        } else {
            Toast.makeText(getApplicationContext(), "No network connection available-- please find a wifi network or check cell coverage", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initActionBar();
        webViewContainer = findViewById(R.id.web_container);
        ViewCompat.setOnApplyWindowInsetsListener(webViewContainer, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {

                // no cutout means no top inset
                DisplayCutoutCompat cutout = insets.getDisplayCutout();
                int topMarginInSet = cutout != null ? cutout.getSafeInsetTop() : 0;
                // Only the top padding follows the cutout. The other sides are set to zero.
                webViewContainer.setPadding(0, topMarginInSet, 0, 0);
                return insets;
            }
        });

        Intent data = getIntent();
        if (data != null) {
            endPoint = data.getStringExtra(EXTRA_ENDPOINT);
        }

        // A missing or empty endpoint loads nothing and leaves the container empty.
        if (!TextUtils.isEmpty(endPoint)) {
            String screenTitle = null;
            URI uri = null;
            try {
                uri = new URI(BuildConfig.WEB_BASE_URL + endPoint);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // The endpoints are matched ignoring case. Any other endpoint keeps a null title and
            // sends no analytics event.
            if (endPoint.equalsIgnoreCase(BuildConfig.BLOG_END_POINT)) {
                screenTitle = getString(R.string.blogs_title);
                SegmentAnalyticsTrack.OtherEvents.openedBlog();
            } else if (endPoint.equalsIgnoreCase(BuildConfig.PODCAST_END_POINT)) {
                screenTitle = getString(R.string.podcast_title);
                SegmentAnalyticsTrack.OtherEvents.openedPodcasts();
            } else if (endPoint.equalsIgnoreCase(BuildConfig.FAQ_END_POINT)) {
                screenTitle = getString(R.string.faq_title);
                SegmentAnalyticsTrack.OtherEvents.openedFaq();
            }

            // The container's height is known only once it is laid out.
            String title = screenTitle;
            // Local copies are made because the lambda can only capture effectively final
            // variables.
            URI pageUri = uri;
            webViewContainer.post(() -> showWebView(title, pageUri));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
