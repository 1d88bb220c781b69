/*
 * Runs the log-in as a conversation: bot lines and the user's answers go into one list shown by
 * LoginChatAdapter, and inputContainer holds either one text field or a row of answer buttons. The
 * step field says what the next typed text means. submit routes that text by step, and each server
 * call sets step to WAIT until its callback asks the next question or restores the step to retry.
 * A known e-mail leads to the password and then RestoreActivity; an unknown one leads to the name,
 * a new password, registration and the wizard. With RouTN.INITIAL_VALUE it instead offers fasting
 * choices loaded through RxJava, or a subscriber greeting.
 */
package br.com.valsatro.app.activity.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.quarenex.auth.Auth
import br.com.valsatro.app.R
import br.com.valsatro.app.activity.data.RestoreActivity
import br.com.valsatro.app.activity.login.questions.WizardActivities
import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.api.model.ProfileApi
import br.com.valsatro.app.fasting.activity.ProtocolDetailActivity
import br.com.valsatro.app.fasting.activity.ProtocolEditActivity
import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.model.Protocol
import br.com.valsatro.app.fasting.utils.FastingPeriodShared
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.FirstScreen
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.model.LoginChatMessage
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.User
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.JsonUtil
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.view.adapter.LoginChatAdapter
import br.com.valsatro.app.view.dialog.LoginChatEditText
import br.com.valsatro.app.view.dialog.LoginChatEditText.ChatInputType

import com.google.gson.internal.LinkedTreeMap
import com.vdurmont.emoji.EmojiParser

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.TimeZone

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The log-in chat: the bot asks the e-mail, then the password of an account or the name and a new
 * password of a new one. With RouTN.INITIAL_VALUE it runs one of the onboarding conversations.
 */
class LoginChatActivity : AppCompatActivity() {

    /**
     * WAIT means no typed answer is expected, so submit drops input; this holds while a server
     * call or a row of buttons is pending. Each other step names what the next typed text is taken
     * as.
     */
    private enum class Step { WAIT, EMAIL, PASSWORD, NAME, NEW_PASSWORD }

    /**
     * add is the only place that appends, and it notifies the adapter of the new index each time.
     */
    private val messages = ArrayList<LoginChatMessage>()
    /**
     * RxJava subscriptions made by load; onDestroy clears them, so a reply after the screen is
     * gone does not reach its callbacks.
     */
    private val disposables = CompositeDisposable()
    private lateinit var adapter: LoginChatAdapter
    private lateinit var recyclerChat: RecyclerView
    private lateinit var inputContainer: LinearLayout
    private lateinit var txtForgotPassword: View
    /**
     * The current text field, replaced by each ask; null until the first ask, and left as it is
     * while choices shows buttons.
     */
    private var input: LoginChatEditText? = null
    private var step = Step.WAIT
    /**
     * Time given to the latest bot message; the next bot message gets at least this plus the
     * ellipsis time.
     */
    private var lastBotTime = 0L
    /**
     * Set only after checkEmail gets a successful reply, and then sent by login, register and
     * resetPassword.
     */
    private var email = ""
    /**
     * The typed name with emoji turned into text aliases by EmojiParser; register sends it.
     */
    private var name = ""
    /**
     * Ids of the opt-ins the server marks as default, filled by checkEmail for a new account and
     * sent by register.
     */
    private val optins = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null for a plain log-in; any value picks one of the branches of the when below.
        val state = intent.getStringExtra(RouTN.INITIAL_VALUE)
        // Only a plain log-in can be handed to a form screen; in that case handOn has started that
        // screen and finished this one, so no layout is set.
        if (state == null && handOn()) return

        setContentView(R.layout.activity_login_chat)
        recyclerChat = findViewById(R.id.recyclerChat)
        inputContainer = findViewById(R.id.inputContainer)
        txtForgotPassword = findViewById(R.id.txtForgotPassword)
        txtForgotPassword.setOnClickListener { resetPassword() }
        adapter = LoginChatAdapter(messages, this)
        // stackFromEnd keeps the newest messages at the bottom, as in a chat.
        recyclerChat.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        recyclerChat.adapter = adapter

