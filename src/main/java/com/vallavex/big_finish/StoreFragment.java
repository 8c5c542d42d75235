/*
 * Shows the store page in a WebView inside LibraryActivity. afterViews runs once the views are
 * bound: it sets the title and drawer, turns on JavaScript, ties the progress bar to page start
 * and finish, and loads STORE_URL.
 */
package com.vallavex.big_finish;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallavex.big_finish.library.LibraryActivity;

/**
 * The shop in a WebView; the library's back button walks its history through canGoBack and goBack.
 */
public class StoreFragment extends BaseFragment {
    static final String STORE_URL = System.getProperty("content.host", "https://www.audiostore.example") + "/";

    /**
     * Bound by StoreFragment_ and null outside the view lifecycle.
     */
    protected WebView webView;
    protected ProgressBar progressBar;

    void afterViews() {
        // The host must be a LibraryActivity or this cast throws. When the fragment is detached
        // the host is null, and only the title and drawer steps are skipped.
        LibraryActivity activity = (LibraryActivity) getActivity();
        if (activity != null) {
            activity.setActionBarTitle(getString(R.string.nav_title_store));
            activity.setDrawerEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }
        });
        webView.loadUrl(STORE_URL);
    }

    private void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }
}
