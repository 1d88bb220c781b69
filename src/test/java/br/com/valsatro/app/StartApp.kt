package br.com.valsatro.app

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import br.com.valsatro.app.activity.splash.SplashActivity
import br.com.valsatro.app.firebase.RemoteConfigManager
import br.com.peldatec.politicalagreement.PoliticalAgreementActivity
import br.com.valsatro.server.BackendServer
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * README's start command: the host's part. It starts the stand-in server, points the app at it through
 * its own settings (debug_url; Host's url for the quarenex modules) and the remote config's challenge pages, starts the launcher activity, follows each activity the app starts and
 * runs each of its services that it starts, printing what each screen shows. The user's part is only
 * what the start needs: it accepts the terms of use, and with -Dlogin=e-mail:password makes that
 * account on the server and types it into the log-in chat, then starts the app again from its
 * launcher, now logged in; -Dpng=DIR also draws each screen to DIR.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val host = Host()
        val login = System.getProperty("login")?.split(":", limit = 2)
        login?.let { host.register(it[0], it[1]) }
        val answers = login.orEmpty().toMutableList()
        host.launch()
        follow(host, answers)
        if (login != null) {
            println("-- started again from the launcher, logged in")
            host.launch()
            follow(host, answers)
        }
        host.stop()
    }

    private fun follow(host: Host, answers: MutableList<String>) {
        var shown = ""
        var quiet = 0
        while (quiet < 50) {
            host.settle()
            val top = host.top() ?: break
            val screen = describe(top)
            if (screen == shown) {
                quiet++
            } else {
                println(screen)
                System.getProperty("png")?.let { draw(top, File(it, "${host.screens.size}-${top.javaClass.simpleName}.png")) }
                shown = screen
                quiet = 0
            }
            // the user answers a screen that has stopped changing for half a second
            if (quiet == 5 && !host.acceptTerms() && answers.isNotEmpty() && host.type(answers.first())) answers.removeAt(0)
        }
    }

    /** The app as its host runs it: the stand-in server, the setting that points at it, and the activities started. */
    class Host {
        val app: Context = ApplicationProvider.getApplicationContext()
        val server: BackendServer = BackendServer.start(0)
        val screens = mutableListOf<Activity>()

        init {
            // what a device does before the app's code runs: the manifest's content providers start
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
            }
            app.getSharedPreferences("locale", Context.MODE_PRIVATE).edit()
                .putString("debug_url", server.baseUrl() + BackendServer.API_PATH).commit()
            // the quarenex modules' host, as ChangeHostActivity sets it
            app.getSharedPreferences("quarenex_host", Context.MODE_PRIVATE).edit().putString("url", server.baseUrl()).commit()
            // the remote config service's part, as a fetch gives it: the challenge pages are the stand-in server's root page,
            // the other values the app's defaults, once the app has set them
            val config = FirebaseRemoteConfig.getInstance()
            val challenge = server.baseUrl() + "/?email=%email%"
            RemoteConfigManager.HAS_EXPLORER_IN_MENU
            awaitConfig { config.all.containsKey("valsatro_plans") }
            config.setDefaultsAsync(config.all.mapValues { it.value.asString() } + mapOf("free_challenge_url" to challenge, "premium_challenge_url" to challenge))
            awaitConfig { config.getString("free_challenge_url") == challenge }
            // a device without Play services: the ad id service can't be bound (Facebook's SDK would wait for it for good)
            shadowOf(app as android.app.Application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        }

        /** Waits up to five seconds for the remote config's stores, which work on their own threads. */
        private fun awaitConfig(done: () -> Boolean) {
            for (i in 0 until 100) if (done()) return else Thread.sleep(50)
        }

        fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) =
            start(intent.setClass(app, SplashActivity::class.java))

        /** Opens the app's link as the system hands it to the launcher. */
        fun open(link: String) = launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)))

        fun start(intent: Intent) {
            val target = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?.let { android.content.ComponentName(it.packageName, it.name) }
            if (target == null) {
                println("-- opens outside the app: ${intent.action} ${intent.dataString}")
                return
            }
            val type = Class.forName(target.className).asSubclass(Activity::class.java)
            screens += Robolectric.buildActivity(type, intent.setComponent(target)).setup().get()
        }

        /** Lets the app work a tenth of a second (its threads and its clock) and starts what it asked to start. */
        fun settle() {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            while (true) start(shadowOf(app as android.app.Application).nextStartedActivity ?: break)
            while (true) {
                val service = shadowOf(app as android.app.Application).nextStartedService ?: break
                val type = service.component?.className?.takeIf { it.startsWith(app.packageName) } ?: continue
                Robolectric.buildService(Class.forName(type).asSubclass(Service::class.java), service).create().startCommand(0, 1)
            }
        }

        fun top(): Activity? = screens.lastOrNull { !it.isFinishing && !it.isDestroyed }

        /** Waits up to ten seconds of the app's work for the screen in front to be of the given type. */
        fun <T : Activity> await(type: Class<T>, ready: (T) -> Boolean = { true }): T {
            repeat(100) {
                settle()
                val top = top()
                if (type.isInstance(top) && ready(type.cast(top)!!)) return type.cast(top)!!
            }
            throw AssertionError("no ${type.simpleName} in front, but ${top()?.let(::describe)}")
        }

        /** Ticks every term and accepts them, when the terms of use are in front. */
        fun acceptTerms(): Boolean {
            val screen = top()?.takeIf { it is PoliticalAgreementActivity } ?: return false
            fun tick(view: View) {
                if (view is CheckBox && !view.isChecked) view.performClick()
                if (view is ViewGroup) for (i in 0 until view.childCount) tick(view.getChildAt(i))
            }
            tick(screen.window.decorView)
            screen.findViewById<View>(br.com.peldatec.politicalagreement.R.id.ctaPoliticalButton)?.performClick()
            return true
        }

        /** Types the text into the log-in chat's field and sends it, when the chat asks for one. */
        fun type(text: String): Boolean {
            val field = top()?.findViewById<TextView>(R.id.edtMessage)?.takeIf { it.isShown } ?: return false
            field.text = text
            top()?.findViewById<View>(R.id.imgMessage)?.performClick()
            return true
        }

        /** Makes the account on the stand-in server and gives its token. */
        fun register(email: String, password: String): String =
            post("users", mapOf("email" to email, "password" to password, "name" to email.substringBefore('@')), null)
                .get("authentication_token").asString

        /** The account, made on the server, is on the device as a log-in today leaves it, its terms of use accepted. */
        fun logIn(email: String, password: String): String {
            app.getSharedPreferences("POLITICAL_AGREEMENT", Context.MODE_PRIVATE).edit()
                .putLong("ACCEPTED_TERMS_DATE_KEY", System.currentTimeMillis()).commit()
            val profile = br.com.valsatro.app.model.Profile.getProfile()
            profile.email = email
            profile.apiToken = register(email, password)
            profile.update()
            return profile.apiToken
        }

        /** A form posted to the stand-in server, as the given account, and its answer. */
        fun post(path: String, form: Map<String, String>, token: String?): JsonObject =
            send("POST", path, form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }, token)

        /** A request with the body (a form or JSON; none for GET) to the stand-in server, as the given account, and its answer. */
        fun send(method: String, path: String, body: String, token: String?): JsonObject {
            val connection = URL(server.baseUrl() + BackendServer.API_PATH + "/" + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            token?.let { connection.setRequestProperty("X-API-KEY", it) }
            if (method != "GET") {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            check(connection.responseCode == 200) { "the stand-in server refused $path: ${connection.responseCode}" }
            return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
        }

        fun stop() = server.stop()
    }

    companion object {
        /** The view and all within it. */
        fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

        /** A tap on the row, card or button that shows the text. */
        fun tap(screen: Activity, text: String) = tap(screen.window.decorView, text)

        fun tap(root: View, text: String) {
            var view: View = views(root).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }
            while (!view.hasOnClickListeners()) view = view.parent as View
            view.performClick()
        }

        /** The screen's views of the id. */
        fun find(screen: Activity, id: Int) = views(screen.window.decorView).filter { it.id == id }

        /** The screen's title and the texts it shows, its open dialog's too, one per line. */
        fun describe(activity: Activity): String {
            val lines = mutableListOf("== ${activity.javaClass.simpleName}: ${activity.title}")
            fun walk(view: View) {
                if (view.visibility != View.VISIBLE) return
                if (view is TextView) {
                    val text = view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.let { "[$it]" }
                    if (!text.isNullOrBlank()) lines += "  " + text.trim().replace('\n', ' ')
                }
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
                lines += "  -- dialog:"
                walk(it)
            }
            return lines.joinToString("\n")
        }

        fun draw(activity: Activity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
