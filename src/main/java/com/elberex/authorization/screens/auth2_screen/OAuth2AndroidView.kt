/*
 * Runs a login flow in a WebView and turns its final redirect into a result for the presenter.
 * bindView installs a client that loads every navigation by hand. When the shared WebUrlHandler
 * accepts a URL's domain, that URL's query parameters go to presenter.handleResult instead of
 * being loaded. HTTP, network, SSL and console errors are reported to the auth analytics service,
 * and main-frame failures also go to presenter.checkErrors. Call setUrlHandler before openUrl,
 * since both the start address and every redirect check read the handler. Without a handler, the
 * start URI loads unchanged and no redirect is ever caught.
 */
package com.elberex.authorization.screens.auth2_screen

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.security.KeyChain
import android.view.LayoutInflater
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import com.elberex.authorization.R
import com.elberex.authorization.services.WebUrlHandler
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.services.Notifier
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.utils.SupportSslCertificate
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class OAuth2AndroidView : AndroidView<OAuth2Presenter>() {

    var handler: WebUrlHandler? = null


    private val webView: WebView by bind(R.id.web_layout)
    /**
     * Resolved from the application's assembly on first use, which is the first SSL error.
     */
    private val sslConfiguration: SslConfiguration by lazy {
        BaseApp.getApplication().assembly.getInstance(SslConfiguration::class.java)
    }

    private val analyticTracker: AuthAnalyticService by lazy {
        BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)
    }

    override fun bindView(view: View) {
        webView.settings.javaScriptEnabled = true
        //проинициализировали webview
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // With no handler, needOverride is false and every URL is loaded here. When
                // checkDomain accepts a URL, its parsed query parameters go to handleResult, with
                // an empty map if the handler has become null.
                val needOverride = handler?.checkDomain(url) ?: false


                if (needOverride) {
                    // Halts any load still in progress before the result is handed to the
                    // presenter.
                    webView.stopLoading()
                    presenter.handleResult(handler?.getQueryParams(url) ?: HashMap())

                } else {
                    webView.loadUrl(request.url.toString())
                }
                // Returns true both for URLs loaded here by hand and for caught ones, so WebView
                // does not load either itself.
                return true
            }

            // Same routing for versions before N, where WebView passes only the URL string; this
            // path does not call stopLoading first.
            @Suppress("OverridingDeprecatedMember")
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val needOverride = handler?.checkDomain(url) ?: false
                if (needOverride) {
                    presenter.handleResult(handler?.getQueryParams(url) ?: HashMap())
                } else {
                    webView.loadUrl(url)
                }
                return true
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                // Every HTTP error is reported, including subresource ones, but only a main-frame
                // failure reaches the presenter.
                analyticTracker.sendOauthError(errorResponse.statusCode,errorResponse.reasonPhrase.toString())
                if (request.isForMainFrame){
                    presenter.checkErrors(request.url.toString(), errorResponse.statusCode, errorResponse.reasonPhrase ?: "");
                }
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
                // Inside this method, handler is WebView's auth handler and view is the inflated
                // form, both shadowing the outer names. The typed login and password reach proceed
                // only when OK is tapped.
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_oauth2_login, null)
                val login = view.findViewById<EditText>(R.id.login)
                val password = view.findViewById<EditText>(R.id.password)


                val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(context)
                builder.setView(view)
                builder.setPositiveButton(android.R.string.ok) { _, _ -> handler.proceed(login.text.toString(), password.text.toString()) }
                builder.show()
            }

            // Used before M: with no request to ask about, errors are filtered by code rather than
            // by frame.
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String) {
                analyticTracker.sendOauthError(errorCode ,description ?: "")
                if (errorCode != -10 && errorCode != -2) { //игнорируем ERROR_UNSUPPORTED_SCHEME и ERROR_HOST_LOOKUP
                    presenter.checkErrors(failingUrl, errorCode, description ?: "");
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // From M on, a null error is reported as code 0, and only main-frame errors reach
            // checkErrors.
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError?) {
                analyticTracker.sendOauthError(error?.errorCode ?: 0,error?.description?.toString() ?: "")
                if (request.isForMainFrame){
                    presenter.checkErrors(request.url.toString(), error?.errorCode ?: 0, error?.description.toString());
                }
                super.onReceivedError(view, request, error);
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Progress stays visible from the start to the finish of each page load.
                fadeInProgress()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                fadeOutProgress()
            }

            override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
                // The system certificate picker needs an Activity; without one the request falls
                // back to the base class.
                val targetActivity = view?.context as? Activity
                if (targetActivity == null){
                    super.onReceivedClientCertRequest(view, request)
                    return
                }
                // runCatching covers only launching the picker; failures inside the alias callback
                // are caught by the inner try.
                kotlin.runCatching {

                    // The null and -1 arguments give the picker no key type, issuer, host, port or
                    // preselected alias hints.
                    KeyChain.choosePrivateKeyAlias(
                            targetActivity,
                            {
                                when (it) {
                                    // A null alias means no certificate was chosen, so the request
                                    // is cancelled.
                                    null -> request?.cancel()
                                    else -> {
                                        try {
                                            // Chain and key are read for the chosen alias; any
                                            // exception cancels the request instead of proceeding.
                                            val certChain = KeyChain.getCertificateChain(targetActivity, it)
                                            val privateKey = KeyChain.getPrivateKey(targetActivity, it)

                                            request?.proceed(privateKey, certChain)
                                        } catch (e: Exception) {
                                            request?.cancel()
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            },
                            null, null, null, -1, null)
                }.onFailure {
                    request?.cancel()
                    it.printStackTrace()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // A page with a bad certificate still proceeds if the app's own trust manager
                // accepts its chain and the certificate matches the host.
                runCatching {
                    // A host mismatch throws here and goes straight to onFailure. A null error
                    // passes this check but fails below on the missing certificate.
                    check(error?.hasError(SslError.SSL_IDMISMATCH) != true) { "certificate does not match host" }

                    // If getX509Certificate returns null, or handler is null so proceed yields
                    // null, the whole chain is null. The elvis then throws the same "certificate
                    // is null" message.
                    error?.certificate?.let { certificate ->
                        SupportSslCertificate.getX509Certificate(certificate)?.let { originalCert ->
                            sslConfiguration.trustManager.checkServerTrusted(arrayOf(originalCert), "generic")

                            handler?.proceed()
                        }
                    } ?: throw IllegalStateException("error.certificate is null")
                }.onFailure {
                    // Any failure is reported with its message, the load is cancelled and
                    // presenter.onEmpty is called.
                    analyticTracker.sendOauthSslError(it.message ?: "")
                    handler?.cancel()
                    presenter.onEmpty()
                }

            }
        }


        webView.webChromeClient = object : WebChromeClient() {
            // Only ERROR-level messages are reported; returning true marks every message as
            // handled.
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {

                if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR){
                    analyticTracker.sendOauthConsoleError(cm.sourceId(), cm.message())
                }
                return true
            }
        }

    }

    fun showErrorNetwork(errorCode: Int?, description: String?) {
        // Only host lookup failure (-2) shows the connection notice; description and every other
        // code are ignored.
        if (errorCode == -2) {
            showConnectionError()
        }
    }

    fun setUrlHandler(handler: WebUrlHandler?) {

        this.handler = handler
    }

    fun showConnectionError() {
        Notifier.notify(root, R.string.common_internet_connect_error_alert_text, length = Notifier.Length.LONG)
    }

    override fun getLayoutId(): Int = R.layout.screen_oauth

    fun openUrl(uri: String) {
        // When a handler is set, its getContentUri result is loaded in place of uri.
        webView.loadUrl(handler?.getContentUri(uri) ?: uri)
    }

}
