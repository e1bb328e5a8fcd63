/*
 * Shows a terms page in a WebView and reports whether the user agrees. onCreate builds a
 * TermsUiModel, applies its colors and sizes to the title, buttons and balloon, then loads the
 * base URL with the API key. The WebViewClient styles the page by script when it finishes, and
 * replaces the agree and disagree buttons with a reload button when the main frame fails. With the
 * NeedScrollToAgree extra, the buttons start disabled, and a ScrollWebView listener attached a
 * second after the page finishes enables them at the bottom. Agreeing stores the time and sends
 * BB_TERMS_AGREED, disagreeing sends BB_TERMS_NOTAGREED, and both close the activity.
 */
package jp.valnerio.activity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import jp.valnerio.sdk.BbManager
import app.database.BbSettingsDao
import dialog.MessageDialog
import jp.valnerio.view.BbTermsBalloonView
import callback.DialogCallback
import app.http.DebugLog
import enums.BbErrorCode
import style.PopupStyle
import config.AppConstants
import sdk.R
import ui.TermsUiModel
import ui.TermsUiModelFactory

class BbTermsActivity : AppCompatActivity(), DialogCallback {
    private val tag = BbTermsActivity::class.java.simpleName
    /**
     * Holds the handler of the latest SSL error until the dialog closes; the code only ever
     * cancels it and never proceeds.
     */
    private var sslErrorHandler: SslErrorHandler? = null
    /**
     * Set by either onReceivedError and cleared by the reload button; while true, onPageFinished
     * leaves the buttons hidden and skips styling, so the asset error page never gets agree
     * buttons.
     */
    private var loadError = false
    /**
     * Null until onCreate; every read goes through ?., so missing style values fall back to the
     * layout or the page defaults.
     */
    private var uiModel: TermsUiModel? = null

    companion object

    /**
     * The layout must inflate this class for R.id.wb_bb_terms, because enableAgreeButtons,
     * updateScrollBalloon and the delayed cast in onPageFinished all treat that view as a
     * ScrollWebView.
     */
    class ScrollWebView : WebView {

        /**
         * Only the two-argument constructor used by layout inflation exists; a null context throws
         * here.
         */
        constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

        private val tag = ScrollWebView::class.java.simpleName

        var listener: OnScrollToBottomListener? = null

        fun isAtBottom(): Boolean {
            // The bottom is reached when the offset covers the range less the view height; with
            // range 3000 and height 1000, any offset of 2000 or more counts. Content shorter than
            // the view makes the left side negative, so it counts as the bottom at once.
            return computeVerticalScrollRange() - measuredHeight <= computeVerticalScrollOffset()
        }

        /**
         * True once more than a tenth of the scrollable distance is passed; with range 3000 and
         * height 1000, an offset above 200 qualifies.
         */
        fun hasScrolledPastThreshold(): Boolean {
            val offset = computeVerticalScrollOffset().toFloat()
            val range = (computeVerticalScrollRange() - measuredHeight).toFloat()
            val ratio = offset / range
            return ratio > 0.1f
        }

        /**
         * The listener fires on every scroll change, not only at the bottom; its receivers do
         * their own bottom and threshold checks.
         */
        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            super.onScrollChanged(l, t, oldl, oldt)
            if (isAtBottom()) {
                DebugLog.logger.debug(tag, "ScrollToBottom")
            }
            listener?.onScrollToBottom()
        }

