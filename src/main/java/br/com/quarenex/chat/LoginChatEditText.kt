/*
 * Builds a chat-style input bar from an inflated layout holding an emoji-capable edit text, a send
 * button and a progress view. The secondary constructor picks the keyboard and, for most types,
 * attaches a MaskWatcher that writes a mask placeholder and suffix into the field; the primary
 * constructor alone applies none of this. Callers then move the inflated container into another
 * parent with addToContainer, and only after that does enableDisableLoading swap the send button
 * for the progress view. setOnClickListener turns the field and button into one tap target, while
 * the password type adds its own touch handling to show or hide the text.
 */
package br.com.quarenex.chat

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.emoji.widget.EmojiAppCompatEditText

class LoginChatEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in addToContainer; enableDisableLoading checks isInitialized, so calls made
     * before that do nothing.
     */
    lateinit var container: View
    /**
     * Holds the type given to the secondary constructor; with the primary constructor it stays
     * EMAIL although no EMAIL setup is applied to edtMessage.
     */
    var inputType: ChatInputType = ChatInputType.EMAIL

    // VIEWS
    val edtMessage: EmojiAppCompatEditText
    val buttonMessage: View
    val progress: View

    fun getValidationError(): String {
        return ""
    }

    /**
     * Inflating with this as root attaches the layout to this view, so the lookups below find its
     * children; they must run here because the vals have no other initializer.
     */
    init {
        inflate(context, R.layout.footer_login_chat_text_input_cdi, this)
        edtMessage = findViewById(R.id.edtMessage)
        buttonMessage = findViewById(R.id.buttonSendMessage)
        progress = findViewById(R.id.buttonSendMessageProgress)
    }

    /**
     * Delegating to this(context) runs the init block first, so edtMessage already exists when the
     * branches below configure it.
     */
    constructor(
        context: Context,
        inputType: ChatInputType,
        keyboardType: ChatKeyboardType?,
        mask: String?,
        suffix: String?,
        hint: String?
    ) : this(context) {
        this.inputType = inputType
        when (inputType) {
            ChatInputType.EMAIL -> {
                edtMessage.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            ChatInputType.NAME -> {
                edtMessage.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            }
            ChatInputType.PASSWORD -> {
                edtMessage.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // The eye icon is set as the end drawable before handleWithPassword runs, because
                // its hit test reads compoundDrawables[2] and needs it present.
                edtMessage.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, ContextCompat.getDrawable(context, R.drawable.ic_view_on), null
                )
                handleWithPassword(context)
            }
            ChatInputType.WEIGHT -> {
                edtMessage.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            ChatInputType.HEIGHT -> {
                edtMessage.inputType = InputType.TYPE_CLASS_NUMBER
            }
            ChatInputType.DATE -> {
                // setRawInputType asks for a numeric keyboard without replacing the key listener,
                // unlike the inputType setter used by the unmasked numeric types such as HEIGHT.
                edtMessage.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                edtMessage.addTextChangedListener(
                    MaskWatcher(
                        MaskWatcher.MaskType.DateMask.mask, edtMessage, suffix
                    )
                )
            }
            ChatInputType.MOBILE -> {
                edtMessage.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                edtMessage.addTextChangedListener(
                    MaskWatcher(
                        MaskWatcher.MaskType.MobileMask.mask, edtMessage, suffix
                    )
                )
            }
            ChatInputType.CPF -> {
                edtMessage.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                edtMessage.addTextChangedListener(
                    MaskWatcher(
                        MaskWatcher.MaskType.CPFMask.mask, edtMessage, suffix
                    )
                )
            }
            ChatInputType.NUMBER -> {
                edtMessage.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                // NUMBER takes its mask from the caller; with a null mask and a null suffix the
                // watcher has nothing to format and returns early.
                edtMessage.addTextChangedListener(
                    MaskWatcher(mask, edtMessage, suffix)
                )
            }
            ChatInputType.DECIMAL -> {
                edtMessage.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            else -> {
                // Only ChatInputType.TEXT reaches this branch, so the keyboard type decides the
                // layout, and a null keyboardType falls to the plain-text case; every case here
                // still attaches a watcher with the caller's mask and suffix.
                when (keyboardType) {
                    ChatKeyboardType.PHONE -> {
                        edtMessage.setRawInputType(InputType.TYPE_CLASS_PHONE)
                        edtMessage.addTextChangedListener(
                            MaskWatcher(mask, edtMessage, suffix)
                        )
                    }
                    ChatKeyboardType.NUMBER -> {
                        edtMessage.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                        edtMessage.addTextChangedListener(
                            MaskWatcher(mask, edtMessage, suffix)
                        )
                    }
                    ChatKeyboardType.EMAIL -> {
                        edtMessage.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        edtMessage.addTextChangedListener(
                            MaskWatcher(mask, edtMessage, suffix)
                        )
                    }
                    ChatKeyboardType.DECIMAL -> {
                        edtMessage.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        edtMessage.addTextChangedListener(
                            MaskWatcher(mask, edtMessage, suffix)
                        )
                    }
                    else -> {
                        edtMessage.inputType = InputType.TYPE_CLASS_TEXT
                        edtMessage.addTextChangedListener(
                            MaskWatcher(mask, edtMessage, suffix)
                        )
                    }
                }
            }
        }

        edtMessage.hint = hint
        // Puts the cursor at the start, where a watcher's first placeholder character sits.
        edtMessage.setSelection(0)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleWithPassword(context: Context) {
        // Captured by the listener, so the visibility state lasts across touches; it starts true
        // to match the hidden password type set by the constructor.
        var isHide = true
        // Tapping the end drawable toggles password visibility
        edtMessage.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Counts a release as a tap on the icon when it lands within the end drawable's
                // width from the right edge; with a width of 600 and a 48-pixel icon, any x of 552
                // or more toggles.
                if (event.x >= edtMessage.width - edtMessage.compoundDrawables[2].bounds.width()) {

                    if (isHide) {
                        isHide = !isHide
                        edtMessage.inputType = 0x00000001
                        edtMessage.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.drawable.ic_view_off),
                            null
                        )
                    } else {
                        isHide = true
                        edtMessage.inputType = 0x00000081
                        edtMessage.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(context, R.drawable.ic_view_on),
                            null
                        )
                    }

                    // Consuming the release keeps the edit text from also acting on it; touches
                    // elsewhere return false and get normal handling.
                    return@setOnTouchListener true
                }
            }

            return@setOnTouchListener false
        }
    }

    fun addToContainer(parent: ViewGroup) {
        // Moves the layout's container out of this view into parent; addView throws if the child
        // still has a parent, which is why it is removed first.
        container = findViewById<View>(R.id.container)
        if (container.parent != null) {
            (container.parent as ViewGroup).removeView(container)
        }

        parent.addView(container)
    }

    fun enableDisableLoading() {
        if (::container.isInitialized && container.parent != null) {
            // Toggles on the current progress visibility, so each call flips between showing
            // progress with the button hidden and disabled, and the reverse.
            if (progress.visibility != View.VISIBLE) {
                progress.visibility = View.VISIBLE
                buttonMessage.visibility = View.INVISIBLE
                enableDisableView(buttonMessage, false)
            } else {
                progress.visibility = View.GONE
                buttonMessage.visibility = View.VISIBLE
                enableDisableView(buttonMessage, true)
            }
        }
    }

    /**
     * Recurses through ViewGroups so every descendant gets the same enabled state, not just the
     * top view.
     */
    fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                enableDisableView(child, enabled)
            }
        }
    }

    fun setFocus() {
        edtMessage.requestFocus()
        // bringToFront moves the button to the end of its parent's child order, so it draws above
        // its siblings.
        buttonMessage.bringToFront()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // A non-focusable field does not take focus or open the keyboard on a tap, so the tap
        // reaches the click listener, which is shared by this view, the field and the button.
        edtMessage.isFocusable = false
        edtMessage.setOnClickListener(l)
        buttonMessage.setOnClickListener(l)
    }

    enum class ChatInputType(val inputType: Int) {
        TEXT(0),
        EMAIL(1),
        PASSWORD(2),
        WEIGHT(3),
        HEIGHT(4),
        DATE(5),
        MOBILE(6),
        CPF(7),
        NAME(8),
        NUMBER(9),
        DECIMAL(10)
    }

    enum class ChatKeyboardType(val keyboardType: Int) {
        TEXT(0),
        NUMBER(1),
        DECIMAL(2),
        EMAIL(3),
        PHONE(4)
    }
}
