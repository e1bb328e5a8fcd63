/*
 * Exercises the rich-push activity's WebView handling: it loads the content's rich URL, swaps to
 * the bundled error page and back on retry, and ignores sub-resource failures. It also checks how
 * links are routed and how SSL errors are answered through a dialog. Each test gets a fresh
 * activity from start(), which goes through BbPopupActivityTest.startedBySdk with RICH_URL. The
 * test then calls the callbacks of the WebViewClient the activity installed by hand, because
 * Robolectric's WebView only records the URLs it is asked to load. The Handler and subresource
 * helpers are shared with BbTermsActivityTest.
 */
package jp.valnerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;

import dialog.MessageDialog;
import sdk.R;

/** The rich-push screen as the SDK opens it for a tapped content notification. */
@RunWith(RobolectricTestRunner.class)
public class BbRichPushActivityTest {

    /**
     * Only compared against the shadow's last loaded URL; the same host and path prefix are used
     * below for an in-page link.
     */
    static final String RICH_URL = "http://127.0.0.1:8080/rich/1.html";

    /**
     * A non-empty rich URL is what sends the SDK to this activity instead of the popup; the
     * message is left empty.
     */
    private ActivityController<BbRichPushActivity> start() throws Exception {
        Intent intent = BbPopupActivityTest.startedBySdk("\"content_rich_url_android\":\"" + RICH_URL
                + "\",\"content_title\":\"Coupon\",\"content_msg\":\"\"");
        return Robolectric.buildActivity(BbRichPushActivity.class, intent).setup();
    }

    @Test
    public void loadsTheRichUrlClosesAndRetries() throws Exception {
        BbRichPushActivity activity = start().get();
        WebView webView = activity.findViewById(R.id.wb_bb_rich_push);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(RICH_URL, shadowOf(webView).getLastLoadedUrl());

        // A failure reported for the main URL makes the activity load the bundled error page in
        // its place.
        client.onReceivedError(webView, -2, "offline", RICH_URL);
        assertEquals("file:///android_asset/bb_error_page.html", shadowOf(webView).getLastLoadedUrl());
        // Button visibility changes when a page finishes, not on the error itself, so the error
        // page's finish is reported by hand; after it, retry shows and close hides.
        client.onPageFinished(webView, "file:///android_asset/bb_error_page.html");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_close).getVisibility());

        // Retry loads the original rich URL again, not the error page, and that load's finish
        // restores close and hides retry.
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(RICH_URL, shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, RICH_URL);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_retry).getVisibility());
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A request for one image of the page. */
    static WebResourceRequest subresource() {
        // The proxy answers isForMainFrame with false and every other method with null. Any other
        // boolean method, such as isRedirect, would therefore throw on unboxing, so this request
        // only suits code that asks isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
    }

    @Test
    public void aMissingImageLeavesThePage() throws Exception {
        BbRichPushActivity activity = start().get();
        WebView webView = activity.findViewById(R.id.wb_bb_rich_push);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, RICH_URL);
        // A null error for a non-main-frame request leaves the rich page loaded and close visible,
        // so one broken image does not replace the page.
        client.onReceivedError(webView, subresource(), null);
        assertEquals(RICH_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void aLinkNoAppOpensDoesNotCrash() throws Exception {
        BbRichPushActivity activity = start().get();
        WebView webView = activity.findViewById(R.id.wb_bb_rich_push);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device. The client must still report the URL as handled rather than let the
        // exception escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nosuchapp://coupon/1"));
    }

    @Test
    public void externalLinksLeaveTheApp() throws Exception {
        BbRichPushActivity activity = start().get();
        WebView webView = activity.findViewById(R.id.wb_bb_rich_push);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ordinary http link returns false, leaving the WebView to load it in place.
        assertEquals(false, client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8080/rich/2.html"));

        // With the external_link=true query the client handles the URL itself: it starts
        // ACTION_VIEW for the exact URL and finishes the screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/shop?external_link=true"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/shop?external_link=true"), view.getData());
        assertTrue(activity.isFinishing());
    }

    /** Records how the dialog answered an SSL error. */
    static class Handler extends SslErrorHandler {
        /**
         * Stays null until the code under test calls proceed or cancel, and then holds the last
         * call's answer.
         */
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void sslErrorAsksAndTheAnswerReachesTheHandler() throws Exception {
        // The whole flow runs once per button on a fresh activity and handler, so the two outcomes
        // cannot affect each other.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            BbRichPushActivity activity = start().get();
            WebView webView = activity.findViewById(R.id.wb_bb_rich_push);
            Handler handler = new Handler();
            // The dialog is shown through the fragment manager, so the looper is idled before it
            // is looked up by its SSL_ERROR tag.
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
            shadowOf(Looper.getMainLooper()).idle();
            MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("SSL_ERROR");
            // Not cancelable, so back or an outside tap cannot dismiss it; only a button gives the
            // handler its answer.
            assertEquals(false, dialog.isCancelable());
            ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Positive maps to proceed and negative to cancel, each delivered after the second
            // idle.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "proceed" : "cancel", handler.answer);
        }
    }
}
