/*
 * Opens the course web screen and checks three things: it loads its start page with JavaScript on,
 * it keeps link navigation inside its own WebView, and it finishes when the close button is
 * pressed.
 */
package com.wn.livepusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.wn.cutvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionWebActivityTest {

    /** The course link of the instructions: the page and its links open in the screen's WebView. */
    @Test
    public void theCoursePageAndItsLinksStayInTheScreen() {
        InstructionWebActivity activity = Robolectric.buildActivity(InstructionWebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.wv_webview);
        assertEquals("http://docs.example/pages/course/courseLists?hidebar=1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Returning true from shouldOverrideUrlLoading means the client handled the link itself,
        // here by loading it into the same WebView, as the last loaded URL shows.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://docs.example/pages/course/1"));
        assertEquals("http://docs.example/pages/course/1", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.instructions_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
