/*
 * Shows a rich-push web page in a WebView with JavaScript enabled; the URL comes from the
 * CONTENT_RICH_URL intent extra. onCreate must run setContentView first, then load RichPushConfig
 * to style the close button, then set up the WebView, which starts the load. A main-frame load
 * error swaps in a bundled error page and shows a retry button in place of close. The loadFailed
 * flag, shared by the error callbacks, onPageFinished and retry, decides which button is visible.
 * A link with a non-web scheme or external_link=true goes to another app and finishes this screen.
 * An SSL error stores its handler and opens a dialog, whose positive answer proceeds and negative
 * answer cancels.
 */
package jp.valnerio.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import callback.DialogCallback;
import config.ButtonStyle;
import config.RichPushConfig;
import config.RichPushConfigLoader;
import config.AppConstants;
import dialog.MessageDialog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import sdk.R;
import style.PopupStyle;

public final class BbRichPushActivity extends AppCompatActivity implements DialogCallback {

  public static final Companion COMPANION = new Companion(null);
  /**
   * Holds the handler from the most recent SSL error until the dialog is answered; a later error
   * overwrites it, and it stays set after use.
   */
  private SslErrorHandler sslHandler;
  /**
   * Set to true by either error callback and back to false by retry; onPageFinished only restores
   * the close button while it is false.
   */
  private boolean loadFailed;
  /**
   * Stays null until onCreate loads it; while null or partly empty, the button keeps its layout
   * styling.
   */
  private RichPushConfig richPush;
  private final String tag;

  public BbRichPushActivity() {
    String simpleName = getClass().getSimpleName();
    Intrinsics.checkNotNullExpressionValue(simpleName, "javaClass.simpleName");
    this.tag = simpleName;
  }

  private final void finishActivity() {
    finish();
  }

  /**
   * Accepts only six hex digits without '#'; for example, "FF0000" gives 0xFFFF0000. Null, another
   * length or an unparsable value returns 0, which callers read as unset (six digits always give
   * alpha FF, so white is -1 and never 0).
   */
  private final int parseColor(String hex) {
    if (hex == null || hex.length() != 6) {
      return 0;
    }
    try {
      return Color.parseColor(Intrinsics.stringPlus("#", hex));
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Each of the three values falls back to 0 when the config, its button style or the field is
   * missing. Colors of 0 and sizes at or below 0 leave the layout's look untouched. A size of 14
   * becomes 14f, which Button.setTextSize reads as scaled pixels.
   */
  private final void applyButtonStyle() {
    RichPushConfig backgroundConfig = this.richPush;
    ButtonStyle backgroundStyle;
    int backgroundColor = parseColor((backgroundConfig == null || (backgroundStyle = backgroundConfig.getButtonStyle()) == null) ? null : backgroundStyle.getBackgroundColor());
    RichPushConfig textColorConfig = this.richPush;
    ButtonStyle textColorStyle;
    int textColor = parseColor((textColorConfig == null || (textColorStyle = textColorConfig.getButtonStyle()) == null) ? null : textColorStyle.getTextColor());
    RichPushConfig textSizeConfig = this.richPush;
    int textSize = 0;
    if (textSizeConfig != null) {
      ButtonStyle textSizeStyle = textSizeConfig.getButtonStyle();
      if (textSizeStyle != null) {
        Integer size = textSizeStyle.getTextSize();
        if (size != null) {
          textSize = size;
        }
      }
    }
    // Needs the content view set first, which is why onCreate calls this after setContentView.
    Button button = findViewById(R.id.btn_close);
    if (backgroundColor != 0) {
        button.setBackgroundColor(backgroundColor);
    }
    if (textColor != 0) {
        button.setTextColor(textColor);
    }
    if (textSize > 0) {
        button.setTextSize(textSize * 1.0f);
    }
  }

  private static final void onCloseClick(BbRichPushActivity activity, View view) {
    Intrinsics.checkNotNullParameter(activity, "this$0");
    activity.finishActivity();
  }

  /**
   * Resets the flag before reloading, so a successful load's onPageFinished shows close again. The
   * URL is read from the intent once more, and the null check throws if the extra is missing.
   */
  private static final void onRetryClick(BbRichPushActivity activity, View view) {
    Intrinsics.checkNotNullParameter(activity, "this$0");
    activity.loadFailed = false;
    WebView webView = activity.findViewById(R.id.wb_bb_rich_push);
    String url = activity.getIntent().getStringExtra(Companion.ExtraKey.CONTENT_RICH_URL.getKey());
    Intrinsics.checkNotNull(url);
    webView.loadUrl(url);
  }

  /**
   * Installs both clients before loading: the chrome client handles page UI such as alerts, and
   * the view client handles errors, SSL errors and link routing.
   */
  @SuppressLint({"SetJavaScriptEnabled"})
  private final void setupWebView(WebView webView, String url) {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {

      private final void openExternal(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The viewer starts in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // No installed app takes this link: nothing opens, and the screen closes all the same.
        }
      }

      // Also runs when the error page finishes loading; loadFailed is still true then, so the
      // retry button stays visible.
      @Override
      public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (!BbRichPushActivity.this.loadFailed) {
          findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
          findViewById(R.id.btn_retry).setVisibility(View.GONE);
        }
      }

      @Override
      @TargetApi(23)
      public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        Intrinsics.checkNotNullParameter(webView, "view");
        // A missing image, script or icon leaves the page as it is.
        if (request != null && !request.isForMainFrame()) {
          return;
        }
        // The error page is an app asset whose file name comes from a string resource, and it
        // loads in the same WebView.
        webView.loadUrl(Intrinsics.stringPlus("file:///android_asset/", getString(R.string.error_page_file)));
        BbRichPushActivity.this.loadFailed = true;
        findViewById(R.id.btn_close).setVisibility(View.GONE);
        findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
      }

      // Older platform callback: on API 23 and above, the default version of the request-based
      // override forwards main-frame errors here, but the override above never calls super, so
      // this method is reached only on older versions.
      @Override
      public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (webView != null) {
          webView.loadUrl(Intrinsics.stringPlus("file:///android_asset/", getString(R.string.error_page_file)));
        }
        BbRichPushActivity.this.loadFailed = true;
        findViewById(R.id.btn_close).setVisibility(View.GONE);
        findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // The handler is kept rather than answered here, so the load waits until the dialog's
        // answer calls proceed or cancel.
        BbRichPushActivity.this.sslHandler = handler;
        showSslErrorDialog();
      }