        interface OnScrollToBottomListener {
            fun onScrollToBottom()
        }
    }

    /**
     * Accepts only six hex characters without a "#": "1a2b3c" becomes the color "#1a2b3c", while
     * null, "fff" or a non-hex string gives null, so the caller keeps the layout's value.
     */
    private fun parseColorOrNull(hex: String?): Int? {
        return if (hex != null && hex.length == 6) {
            try {
                Color.parseColor("#$hex")
            } catch (_: Exception) {
                null
            }
        } else null
    }

    /**
     * Same test as parseColorOrNull but returns a Boolean, because the page styling pastes the hex
     * string into script rather than using a color int.
     */
    private fun isValidColorHex(hex: String?): Boolean {
        if (hex == null || hex.length != 6) return false
        return try {
            Color.parseColor("#$hex")
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Runs once from onCreate before loading, so the title, buttons and balloon are styled even if
     * the page later fails.
     */
    private fun applyUiModelStyle() {
        // タイトル部分
        val titleBgColor = parseColorOrNull(uiModel?.style?.titleBgColor)
        val titleTextColor = parseColorOrNull(uiModel?.style?.titleTextColor)
        val titleTextSize = uiModel?.style?.titleTextSize ?: -1
        DebugLog.logger.debug(tag, "titleBGColor:${titleBgColor}  titleTextColor:$titleTextColor  titleTextSize:$titleTextSize")
        // Any one title style value replaces the action bar with the layout's own title view; with
        // none set, the action bar stays.
        if (titleBgColor != null || titleTextColor != null || titleTextSize != -1) {
            supportActionBar?.hide()
            val titleView = findViewById<TextView>(R.id.tv_title)
            titleView.visibility = View.VISIBLE
            titleBgColor?.let { titleView.setBackgroundColor(it) }
            titleTextColor?.let { titleView.setTextColor(it) }
            if (titleTextSize != -1) {
                // -1 means unset; any other value, zero included, is applied as the text size in
                // sp.
                titleView.textSize = titleTextSize * 1.0f
            }
        }

        val agreeBtnBgColor = parseColorOrNull(uiModel?.style?.agreeBtnBgColor)
        val agreeBtnTextColor = parseColorOrNull(uiModel?.style?.agreeBtnTextColor)
        val disagreeBtnBgColor = parseColorOrNull(uiModel?.style?.disagreeBtnBgColor)
        val disagreeBtnTextColor = parseColorOrNull(uiModel?.style?.disagreeBtnTextColor)
        val btnTextSize = uiModel?.style?.btnTextSize ?: -1
        val agreeBtnView = findViewById<Button>(R.id.btn_agree)
        val disagreeBtnView = findViewById<Button>(R.id.btn_disagree)
        agreeBtnBgColor?.let { agreeBtnView.setBackgroundColor(it) }
        agreeBtnTextColor?.let { agreeBtnView.setTextColor(it) }
        disagreeBtnBgColor?.let { disagreeBtnView.setBackgroundColor(it) }
        disagreeBtnTextColor?.let { disagreeBtnView.setTextColor(it) }
        if (btnTextSize != -1) {
            agreeBtnView.textSize = btnTextSize * 1.0f
            disagreeBtnView.textSize = btnTextSize * 1.0f
        }
        // Hidden unless the AgreeBtnEnable extra is true; onPageFinished applies the same rule
        // when it reveals the buttons.
        if (intent.getBooleanExtra("key.bb.AgreeBtnEnable", false) == false) {
            disagreeBtnView.visibility = View.GONE
        }

        // バルーン部分
        val balloonView = findViewById<BbTermsBalloonView>(R.id.balloon_terms)
        val scrollMessage = intent.getStringExtra("key.bb.ScrollMessage")
        if (scrollMessage != null) {
            balloonView.getTextView().text = scrollMessage
        }
        val balloonBgColor = parseColorOrNull(uiModel?.style?.balloonBgColor)
        val balloonTextColor = parseColorOrNull(uiModel?.style?.balloonTextColor)
        val balloonTextSize = uiModel?.style?.balloonTextSize ?: -1
        balloonBgColor?.let { balloonView.setBgColor(it) }
        balloonTextColor?.let { balloonView.getTextView().setTextColor(it) }
        if (balloonTextSize != -1) {
            balloonView.getTextView().textSize = balloonTextSize * 1.0f
        }

        // Disabled and dimmed here; only enableAgreeButtons turns them back on, once the WebView
        // reports the bottom.
        val needScrollToAgree = intent.getBooleanExtra("key.bb.NeedScrollToAgree", false)
        if (needScrollToAgree) {
            agreeBtnView.isEnabled = false
            agreeBtnView.alpha = 0.6f
            disagreeBtnView.isEnabled = false
            disagreeBtnView.alpha = 0.6f
        }
    }

    /**
     * Passes the current epoch milliseconds as the third of six settings values with null for the
     * rest, then notifies the app and closes; unlike disagreeTerms, it writes to the database.
     */
    private fun agreeTerms() {
        // 利用規約同意時刻保存
        val dao = BbSettingsDao.getInstance()
        dao.updateBbSettings(null, null, System.currentTimeMillis(), null, null, null)
        BbManager.getInstance(applicationContext).sendNotificationToApp(BbErrorCode.BB_TERMS_AGREED, "")
        finish()
    }

    private fun disagreeTerms() {
        BbManager.getInstance(applicationContext).sendNotificationToApp(BbErrorCode.BB_TERMS_NOTAGREED, "")
        finish()
    }

    /**
     * The clients are installed before loadUrl so the first load's events reach them; url must be
     * non-null or the final !! throws.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadTerms(view: WebView, url: String?) {
        // JavaScript has to be on for the evaluateJavascript styling in onPageFinished.
        view.settings.javaScriptEnabled = true
        view.settings.cacheMode = WebSettings.LOAD_DEFAULT
        view.webChromeClient = WebChromeClient()
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished also fires for the asset error page; this check keeps agree
                // buttons and styling off that page.
                if (!loadError) {
                    findViewById<Button>(R.id.btn_agree).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_disagree).visibility = if (intent.getBooleanExtra("key.bb.AgreeBtnEnable", false)) View.VISIBLE else View.GONE
                    findViewById<Button>(R.id.btn_reload).visibility = View.GONE

                    // ページスタイル適用
                    var pageBgColor = "ffffff"
                    var pageTextColor = "000000"
                    var pageTextSize = 12
                    val rawBg = uiModel?.style?.pageBgColor
                    if (rawBg != null && isValidColorHex(rawBg)) pageBgColor = rawBg
                    val rawText = uiModel?.style?.pageTextColor
                    if (rawText != null && isValidColorHex(rawText)) pageTextColor = rawText
                    val rawSize = uiModel?.style?.pageTextSize
                    if (rawSize != null) pageTextSize = rawSize

                    // With the defaults, the script sets the body color to "#000000", the
                    // background to "#ffffff" and the font size to "12pt".
                    val js = "javascript:document.body.style.color = \"#$pageTextColor\"; document.body.style.backgroundColor = \"#$pageBgColor\"; document.body.style.fontSize = \"${pageTextSize}pt\";"
                    view?.evaluateJavascript(js, null)

                    // UI表示制御
                    if (intent.getBooleanExtra("key.bb.NeedScrollToAgree", false)) {
                        findViewById<BbTermsBalloonView>(R.id.balloon_terms).visibility = View.VISIBLE
                    }

                    // Waits one second after the page finishes, then attaches the listener and
                    // runs both checks once, so a page that already fits in the view unlocks the
                    // buttons without any scrolling.
                    Handler().postDelayed({
                        // Throws ClassCastException if the view is not a ScrollWebView.
                        val scrollView = view as ScrollWebView
                        scrollView.listener = object : ScrollWebView.OnScrollToBottomListener {
                            override fun onScrollToBottom() {
                                enableAgreeButtons()
                                updateScrollBalloon()
                            }
                        }
                        enableAgreeButtons()
                        updateScrollBalloon()
                    }, 1000)
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // Loads the bundled error page from assets and shows only the reload button; the
                // request-based overload below takes the same steps for main-frame failures.
                view?.loadUrl("file:///android_asset/" + getString(R.string.error_page_file))
                loadError = true
                findViewById<Button>(R.id.btn_agree).visibility = View.GONE
                findViewById<Button>(R.id.btn_disagree).visibility = View.GONE
                findViewById<Button>(R.id.btn_reload).visibility = View.VISIBLE
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
                // A missing image, script or icon leaves the terms page as it is.
                if (request?.isForMainFrame == false) return
                view.loadUrl("file:///android_asset/" + getString(R.string.error_page_file))
                loadError = true
                findViewById<Button>(R.id.btn_agree).visibility = View.GONE
                findViewById<Button>(R.id.btn_disagree).visibility = View.GONE
                findViewById<Button>(R.id.btn_reload).visibility = View.VISIBLE
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // Credentials go only to a host that equals the host of AppConstants.baseUrl,
                // compared without case; any other host, or a base URL with no host, cancels the
                // challenge.
                val termsHost = Uri.parse("${AppConstants.baseUrl}").host
                if (host != null && termsHost != null && host.equals(termsHost, ignoreCase = true)) {
                    handler?.proceed(AppConstants.username, AppConstants.password)
                } else {
                    handler?.cancel()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The page and the credentials never go over an untrusted connection: an earlier
                // error's load is cancelled now, this one when the dialog closes.
                sslErrorHandler?.cancel()
                // Kept so that onDialogPositive or onDialogNegative can cancel this load when the
                // dialog closes.
                sslErrorHandler = handler
                showSslErrorDialog()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false keeps every link navigation inside this WebView.
                return false
            }
        }
        view.loadUrl(url!!)
    }

    private fun showSslErrorDialog() {
        val bundle = Bundle()
        bundle.putString(AppConstants.messageExtraKey, getString(R.string.ssl_error_message))
        bundle.putSerializable(AppConstants.dialogTypeKey, PopupStyle.POPUP)
        MessageDialog.newInstance(bundle).show(supportFragmentManager, "SSL_ERROR")
    }

    /**
     * Both dialog buttons cancel the pending load, so the dialog only closes and the certificate
     * is never accepted.
     */
    override fun onDialogPositive(dialog: MessageDialog) {
        sslErrorHandler?.cancel()
    }

    override fun onDialogNegative(dialog: MessageDialog) {
        sslErrorHandler?.cancel()
    }

    /**
     * Turns both buttons on only at the bottom and only with the NeedScrollToAgree extra; without
     * that extra they were never disabled, so nothing changes.
     */
    fun enableAgreeButtons() {
        val scrollWebView = findViewById<ScrollWebView>(R.id.wb_bb_terms)
        if (scrollWebView.isAtBottom() && intent.getBooleanExtra("key.bb.NeedScrollToAgree", false)) {
            findViewById<Button>(R.id.btn_agree).apply {
                isEnabled = true
                alpha = 1.0f
            }
            findViewById<Button>(R.id.btn_disagree).apply {
                isEnabled = true
                alpha = 1.0f
            }
        }
    }

    /**
     * Shows the balloon once the view is at the bottom or past the ten percent threshold; this
     * method never hides it.
     */
    fun updateScrollBalloon() {
        val scrollWebView = findViewById<ScrollWebView>(R.id.wb_bb_terms)
        if (scrollWebView.isAtBottom() || scrollWebView.hasScrolledPastThreshold()) {
            val balloon = findViewById<BbTermsBalloonView>(R.id.balloon_terms)
            balloon.show()
        }
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        // --- UIModel生成 ---
        uiModel = TermsUiModelFactory.create(applicationContext)
        DebugLog.logger.debug(tag, "uiModel:$uiModel")

        // --- UIModelでStyleを一括適用 ---
        applyUiModelStyle()

        val webView = findViewById<WebView>(R.id.wb_bb_terms)
        // The API key extra is appended as the key query parameter; the reload button rebuilds the
        // same URL.
        val url = AppConstants.baseUrl + "?key=" + intent.getStringExtra("key.bb.apiKey")
        loadTerms(webView, url)

        findViewById<Button>(R.id.btn_agree).setOnClickListener { agreeTerms() }
        findViewById<Button>(R.id.btn_disagree).setOnClickListener { disagreeTerms() }
        findViewById<Button>(R.id.btn_reload).setOnClickListener {
            // Clearing loadError first lets the next onPageFinished reveal the buttons and style
            // the page again.
            loadError = false
            findViewById<WebView>(R.id.wb_bb_terms).loadUrl(AppConstants.baseUrl + "?key=" + intent.getStringExtra("key.bb.apiKey"))
        }
    }
}
