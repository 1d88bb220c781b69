/*
 * Drives a turn-by-turn chat with the server. onCreate injects, builds the view model, adds a date
 * row and posts with a null step to get the opening turn. Each successful response appends its
 * messages and, if it asks for input, shows one field. A valid answer is echoed, stored by the
 * input's key and posted with that key as the step; a turn without input leaves the input area
 * empty.
 */
package br.com.quarenex.chat

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.Status
import br.com.quarenex.chat.di.ChatInjector
import br.com.quarenex.chat.view_model.ChatViewModel
import br.com.quarenex.chat.view_model.ChatViewModelFactory
import br.com.quarenex.chat_data.model.request.ChatInput
import br.com.quarenex.chat_data.model.request.ChatState
import br.com.quarenex.chat_data.model.request.LoginMessageResponse
import javax.inject.Inject

/**
 * The chat with the server: its messages, and below them the field for the answer it asks. Each
 * answer is posted with the ones before it as the next ChatState.
 */
class ChatActivity : BaseCdiActivity() {

    @Inject
    lateinit var vmFactory: ChatViewModelFactory
    private lateinit var viewModel: ChatViewModel

    /**
     * One answer per input key, so a key asked again is overwritten; post() sends a copy, so
     * states already sent stay unchanged.
     */
    private val answers = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // Must run before the next line, since reading vmFactory before injection throws
        // UninitializedPropertyAccessException.
        ChatInjector.inject(this)
        viewModel = vmFactory.create(ChatViewModel::class.java)
        setupDefaultToolbar(R.string.chat_call_title, backAction = { onBackPressed() })
        addLine(DateUtils.getFormatedDateFromMillis(System.currentTimeMillis()), R.layout.row_chat_date)
        post(null)
    }

    private fun post(step: String?) {
        // On error, the retry posts the same step again, with the answers as they stand at that
        // moment.
        viewModel.performCall(forceReload = true, state = ChatState(step, HashMap(answers))).observe(this) {
            when (it.status) {
                Status.LOADING -> showLoading(true)
                Status.SUCCESS -> {
                    showLoading(false)
                    it.data?.let { response -> showTurn(response) }
                }
                Status.ERROR -> handleErrorMessage(it.getErrorMessage(this), onRetry = { post(step) })
            }
        }
    }

    private fun showTurn(response: LoginMessageResponse) {
        response.messages?.forEach { addLine(it, R.layout.row_login_chat) }
        val container = findViewById<FrameLayout>(R.id.containerInputChat)
        // Cleared first so an old field never stays beside the new one.
        container.removeAllViews()
        response.input?.let { ask(it, container) }
    }

    /** Shows the field for the answer asked; sending it adds the answer to the chat and posts. */
    private fun ask(input: ChatInput, container: FrameLayout) {
        val field = LoginChatEditText(
            this,
            LoginChatEditText.ChatInputType.values().firstOrNull { it.name == input.type }
                ?: LoginChatEditText.ChatInputType.TEXT,
            LoginChatEditText.ChatKeyboardType.values().firstOrNull { it.name == input.keyboard },
            input.mask,
            input.suffix,
            input.hint
        )
        field.addToContainer(container)
        field.setFocus()
        field.buttonMessage.setOnClickListener {
            val answer = field.edtMessage.text?.toString()?.trim().orEmpty()
            // An empty trimmed answer gets the chat_empty_field text; otherwise the field's own
            // check decides. An empty string means valid, and an error is shown as a chat row
            // while the field stays.
            val error = if (answer.isEmpty()) getString(R.string.chat_empty_field) else field.getValidationError()
            if (error.isNotEmpty()) {
                addLine(error, R.layout.row_login_chat)
            } else {
                addLine(answer, R.layout.row_login_chat_answer)
                answers[input.key] = answer
                container.removeAllViews()
                post(input.key)
            }
        }
    }

    private fun addLine(text: String, layout: Int) {
        val messages = findViewById<LinearLayout>(R.id.containerMessagesChat)
        val row = layoutInflater.inflate(layout, messages, false)
        row.findViewById<TextView>(R.id.txtChat).text = text
        messages.addView(row)
        // Posted so the scroll runs after the new row is laid out and reaches it.
        findViewById<ScrollView>(R.id.scrollChat).let { scroll -> scroll.post { scroll.fullScroll(ScrollView.FOCUS_DOWN) } }
    }
}
