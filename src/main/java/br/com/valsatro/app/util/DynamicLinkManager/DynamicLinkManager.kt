/*
 * Resolves a Firebase dynamic link, either from the launching intent or from a given URL, and
 * routes the activity to magic login or partner login; otherwise it tells the caller there is no
 * link. Each fetch registers a complete listener and a failure listener, then posts a timeout on a
 * main-thread handler. The shared timeoutFlag is claimed with getAndSet, so only whichever
 * listener or the timeout gets there first goes on to act. The link's parameters are read into a
 * map, unpacked from the Base64 "p" parameter when present, and then checked for the magic path
 * and the partner callback path.
 */
package br.com.valsatro.app.util.DynamicLinkManager

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.model.Profile
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.gson.JsonObject
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class DynamicLinkManager @Inject constructor(
    private val dynamicLinkAPI: DynamicLinkAPI) {

    private val TAG_DL = "DynamicLinkManager"

    /**
     * Timeout runnables run on the UI thread; removeCallbacksAndMessages(null) drops every
     * runnable still pending on this handler.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Once completion, failure, timeout or error handling sets this flag, getAndSet makes any
     * later listener or the timeout find it already true and do nothing.
     */
    private val timeoutFlag = AtomicBoolean(false)

    private fun getEncodedParams(url: Uri): Map<String, String> {
        // Os parâmetros podem vir codificados em Base64 num único parâmetro "p".

        val encodedParams = url.getQueryParameter("p")
        // If Base64 decoding or parsing throws, an empty map is returned, so neither an email nor
        // a callback parameter is found.
        if (encodedParams != null) {
            return try {
                val decodedParams = String(Base64.decode(encodedParams, Base64.DEFAULT), Charset.defaultCharset())
                val updatedUrl = Uri.parse("https://app.example/$decodedParams")

                updatedUrl.splitQuery()

            } catch (e: Exception) {

                mutableMapOf()
            }
        }

        return url.splitQuery()
    }

    private fun handleDynamicLinkTaskResult(
            task: Task<PendingDynamicLinkData>,
            activity: AppCompatActivity,
            dynamicLinkCallback: DynamicLinkCallback
    ) {
        // Clears the pending timeout so it cannot fire after this result has been handled.
        timeoutHandler.removeCallbacksAndMessages(null)
        // task.result is read before isSuccessful is checked; any exception it throws goes to the
        // listener's catch block and then to onFetchLinkError.
        val link = task.result?.link

        if (task.isSuccessful && link != null) {
            Timber.tag("PARTNERFLUXO").d(">>task foi sucesso")
            val stringLink = link.toString()

            val encodedParams = getEncodedParams(link)
            val emailLink = (activity.intent)?.data.toString()

            Timber.tag(TAG_DL).d(stringLink)

            Timber.tag("EMAILFLUXO").d(">>emailLink = $emailLink")

            // A "/magic" link starts magic login only for a logged-out profile; a logged-in user
            // falls through to the partner check and then to whenThereIsNoLink.
            if (stringLink.contains("/magic")) {
                val profile = Profile.getProfile()
                if (!profile.isLogged) {
                    handleMagicLogin(encodedParams, activity)
                    dynamicLinkCallback.afterLinkHandle()
                    return
                }
            }

            // The partner flow needs both the "/dynamic_link" path text and a "callback"
            // parameter; handleDynamicPartner calls back asynchronously, which is why this method
            // returns at once.
            if (stringLink.contains("/dynamic_link") && encodedParams.containsKey("callback")) {
                Timber.tag("PARTNERFLUXO").d(">>acionou partner")
                handleDynamicPartner(encodedParams["callback"], activity, dynamicLinkCallback)
                return
            }

            Timber.tag("PARTNERFLUXO").d(">>nao acionou nenhum caso")
            dynamicLinkCallback.whenThereIsNoLink()

        } else {
            Timber.tag("PARTNERFLUXO").d(">>task foi erro")
            dynamicLinkCallback.whenThereIsNoLink()
        }
    }

    /**
     * Retrofit calls onResponse for non-2xx statuses as well, in which case body() is null and the
     * metadata sent to the "login" route becomes "{}".
     */
    private fun handleDynamicPartner(encodedUrl: String?, activity: AppCompatActivity, dynamicLinkCallback: DynamicLinkCallback) {
        if (encodedUrl != null) {
            try {

                val url = URLDecoder.decode(encodedUrl, "UTF-8")
                val partnerCall = dynamicLinkAPI.getFromPartnerUrl(url)
                partnerCall.enqueue(object : Callback<PartnersResponse> {
                    override fun onFailure(call: Call<PartnersResponse>, t: Throwable) {
                        Timber.tag("PARTNERFLUXO").d("Url ==> $url ==> GET ERROR")
                        dynamicLinkCallback.whenThereIsNoLink()
                    }

                    override fun onResponse(call: Call<PartnersResponse>, response: Response<PartnersResponse>) {
                        val result = response.body()
                        val metadata = result?.metadata ?: JsonObject()

                        val bundle = Bundle()
                        bundle.putString("LOGIN_PARTNERS_METADATA", metadata.toString())
                        RouTN.route(activity, "login", bundle)
                        Timber.tag("PARTNERFLUXO").d("Url ==> $url ==> GET SUCCESS ==> METADATA: $metadata")
                        dynamicLinkCallback.afterLinkHandle()
                    }
                })
                // Returning here skips the fallback below, so whenThereIsNoLink is reached only
                // for a null value or for an exception thrown before enqueue.
                return
            } catch (e: Exception) {
                Timber.tag("PARTNERFLUXO").d("Url ==> $encodedUrl ==> decode url ERROR")
            }
        } else {
            Timber.tag("PARTNERFLUXO").d("Url ==> null ==> ERROR")
        }
        dynamicLinkCallback.whenThereIsNoLink()
    }

    private fun handleMagicLogin(params: Map<String, String>, activity: AppCompatActivity) {
        val bundle = Bundle()
        // A missing email is passed as an empty string rather than leaving the extra out.
        bundle.putString("magicEmailDynamic", params.getOrElse("email", { "" }))
        RouTN.route(activity, "magic_login", bundle)
    }

    /**
     * Sets the flag so a later listener or the timeout stays silent, clears pending timeouts, and
     * records "dynamicException" before falling back.
     */
    private fun onFetchLinkError(e: Exception, dynamicLinkCallback: DynamicLinkCallback) {
        Timber.tag("PARTNERFLUXO").d(">>pegou a exception => ${e.message}")
        Analytics.customEvent("dynamicException")
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutFlag.set(true)
        dynamicLinkCallback.whenThereIsNoLink()
    }

    /**
     * getQueryParameter returns the first value, so a repeated name keeps its first value, and a
     * null value is stored as "".
     */
    private fun Uri.splitQuery() = mutableMapOf<String, String>().apply {
        queryParameterNames.forEach {
            this[it] = getQueryParameter(it).orEmpty()
        }
    }

    /**
     * The complete listener fires for failed tasks as well as successful ones, so on failure the
     * failure listener and the timeout compete with it for the flag.
     */
    fun fetchDynamicLink(activity: AppCompatActivity, dynamicLinkCallback: DynamicLinkCallback) {
        Timber.tag("PARTNERFLUXO").d(">>start")
        try {
            FirebaseDynamicLinks.getInstance().getDynamicLink(activity.intent)
                    .addOnCompleteListener {
                        Timber.tag("PARTNERFLUXO").d(">>success")
                        try {
                            // If the activity is finishing, the flag is still consumed but nothing
                            // is handled, so no callback is made.
                            if (!timeoutFlag.getAndSet(true) && !activity.isFinishing) {
                                handleDynamicLinkTaskResult(it, activity, dynamicLinkCallback)
                            }
                        } catch (e: Exception) { onFetchLinkError(e, dynamicLinkCallback) }
                    }
                    .addOnFailureListener {
                        Timber.tag("PARTNERFLUXO").d(">>erro")
                        try {
                            if (!timeoutFlag.getAndSet(true) && !activity.isFinishing) {
                                dynamicLinkCallback.whenThereIsNoLink()
                            }
                        } catch (e: Exception) { onFetchLinkError(e, dynamicLinkCallback) }

                    }
        } catch (e: Exception) { onFetchLinkError(e, dynamicLinkCallback) }
        // The 10-second timeout is posted even when listener registration threw, but
        // onFetchLinkError has already set the flag in that case, so the timeout does nothing.
        timeoutHandler.postDelayed({
            if (!timeoutFlag.getAndSet(true) && !activity.isFinishing) {
                Analytics.customEvent("dynamicTimeoutError")
                Timber.tag("PARTNERFLUXO").d(">>timeout")
                dynamicLinkCallback.whenThereIsNoLink()
            }
        }, 10000L)
    }

    /**
     * Resolves an explicit URL with a shorter 3-second timeout; an empty URL sets the flag and
     * falls back at once, so the timeout posted afterwards does nothing.
     */
    fun getDynamicLinkFromUrl(url: String, activity: AppCompatActivity, dynamicLinkCallback: DynamicLinkCallback) {
        try {
            if (url.isNotEmpty()) {
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(Uri.parse(url))
                        .addOnCompleteListener {
                            try {
                                if (!timeoutFlag.getAndSet(true) && !activity.isFinishing) {
                                    handleDynamicLinkTaskResult(it, activity, dynamicLinkCallback)
                                }
                            } catch (e: Exception) { onFetchLinkError(e, dynamicLinkCallback) }
                        }
                        .addOnFailureListener {
                            try {
                                if (!timeoutFlag.getAndSet(true) && !activity.isFinishing) {
                                    dynamicLinkCallback.whenThereIsNoLink()
                                }
                            } catch (e: Exception) { onFetchLinkError(e, dynamicLinkCallback) }
                        }
            } else {
                timeoutFlag.set(true)
                dynamicLinkCallback.whenThereIsNoLink()
            }
        } catch (e: Exception) { onFetchLinkError(e, dynamicLinkCallback) }
        timeoutHandler.postDelayed({
            if (!timeoutFlag.getAndSet(true) && !activity.isFinishing) {
                Analytics.customEvent("dynamicTimeoutError")
                dynamicLinkCallback.whenThereIsNoLink()
            }
        }, 3000L)
    }
}
