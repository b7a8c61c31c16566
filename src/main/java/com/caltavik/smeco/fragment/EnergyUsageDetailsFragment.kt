/*
 * Shows the energy usage page for the selected account inside a WebView, posting the form request
 * itself with OkHttp instead of letting the WebView load the URL. When the view is created, it
 * clears the WebView cookies and reads the energy usage feature's URL from the configuration. It
 * then builds a form body from the selected account and the user's other accounts and posts it. A
 * successful response has its Set-Cookie headers copied into the shared CookieManager, and its
 * HTML is loaded into the WebView with the feature URL as base. The WebView client shows a
 * progress dialog when each page starts and stops it when the page finishes.
 */
package com.caltavik.smeco.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.caltavik.smeco.R
import com.caltavik.smeco.SmecoApp
import com.caltavik.smeco.base.BaseFragment
import com.caltavik.smeco.databinding.FragmentEnergyUseDetailsBinding
import com.caltavik.smeco.model.UserManager
import com.caltavik.smeco.service.ConfigManager
import com.caltavik.smeco.utils.SmecoDialogUtil
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class EnergyUsageDetailsFragment : BaseFragment() {

    private var _binding: FragmentEnergyUseDetailsBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    companion object {
        private const val TAG = "EnergyUsageDetailsFragment"

        @JvmStatic
        fun newInstance(): EnergyUsageDetailsFragment {
            return EnergyUsageDetailsFragment()
        }

        /**
         * Feature name looked up in the configuration to find the URL that is posted to.
         */
        const val FEATURE_ENERGY_USAGE = "energyUsage"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentEnergyUseDetailsBinding.inflate(inflater, container, false)
        // These settings are applied before any content loads, so the HTML later handed over by
        // postURL runs with scripts and storage enabled.
        binding.webview.settings.apply {
            javaScriptEnabled = true
            databaseEnabled = true
            domStorageEnabled = true
        }
        binding.webview.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                stopProgressDialog()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Also fires for the page loaded through loadDataWithBaseURL, so the dialog covers
                // the posted response too.
                getProgressDialog()?.show()
            }
        }

        return binding.root
    }

    private val userAgent: String
        get() {
            // The result is the app name, the fixed "/2.2.6" token, a space, then the platform's
            // default WebView agent string.
            val defaultUserAgent = WebSettings.getDefaultUserAgent(requireContext())
            return requireContext().getString(R.string.app_name) + "/2.2.6" + " " + defaultUserAgent
        }

    @SuppressWarnings("deprecation")
    private fun removeCookies() {
        // API 22 and later use the CookieManager calls directly; older devices wrap the same steps
        // in a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val cookieManager = CookieManager.getInstance()
            // With a null callback, removal completes asynchronously and nothing is notified.
            cookieManager.removeAllCookies(null)
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(binding.webview, true)
        } else if (context != null) {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieManager.flush()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(binding.webview, true)
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cookies are wiped before the request is sent, so the WebView ends up holding only
        // cookies from the response copied in postURL.
        removeCookies()
        val smecoApp = requireActivity().application as SmecoApp
        val config = ConfigManager.getInstance(smecoApp)
        val energyUsageFeature = config.config.getFeatureByName(FEATURE_ENERGY_USAGE)
        if (energyUsageFeature != null) {
            // A missing feature or URL returns silently and leaves the WebView blank.
            val energyUsageUrl = energyUsageFeature.url ?: return
            val selectedAccount = UserManager.getInstance().selectedEnergyAccount
            val selectedAccountId =
                selectedAccount?.accountSummary?.customerAccount
            // Without a selected account id, no request is made and only an error dialog appears.
            if (!selectedAccountId.isNullOrEmpty()) {
                val energyAccountList = UserManager.getInstance().energyAccountList
                var otherAccounts = ""
                // The filter drops null ids, empty ids and the selected id. For example, selected
                // "A" with accounts A, B, null and C gives "B,C". A single account leaves the list
                // empty, giving "otherAccounts=".
                if (energyAccountList.size > 1) {
                    otherAccounts =
                        energyAccountList.filter {
                            val otherId = it?.accountSummary?.customerAccount
                            !otherId.isNullOrEmpty() && selectedAccountId != otherId
                        }.joinToString(separator = ",") {
                            it.accountSummary.customerAccount
                        }
                }
                // With the example above, the posted body is
                // "accountId=A&otherAccounts=B,C&isMobile=true".
                val accountId = "accountId=${selectedAccountId}&otherAccounts=${otherAccounts}"
                postURL(energyUsageUrl, "$accountId&isMobile=true")
            } else {
                SmecoDialogUtil.createOkDialog(requireActivity(),
                    "Error",
                    getString(R.string.generic_error_message),
                    null)
            }

        }
    }

    private fun postURL(energyUsageUrl: String, body: String) {
        // Only the language code is sent, for example "en", with no region.
        val deviceLang = Locale.getDefault().language
        // The token is sent verbatim as Authorization; a null token becomes an empty header value.
        val webToken = UserManager.getInstance().webToken
        val request: Request = Request.Builder()
            .url(energyUsageUrl)
            .addHeader("Cache-Control", "max-age=0")
            .addHeader("Origin", "null")
            .addHeader("Upgrade-Insecure-Requests", "1")
            .addHeader("User-Agent", userAgent)
            .addHeader("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
            .addHeader("Accept-Language", deviceLang)
            .addHeader("Authorization", webToken.orEmpty())
            .addHeader("X-Requested-With", "com.caltavik.smeco")
            .post(body.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull()))
            .build()
        val client = OkHttpClient()
        // enqueue runs the call on OkHttp's background threads, so both callbacks reach views only
        // through webview.post.
        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                binding.webview.post {
                    // Posted to the WebView's UI queue because this callback runs off the main
                    // thread.
                    SmecoDialogUtil.createOkDialog(requireActivity(),
                        "Error",
                        getString(R.string.generic_error_message),
                        null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Non-2xx responses leave the WebView as it was.
                if (response.isSuccessful) {
                    // Hand the response cookies over to the WebView before showing the page
                    val cookies = response.headers("Set-Cookie")
                    for (cookie in cookies) {
                        val uri = Uri.parse(energyUsageUrl)
                        val origin = "${uri.scheme}://${uri.host}"
                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setCookie(origin, cookie)
                    }
                    // The body is read here on the background thread; a missing body loads an
                    // empty page.
                    val htmlBody = response.body?.string() ?: ""
                    binding.webview.post {
                        // Clearing the cache first keeps resources from an earlier load from being
                        // reused. Using the feature URL as base makes relative links and resources
                        // in the HTML resolve against it.
                        binding.webview.clearCache(true)
                        binding.webview.loadDataWithBaseURL(energyUsageUrl,
                            htmlBody,
                            "text/html",
                            "utf-8",
                            null)
                    }

                } else {
                    // Closing releases the connection, and no error dialog is shown for this case.
                    response.close()
                }
            }
        })
    }
}
