/*
 * Tests the terms-of-use activity as BbManager.confirmTermsOfUse launches it. It checks the page
 * URL, the answers to HTTP auth and SSL challenges, the styled title, what the agree and disagree
 * buttons store and report, error-page retry and the scroll-to-agree gate. setUp clears the SDK's
 * state, starts a BackendServer on a free port and points AppConstants.baseUrl at its terms path.
 * It also stores the API key in BbSettingsDao and installs a listener that records every result
 * code. open() calls confirmTermsOfUse, takes the intent it started and builds the activity from
 * it; tests then call the WebViewClient's callbacks themselves, and tearDown stops the server.
 */
package jp.valnerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import app.content.ContentInfo;
import app.content.GroupInfo;
import app.content.UserGroupInfo;
import app.database.BbSettingsDao;
import app.database.DbTestReset;
import backend.BackendServer;
import config.AppConstants;
import dialog.MessageDialog;
import enums.BbErrorCode;
import jp.valnerio.sdk.BbManager;
import jp.valnerio.sdk.ContentSender;
import sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The terms screen as BbManager.confirmTermsOfUse opens it, with the terms page on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BbTermsActivityTest {
    /**
     * Written to the settings in setUp, and must come back as the key query parameter of the
     * loaded terms URL.
     */
    private static final String KEY = "joyfull-demo-api-key";

    /**
     * Result codes in arrival order; tests compare the whole list, so any extra or repeated report
     * fails them.
     */
    private final List<BbErrorCode> results = new ArrayList<>();
    private BackendServer backend;
    private BbManager manager;

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test's application: start each test from none
        DbTestReset.newProcess();
        // Port 0 lets the server take any free port; its url() then serves both as the terms base
        // and as the expected page address.
        backend = BackendServer.start(0);
        // Set before any screen opens; the loaded URL turns out to be this base followed by ?key=
        // and the stored key.
        AppConstants.baseUrl = backend.url() + "terms";
        manager = BbManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        manager.listener = new ContentSender() {
            public void onResult(BbErrorCode code, String message) {
                results.add(code);
            }

            // Only onResult matters to these tests; beacon enter and exit reports are ignored.
            public void sendEnter(long beaconId, int rssi, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents, Map<String, String> attributes) {
            }

            public void sendExit(long beaconId, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents) {
            }
        };
        // the key as initialize stores it
        BbSettingsDao.getInstance().updateBbSettings(null, KEY, null, null, null, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Passes false as the first argument and a fixed scroll message. BbManagerTest shows that
     * nothing is started once an agreement time stamp is stored, so this helper relies on the
     * empty state setUp leaves.
     */
    private BbTermsActivity open(boolean showDisagree, boolean needScrollToAgree) {
        manager.confirmTermsOfUse(false, showDisagree, needScrollToAgree, "Read to the end");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(BbTermsActivity.class, intent).setup().get();
    }

    private static WebView webView(BbTermsActivity activity) {
        return activity.findViewById(R.id.wb_bb_terms);
    }

    private static WebViewClient client(BbTermsActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /** Records the Basic-auth answer to the page's challenge. */
    static class AuthHandler extends HttpAuthHandler {
        String user;
        String password;
        boolean cancelled;

        @Override
        public void proceed(String user, String password) {
            this.user = user;
            this.password = password;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Test
    public void opensTheServersTermsPageStyledAndAgreeIsStored() throws Exception {
        BbTermsActivity activity = open(false, false);
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        // The screen appends the stored key as a query parameter to AppConstants.baseUrl.
        assertEquals(backend.url() + "terms?key=" + KEY, url);

        // the page answers with the credentials the screen gives the server's challenge
        AuthHandler auth = new AuthHandler();
        // A challenge from localhost is answered with credentials. Those are then sent as a Basic
        // Authorization header on a real HTTP request to the same URL, which shows the server
        // accepts them and returns an HTML body.
        client(activity).onReceivedHttpAuthRequest(webView(activity), auth, "localhost", "backend");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Basic credentials are user:password encoded as UTF-8 bytes and then Base64, as the HTTP
        // Basic scheme defines.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (auth.user + ":" + auth.password).getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<body"));
        }
        AuthHandler other = new AuthHandler();
        // The same realm from another host is cancelled rather than answered, so the credentials
        // are not handed to it.
        client(activity).onReceivedHttpAuthRequest(webView(activity), other, "example.com", "backend");
        assertTrue(other.cancelled);

        // the style asset's title replaces the action bar
        View title = activity.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        // The cast needs the title's background to be a plain ColorDrawable; the expected ARGB
        // value is the one the style asset sets.
        assertEquals(0xFF1565C0, ((ColorDrawable) title.getBackground()).getColor());
        assertFalse(activity.getSupportActionBar().isShowing());

        // The buttons appear only once the page reports finished; with showDisagree false, only
        // agree is shown.
        client(activity).onPageFinished(webView(activity), url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_agree).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_disagree).getVisibility());
        activity.findViewById(R.id.btn_agree).performClick();
        // Agreeing stores a positive agreement time stamp, reports BB_TERMS_AGREED exactly once
        // and closes the screen.
        assertTrue(BbSettingsDao.getInstance().getBbSettings().getAgreementTimeStamp() > 0);
        assertEquals(List.of(BbErrorCode.BB_TERMS_AGREED), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeIsShownWhenAskedAndReported() {
        BbTermsActivity activity = open(true, false);
        // The finish is reported with an empty URL, and the disagree click follows directly.
        client(activity).onPageFinished(webView(activity), "");
        activity.findViewById(R.id.btn_disagree).performClick();
        assertEquals(List.of(BbErrorCode.BB_TERMS_NOTAGREED), results);
        // Disagreeing reports BB_TERMS_NOTAGREED and leaves the agreement time stamp at 0, as
        // setUp left it.
        assertEquals(0L, BbSettingsDao.getInstance().getBbSettings().getAgreementTimeStamp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorPageAndReloadRetries() {
        BbTermsActivity activity = open(true, false);
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        // A main-page failure swaps the terms for the bundled error page; once that page finishes,
        // agree hides and reload shows.
        client(activity).onReceivedError(webView(activity), -2, "offline", url);
        assertEquals("file:///android_asset/bb_error_page.html", shadowOf(webView(activity)).getLastLoadedUrl());
        client(activity).onPageFinished(webView(activity), "file:///android_asset/bb_error_page.html");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_agree).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reload).getVisibility());

        // Reload loads the terms URL again, not the error page, and its finish brings agree back
        // and hides reload.
        activity.findViewById(R.id.btn_reload).performClick();
        assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
        client(activity).onPageFinished(webView(activity), url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_agree).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_reload).getVisibility());
    }

    @Test
    public void aMissingImageLeavesTheTermsAndTheirButtons() {
        BbTermsActivity activity = open(true, false);
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        client(activity).onPageFinished(webView(activity), url);
        // A failed sub-resource, as built by BbRichPushActivityTest.subresource, neither replaces
        // the terms page nor hides the buttons.
        client(activity).onReceivedError(webView(activity), BbRichPushActivityTest.subresource(), null);
        assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_agree).getVisibility());
    }

    @Test
    public void anUntrustedCertificateIsNeverAccepted() {
        BbTermsActivity activity = open(false, false);
        // Two SSL errors arrive back to back. After the looper runs, the first handler has already
        // been cancelled, while the second waits on the SSL_ERROR dialog.
        BbRichPushActivityTest.Handler first = new BbRichPushActivityTest.Handler();
        BbRichPushActivityTest.Handler second = new BbRichPushActivityTest.Handler();
        client(activity).onReceivedSslError(webView(activity), first, null);
        client(activity).onReceivedSslError(webView(activity), second, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", first.answer);
        AlertDialog alert = (AlertDialog) ((MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("SSL_ERROR")).getDialog();
        // The dialog shows no positive button here, so cancel is the only answer the user can
        // give.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", second.answer);
    }

    @Test
    public void withNeedScrollToAgreeTheButtonsWaitForTheBottom() throws Exception {
        BbTermsActivity activity = open(true, true);
        WebView webView = webView(activity);
        // a page 1000 px longer than the view, read from the top
        int[] scrolled = {0};
        // WebView delegates to its mProvider. That provider is wrapped in a proxy that returns the
        // delegate below for getScrollDelegate and forwards every other call to the original.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        Class<?> delegateType = Class.forName("android.webkit.WebViewProvider$ScrollDelegate");
        // The delegate reports a scroll range 1000 px beyond the measured height, an offset read
        // from scrolled[0] and 0 for every other method. Changing that one array element then
        // moves the page's position as the screen sees it.
        Object delegate = Proxy.newProxyInstance(delegateType.getClassLoader(), new Class<?>[]{delegateType},
                (proxy, method, args) -> method.getName().equals("computeVerticalScrollRange") ? webView.getMeasuredHeight() + 1000
                        : method.getName().equals("computeVerticalScrollOffset") ? scrolled[0] : 0);
        Class<?> providerType = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[]{providerType},
                (proxy, method, args) -> method.getName().equals("getScrollDelegate") ? delegate : method.invoke(provider, args)));

        View agree = activity.findViewById(R.id.btn_agree);
        // After the page finishes and one second of looper time passes, the offset is 0 with 1000
        // px still below. The balloon is shown and both buttons are disabled.
        client(activity).onPageFinished(webView, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.balloon_terms).getVisibility());
        assertFalse(agree.isEnabled());
        assertFalse(activity.findViewById(R.id.btn_disagree).isEnabled());

        // An offset of 1000 plus the view height equals the range, which is the bottom.
        // onScrollChanged is protected, so it is called by reflection with new position (0, 1000)
        // and old position (0, 0).
        scrolled[0] = 1000;
        ReflectionHelpers.callInstanceMethod(webView, "onScrollChanged", ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, 1000), ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        // At the bottom both buttons become enabled and the tv_balloon view is visible.
        assertTrue(agree.isEnabled());
        assertTrue(activity.findViewById(R.id.btn_disagree).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_balloon).getVisibility());
    }
}
