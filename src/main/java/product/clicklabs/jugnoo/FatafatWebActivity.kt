/*
 * Shows one web page in a full-screen WebView under a scrolling title taken from the launching
 * intent. The URL is not passed in the intent; it is read from Data.userData's yeloUserData and
 * loaded only if it is present and valid. Both the back arrow and system back step back through
 * the page history first and close the screen only when there is no history left. The close button
 * always finishes at once. MyAppWebViewClient shows the progress wheel while pages load and shows
 * an alert when a load fails.
 */
package product.clicklabs.jugnoo

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import product.clicklabs.jugnoo.datastructure.YeloUserData
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.ProgressWheel
import product.customer.alfa.R

class FatafatWebActivity : BaseActivity() {
    companion object {
        /**
         * Only the title travels in the intent. The page address is read from Data.userData when
         * the screen is created.
         */
        fun createIntent(context: Context, title: String): Intent {
            val intent = Intent(context, FatafatWebActivity::class.java)
            intent.putExtra("title", title)
            return intent
        }
    }

    private fun onBackClicked(view: View) {
        goBackOrFinish()
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * This relies on url being non-null, which onCreate checks before posting this call.
     */
    private fun loadYeloUrl(yeloUserData: YeloUserData) {
        findViewById<WebView>(R.id.webView)
            .loadUrl(yeloUserData.url!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        val title = intent.getStringExtra("title")

        findViewById<TextView>(R.id.tvTitle).apply {
            setTypeface(Fonts.getTitleTypeface(this@FatafatWebActivity), Typeface.BOLD)
            text = title
            ellipsize = TextUtils.TruncateAt.MARQUEE
            isSelected = true

            isSingleLine = true
        }

        findViewById<WebView>(R.id.webView).apply {
            // The second setCacheMode call replaces the first, so pages are served from the cache
            // when available and from the network otherwise.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT)
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)

            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true

            webChromeClient = object : WebChromeClient() {}
            webViewClient = MyAppWebViewClient()
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackClicked(it)
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onCloseClicked(it)
        }

        // If userData, yeloUserData or its URL is null, or the URL is not valid, nothing is loaded
        // and the WebView stays empty.
        Data.userData?.yeloUserData?.let {
            if (it.url != null && URLUtil.isValidUrl(it.url))
                // post queues the load on the view's message queue, so it runs after onCreate has
                // finished.
                findViewById<WebView>(R.id.webView).post {
                    loadYeloUrl(it)
                }
        }
    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    /**
     * Shared by the back arrow and system back, so both walk through the WebView history before
     * closing the screen.
     */
    fun goBackOrFinish() {
        if(findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            finish()
        }
    }

    inner class MyAppWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The wheel is hidden only if progress is above 70 when a page finishes. A page
            // reporting 100 hides it, but one finishing at 60 leaves it showing.
            if (view != null && view.progress > 70) {
                findViewById<ProgressWheel>(R.id.progressBarWeb).visibility = View.GONE
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The wheel is shown again at the start of every page load.
            findViewById<ProgressWheel>(R.id.progressBarWeb).visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // On a failure the wheel is hidden and the error description is shown in an alert with
            // an empty title.
            findViewById<ProgressWheel>(R.id.progressBarWeb).visibility = View.GONE
            DialogPopup.alertPopup(this@FatafatWebActivity,
                "", error?.description.toString())
        }
    }
}
