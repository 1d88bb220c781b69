/*
 * Builds one chat-style input row by inflating a layout that holds a text field and an image. The
 * secondary constructor chooses the keyboard type and, for dates, mobile numbers and CPF, attaches
 * a MaskUtil text watcher. addToContainer moves the inflated container into another parent.
 * Setting a click listener routes taps on the field and on the image to that listener.
 */
package br.com.valsatro.app.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.valsatro.app.R
import br.com.valsatro.app.util.MaskUtil

@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
class LoginChatEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class ChatInputType(val inputType: Int) {
        TEXT(0),
        EMAIL(1),
        PASSWORD(2),
        WEIGHT(3),
        HEIGHT(4),
        DATE(5),
        MOBILE(6),
        CPF(7),
    }

    val validationError: String get() = ""
    var inputType = ChatInputType.EMAIL
    val edtMessage: EditText
    val imgMessage: View

    init {
        inflate(context, R.layout.footer_login_chat_text_input, this)
        edtMessage = findViewById(R.id.edtMessage)
        imgMessage = findViewById(R.id.imgMessage)
        // bringToFront moves the image to the end of the child order, so it is drawn above the
        // text field.
        imgMessage.bringToFront()
    }

    /**
     * Only this constructor sets up the field's input type. With the XML constructor, the
     * inputType property stays EMAIL but the field keeps the layout's own setting.
     */
    constructor(context: Context, inputType: ChatInputType) : this(context) {
        this.inputType = inputType
        when (inputType) {
            ChatInputType.EMAIL ->
                edtMessage.inputType = InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            ChatInputType.PASSWORD ->
                edtMessage.inputType = InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_PASSWORD)
            ChatInputType.WEIGHT ->
                edtMessage.inputType = InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL)
            ChatInputType.HEIGHT ->
                edtMessage.inputType = InputType.TYPE_CLASS_NUMBER
            ChatInputType.DATE -> {
                edtMessage.inputType = InputType.TYPE_CLASS_NUMBER
                edtMessage.addTextChangedListener(MaskUtil.insert(edtMessage, MaskUtil.MaskType.Date))
            }
            ChatInputType.MOBILE -> {
                edtMessage.inputType = InputType.TYPE_CLASS_NUMBER
                edtMessage.addTextChangedListener(MaskUtil.insert(edtMessage, MaskUtil.MaskType.Mobile))
            }
            ChatInputType.CPF -> {
                edtMessage.inputType = InputType.TYPE_CLASS_NUMBER
                edtMessage.addTextChangedListener(MaskUtil.insert(edtMessage, MaskUtil.MaskType.CPF))
            }
            else -> edtMessage.inputType = InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * A View can have only one parent, so it is removed from its current one first; otherwise
     * addView throws IllegalStateException.
     */
    fun addToContainer(parent: ViewGroup) {
        val v = findViewById<View>(R.id.container)
        v.parent?.let { (it as ViewGroup).removeView(v) }
        parent.addView(v)
    }

    fun isValidEmail(text: String): Boolean {
        // Empty or null-like empty text returns false before the pattern is tried.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }

    fun setFocus() {
        // Once setOnClickListener has made the field non-focusable, this request does not give it
        // focus.
        edtMessage.requestFocus()
        imgMessage.bringToFront()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        // A non-focusable field does not take focus or open the keyboard on tap, so the tap goes
        // to the listener instead.
        edtMessage.isFocusable = false
        edtMessage.setOnClickListener(l)
        imgMessage.setOnClickListener(l)
    }
}