      // Links with a non-web scheme or marked external_link=true open outside and close this screen.
      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri url;
        if (request == null) {
          url = null;
        } else {
          url = request.getUrl();
        }
        String scheme = url == null ? null : url.getScheme();
        // For example, a tel or mailto link goes outside, and so does an https link carrying
        // external_link=true; a plain http or https link falls through.
        if (!Intrinsics.areEqual(scheme, "http") && !Intrinsics.areEqual(scheme, "https")
            || Intrinsics.areEqual(url.getQueryParameter("external_link"), "true")) {
          openExternal(url);
          finishActivity();
          return true;
        }
        // Returning false lets the WebView load the http or https page itself.
        return false;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        if (!Intrinsics.areEqual(uri.getScheme(), "http") && !Intrinsics.areEqual(uri.getScheme(), "https")
            || Intrinsics.areEqual(uri.getQueryParameter("external_link"), "true")) {
          openExternal(uri);
          finishActivity();
          return true;
        }
        return false;
      }
    });
    Intrinsics.checkNotNull(url);
    webView.loadUrl(url);
  }

  /**
   * Plain-style dialog titled from a string resource; the answer comes back through
   * onDialogPositive or onDialogNegative.
   */
  private final void showSslErrorDialog() {
    Bundle bundle = new Bundle();
    bundle.putString(AppConstants.getDialogTitleKey(), getString(R.string.ssl_error_title));
    bundle.putSerializable(AppConstants.getDialogStyleKey(), PopupStyle.NORMAL);
    MessageDialog.COMPANION.newInstance(bundle).show(getSupportFragmentManager(), "SSL_ERROR");
  }

  @Override
  public void onDialogNegative(MessageDialog dialog) {
    Intrinsics.checkNotNullParameter(dialog, "dialog");
    // Stays null until an SSL error has occurred, so an earlier negative answer does nothing.
    SslErrorHandler sslErrorHandler = this.sslHandler;
    if (sslErrorHandler != null) {
      sslErrorHandler.cancel();
    }
  }

  @Override
  public void onDialogPositive(MessageDialog dialog) {
    Intrinsics.checkNotNullParameter(dialog, "dialog");
    SslErrorHandler sslErrorHandler = this.sslHandler;
    if (sslErrorHandler != null) {
      // Lets the pending page load continue past the certificate error.
      sslErrorHandler.proceed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rich_push);
    RichPushConfigLoader.Companion loader = RichPushConfigLoader.COMPANION;
    Context applicationContext = getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
    // Loaded from the application context and stored before applyButtonStyle reads it.
    this.richPush = loader.load(applicationContext);
    applyButtonStyle();
    WebView webView = findViewById(R.id.wb_bb_rich_push);
    Intrinsics.checkNotNullExpressionValue(webView, "findViewById(R.id.wb_bb_rich_push)");
    // The extra may be absent, which makes setupWebView's null check throw after the clients are
    // already installed.
    setupWebView(webView, getIntent().getStringExtra(Companion.ExtraKey.CONTENT_RICH_URL.getKey()));
    // Both listeners pass this activity to the static helpers, which act on its state.
    findViewById(R.id.btn_close).setOnClickListener(view -> onCloseClick(this, view));
    findViewById(R.id.btn_retry).setOnClickListener(view -> onRetryClick(this, view));
  }

  public static final class Companion {

    /**
     * Names the intent extra that carries the page URL; onCreate and retry both read it.
     */
    public enum ExtraKey {
      CONTENT_RICH_URL("key.bb.notification.richUrl");

      private final String key;

      private ExtraKey(String key) {
        this.key = key;
      }

      public final String getKey() {
        return this.key;
      }
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
