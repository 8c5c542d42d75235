/*
 * Opens the store from the library's drawer and checks three things: the WebView loads the content
 * host's root, the progress bar stays up until the page finishes, and back walks the WebView's
 * history before it finishes the activity.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import com.google.android.material.navigation.NavigationView;
import com.vallavex.big_finish.library.LibraryActivity_;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class StoreTest extends AppTest {

    @Test
    public void theStoreLoadsItsPageAndBackWalksItsHistoryBeforeLeaving() {
        String store = System.getProperty("content.host") + "/";
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        ((NavigationView) library.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_store, 0);
        ShadowLooper.idleMainLooper();
        WebView web = library.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        assertEquals(store, page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, library.findViewById(R.id.progressBar).getVisibility());
        // The shadow WebView renders nothing, so the test calls the client's onPageFinished
        // itself.
        page.getWebViewClient().onPageFinished(web, store);
        assertEquals(View.GONE, library.findViewById(R.id.progressBar).getVisibility());

        page.pushEntryToHistory(store);
        page.pushEntryToHistory(store + "releases/v/the-lantern-keeper");
        // With two history entries, the first back press calls goBack once and keeps the library
        // open; with one entry left, the second press finishes it.
        library.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(library.isFinishing());
        library.onBackPressed();
        assertTrue(library.isFinishing());
    }
}