        // Both protocol branches finish this activity after opening the chosen screen; detail gets
        // the id as a string, edit gets it as is. Any other state falls to the log-in, but without
        // the extra button, because state is not null there.
        when (state) {
            "fasting_start" -> chooseProtocol { ProtocolDetailActivity.open(this, it.title, it.id.toString()) }
            "fasting_protocol_edit" -> chooseProtocol { ProtocolEditActivity.open(this, it.title, it.id) }
            "fasting_free" -> chooseFreeFasting()
            RouTN.SUBSCRIBE_STATE -> {
                bot(R.string.chat_new_subscriber)
                choices(listOf(getString(R.string.chat_continue))) { openMain() }
            }
            else -> startLogin(state == null)
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /** The flags that give the log-in to one of the form screens instead of the chat. */
    private fun handOn(): Boolean {
        // The simplified log-in wins when both flags are set. With neither flag, the else returns
        // false from handOn itself and the chat stays.
        val screen = when {
            resources.getBoolean(R.bool.feature_simplified_login) -> LoginSimplifiedActivity::class.java
            resources.getBoolean(R.bool.login_extra_fields) -> LoginActivity::class.java
            else -> return false
        }
        startActivity(Intent(this, screen))
        finish()
        return true
    }

    /**
     * offerFacebook is true only for a plain log-in. The button is shown only if the feature flag
     * is also on, and it leaves for LoginIntroActivity.
     */
    private fun startLogin(offerFacebook: Boolean) {
        if (offerFacebook && resources.getBoolean(R.bool.feature_facebook_login)) {
            findViewById<View>(R.id.buttonFacebook).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    startActivity(Intent(this@LoginChatActivity, LoginIntroActivity::class.java))
                    finish()
                }
            }
        }
        // The greeting comes first, so the e-mail question follows it after one ellipsis delay.
        bot(R.string.chat_hello)
        ask(R.string.chat_ask_email, ChatInputType.EMAIL, Step.EMAIL)
        // A magic link brings the e-mail along: it is answered as if typed.
        intent.getStringExtra(RouTN.MAGIC_EMAIL_DYNAMIC)?.takeIf { it.isNotBlank() }?.let { submit(it.trim()) }
    }

    /**
     * Posts the question with args as its format arguments, moves to next and puts a fresh
     * LoginChatEditText of the given type in the container. The forgot-password link shows only
     * while the password of an existing account is asked.
     */
    private fun ask(@StringRes question: Int, type: ChatInputType, next: Step, vararg args: Any) {
        bot(question, *args)
        step = next
        txtForgotPassword.visibility = if (next == Step.PASSWORD) View.VISIBLE else View.GONE
        // Clearing first keeps one input at a time, whether a field or a row of buttons.
        inputContainer.removeAllViews()
        val field = LoginChatEditText(this, type)
        field.addToContainer(inputContainer)
        field.imgMessage.setOnClickListener { submit(field.edtMessage.text.toString().trim()) }
        // The send icon and the keyboard action both submit the trimmed text; returning true marks
        // the action as handled.
        field.edtMessage.setOnEditorActionListener { _, _, _ -> submit(field.edtMessage.text.toString().trim()); true }
        field.setFocus()
        input = field
    }

    /**
     * Echoes the answer, then acts on it by step. A rejected answer leaves step unchanged, so the
     * same field takes the retry.
     */
    private fun submit(text: String) {
        // While the chat waits for the server or for a button pick, typed text is dropped without
        // an echo.
        if (step == Step.WAIT) return
        // An empty answer is not echoed; the bot asks again and step stays.
        if (text.isEmpty()) {
            bot(R.string.chat_empty_field)
            return
        }
        // Passwords are echoed as one dot per character; a six-character password shows as six
        // dots.
        val secret = step == Step.PASSWORD || step == Step.NEW_PASSWORD
        add(LoginChatMessage.TYPE_ANSWER, if (secret) "•".repeat(text.length) else text)
        // The field is emptied after the echo, whatever happens next.
        input?.edtMessage?.setText("")
        when (step) {
            // A malformed e-mail or no connection keeps step at EMAIL; only a well-formed e-mail
            // typed while online reaches the server.
            Step.EMAIL -> when {
                input?.isValidEmail(text) != true -> bot(R.string.invalid_email)
                !TNUtil.isOnline() -> bot(R.string.error_offline_msg)
                else -> checkEmail(text)
            }
            Step.PASSWORD -> if (TNUtil.isOnline()) login(text) else bot(R.string.error_offline_msg)
            Step.NAME -> {
                // The name is stored with aliases, while the next question is formatted with the
                // text as typed.
                name = EmojiParser.parseToAliases(text)
                ask(R.string.chat_ask_new_password, ChatInputType.PASSWORD, Step.NEW_PASSWORD, text)
            }
            // A password that TNUtil.isValidPassword rejects keeps step at NEW_PASSWORD, and the
            // bot shows the password rule.
            Step.NEW_PASSWORD -> when {
                !TNUtil.isValidPassword(text) -> bot(R.string.password_config)
                !TNUtil.isOnline() -> bot(R.string.error_offline_msg)
                else -> register(text)
            }
            Step.WAIT -> Unit
        }
    }

    /**
     * Asks the server whether the e-mail has an account. success false returns to EMAIL without
     * keeping the e-mail; exists true leads to the password, and otherwise to the name for a new
     * account.
     */
    private fun checkEmail(text: String) {
        // WAIT lasts until the callback, so a second send cannot start another check.
        step = Step.WAIT
        ClientAPI.getProtocol().checkEmail(text, object : Callback<LinkedTreeMap<*, *>> {
            override fun success(json: LinkedTreeMap<*, *>, response: Response?) {
                // A missing key reads as false, so a reply without success counts as an error.
                if (!JsonUtil.getBoolean(json, "success", false)) {
                    bot(R.string.an_error_has_occurred_try_again)
                    step = Step.EMAIL
                    return
                }
                email = text
                if (JsonUtil.getBoolean(json, "exists", false)) {
                    ask(R.string.chat_ask_password, ChatInputType.PASSWORD, Step.PASSWORD)
                } else {
                    // No form to show the opt-ins on, so each keeps its default.
                    optins.clear()
                    // Opt-ins 3 and 5, where only 5 has default true, leave optins as [5]; an
                    // entry with no id adds 0.
                    JsonUtil.getList(json, "optins").filter { JsonUtil.getBoolean(it, "default", false) }
                        .mapTo(optins) { JsonUtil.getInt(it, "id", 0) }
                    ask(R.string.chat_ask_name, ChatInputType.TEXT, Step.NAME)
                }
            }

            // A failure returns to EMAIL, with the status worded by failed.
            override fun failure(error: RetrofitError) = failed(error, Step.EMAIL)
        })
    }

    private fun login(password: String) {
        step = Step.WAIT
        ClientAPI.getProtocol().login(email, password, object : Callback<ProfileApi> {
            override fun success(profileApi: ProfileApi, response: Response) = signIn(profileApi, response, false)

            // Passing true makes a 403 read as a wrong password, and step returns to PASSWORD to
            // retry.
            override fun failure(error: RetrofitError) = failed(error, Step.PASSWORD, true)
        })
    }

    private fun register(password: String) {
        step = Step.WAIT
        ClientAPI.getProtocol().register(email, password, name, optins, null, null, object : Callback<ProfileApi> {
            override fun success(profileApi: ProfileApi, response: Response) = signIn(profileApi, response, true)

            // failed sets WAIT, and ask then moves to EMAIL, so after a failed registration the
            // flow starts again from the e-mail.
            override fun failure(error: RetrofitError) {
                failed(error, Step.WAIT)
                ask(R.string.chat_ask_email, ChatInputType.EMAIL, Step.EMAIL)
            }
        })
    }

    /**
     * Runs from the link shown only at the PASSWORD step, so email holds the checked address. step
     * is not changed here; a failure restores whatever step is current when the failure arrives.
     */
    private fun resetPassword() {
        ClientAPI.getProtocol().resetPassword(email, object : Callback<Response> {
            override fun success(result: Response?, response: Response?) = bot(R.string.you_receive_an_email_reset_your_password)

            override fun failure(error: RetrofitError) = failed(error, step)
        })
    }

    /** The server's answer as the bot's message, as the log-in screens word it. */
    private fun failed(error: RetrofitError, retry: Step, login: Boolean = false) {
        // A null response means no HTTP status came back, as with no network, and reads as
        // offline. A 403 reads as a wrong password only for login; for other calls it reads as no
        // registration.
        bot(when (error.response?.status) {
            null -> R.string.error_offline_msg
            400 -> R.string.fill_in_the_fields_correctly_try_again
            401 -> R.string.you_are_not_allowed_to_do_this_procedure
            403 -> if (login) R.string.your_password_is_incorrect_try_again else R.string.you_do_not_have_registration
            409 -> R.string.the_email_is_in_use
            422 -> R.string.the_email_is_not_valid
            else -> R.string.an_error_has_occurred_try_again
        })
        // Set after the message: retry reopens input at that step, while WAIT keeps it closed.
        step = retry
    }

    /** Stores the account, then a known user restores the data and a new one answers the wizard. */
    private fun signIn(profileApi: ProfileApi, response: Response, created: Boolean) {
        // User receives the whole response body parsed from its string, while the stored profile
        // takes its fields from ProfileApi.
        User.setData(JsonUtil.fromString(ClientAPI.responseToString(response)))
        val profile = Profile.getProfile()
        profileApi.clone(profile)
        // A new account is marked as first access with purchasedRestore on; a known account keeps
        // the values that clone copied.
        profile.firstAccess = created
        if (created) profile.purchasedRestore = true
        profile.update()
        Auth.setSubscriber(profileApi.subscriber)
        // The token and features are set only when present; the subscriber flag is set every time.
        profileApi.quarenexAuthToken?.let { Auth.setAuth(it) }
        profileApi.features?.let { Auth.setFeatures(it) }
        // A new user goes through WizardActivities, whose end routes to the first screen; this
        // branch does not finish the activity, while the log-in branch does.
        if (created) {
            Analytics.signUp("email")
            WizardActivities.start(this) { RouTN.route(it as AppCompatActivity, FirstScreen.DEFAULT_FIRST_SCREEN) }
        } else {
            Analytics.login("email")
            TNUtil.newSetAnswerPreferences()
            startActivity(Intent(this, RestoreActivity::class.java))
            finish()
        }
    }

    private fun openMain() {
        RouTN.route(this, FirstScreen.DEFAULT_FIRST_SCREEN)
        finish()
    }

    /**
     * Builds the labels in list order, so the index picked maps back to the same protocol. A retry
     * calls chooseProtocol again, which repeats the question before loading.
     */
    private fun chooseProtocol(open: (Protocol) -> Unit) {
        bot(R.string.chat_choose_protocol)
        load(FastingProtocolApi().retrieveProtocolList(), { chooseProtocol(open) }) { list ->
            val protocols = list.fastingProtocols
            choices(protocols.map { it.title }) {
                // open starts the target screen, then this activity finishes.
                open(protocols[it])
                finish()
            }
        }
    }

    private fun chooseFreeFasting() {
        bot(R.string.chat_choose_free_fasting)
        load(FastingProtocolApi().getFreeProtocol(), { chooseFreeFasting() }) { free ->
            val hours = free.userProtocolPeriod
            choices(hours.map { getString(R.string.chat_hours, it) }) {
                // The instant is taken in UTC when the choice is made, not when the hours were
                // loaded.
                val now = FastingPeriodShared.calendarToInstant(Calendar.getInstance(TimeZone.getTimeZone("UTC")))
                // A pick of 16 hours sends 960 minutes, with hourEnds set to that instant.
                val periods = FastingPeriods(durationInMinutesAPI = hours[it] * 60, hourEnds = now)
                // A failed start retries the whole choice, from the list of hours.
                load(FastingProtocolApi().freeFastingStart(periods), { chooseFreeFasting() }) {
                    RouTN.route(this, "fasting_timer")
                    finish()
                }
            }
        }
    }

    /** Runs a fasting call; a failure is told by the bot, with a button to try again. */
    private fun <T> load(call: Single<T>, retry: () -> Unit, onSuccess: (T) -> Unit) {
        // The call runs on the io scheduler, and both outcomes come back on the main thread, where
        // the views are touched.
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onSuccess(it) }) {
            // Only NO_CONNECTION has its own wording; every other error code shares the response
            // error.
            bot(if (DialogHelper.errorCode(it) == DialogHelper.NO_CONNECTION) R.string.util_error_no_connection else R.string.util_error_response)
            choices(listOf(getString(R.string.util_try_again))) { retry() }
        })
    }

    /** Answer buttons in place of the text field; the one picked becomes the user's message. */
    private fun choices(labels: List<String>, onPick: (Int) -> Unit) {
        // WAIT makes submit drop any text still arriving, because the text field is removed.
        step = Step.WAIT
        inputContainer.removeAllViews()
        // Buttons follow label order, so onPick gets the position in the caller's list.
        labels.forEachIndexed { index, label ->
            inputContainer.addView(Button(this).apply {
                text = label
                setOnClickListener {
                    // The buttons go before the pick runs, so a second tap is impossible; a retry
                    // or the next question adds new ones.
                    inputContainer.removeAllViews()
                    add(LoginChatMessage.TYPE_ANSWER, label)
                    onPick(index)
                }
            })
        }
    }

    private fun bot(@StringRes message: Int, vararg args: Any) = add(LoginChatMessage.TYPE_TECHNONUTRI, getString(message, *args))

    /** Bot messages are spaced by the ellipsis time, so each one is "typed" after the one before. */
    private fun add(type: Int, text: String) {
        var time = System.currentTimeMillis()
        if (type == LoginChatMessage.TYPE_TECHNONUTRI) {
            // If the ellipsis time were 1000 ms, three bot messages added in the same millisecond
            // t would get t, t+1000 and t+2000. A user answer keeps the current time.
            time = maxOf(time, lastBotTime + resources.getInteger(R.integer.chatbot_elipsis_time))
            lastBotTime = time
        }
        messages.add(LoginChatMessage(type, text, time))
        adapter.notifyItemInserted(messages.size - 1)
        // The previous row is rebound as well as the new one is inserted; with a single message
        // there is no previous row.
        if (messages.size > 1) adapter.notifyItemChanged(messages.size - 2)
        recyclerChat.scrollToPosition(messages.size - 1)
    }
}
