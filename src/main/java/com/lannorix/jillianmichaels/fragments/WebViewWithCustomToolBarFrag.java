/*
 * Same web screen as its parent, but shows the custom toolbar after every resume.
 */
package com.lannorix.jillianmichaels.fragments;

public class WebViewWithCustomToolBarFrag extends WebViewFragment {
    @Override
    public void onResume() {
        super.onResume();
        customToolBarVisibility(true);
    }
}
