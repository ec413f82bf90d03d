/*
 * Swaps a page layout for a fullscreen video container when the web content asks to show a custom
 * view, and swaps back when asked to hide it. The two caller-supplied layouts are toggled in
 * opposite directions: nonVideoView is hidden while the video's FrameLayout is added to videoView,
 * and the reverse happens on hide. The flag, container and callback are set together on show and
 * cleared together on hide, so a hide with no prior show does nothing. When the page layout's
 * context is an Activity, its window's fullscreen and keep-screen-on flags follow the same toggle.
 */
package com.lannorix.jillianmichaels.customviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class LoloFullVideoViewWebChromeClient extends WebChromeClient {

    private RelativeLayout nonVideoView;
    private RelativeLayout videoView;
    private WebChromeClient.CustomViewCallback videoViewCallback;
    private FrameLayout videoViewContainer;
    private boolean isVideoFullScreen;

    public LoloFullVideoViewWebChromeClient(RelativeLayout nonVideoView, RelativeLayout videoView) {
        this.nonVideoView = nonVideoView;
        this.videoView = videoView;
    }

    public boolean isVideoFullScreen() {
        return isVideoFullScreen;
    }

    @Override
    public void onHideCustomView() {
        if(isVideoFullScreen) {
            videoView.setVisibility(View.INVISIBLE);
            videoView.removeView(videoViewContainer);
            nonVideoView.setVisibility(View.VISIBLE);

            // The callback is notified only when it is non-null and its class name does not
            // contain ".chromium.".
            if (videoViewCallback != null && !videoViewCallback.getClass().getName().contains(".chromium.")) {
                videoViewCallback.onCustomViewHidden();
            }

            isVideoFullScreen = false;
            videoViewContainer = null;
            videoViewCallback = null;

            // The window changes here undo those made in onShowCustomView, and setting
            // SYSTEM_UI_FLAG_VISIBLE clears the low-profile mode set there.
            if(nonVideoView != null && nonVideoView.getContext() instanceof Activity) {
                Activity activity = ((Activity) nonVideoView.getContext());
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A view that is not a FrameLayout is ignored: the flag stays false and the callback is
        // never stored.
        if (view instanceof FrameLayout) {
            isVideoFullScreen = true;
            videoViewContainer = (FrameLayout) view;
            videoViewCallback = callback;
            nonVideoView.setVisibility(View.INVISIBLE);
            videoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoView.setVisibility(View.VISIBLE);

            if(nonVideoView != null && nonVideoView.getContext() instanceof Activity) {
                Activity activity = ((Activity) nonVideoView.getContext());
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }
}
