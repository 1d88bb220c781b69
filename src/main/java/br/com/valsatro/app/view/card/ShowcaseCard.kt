/*
 * Card that inflates card_showcase into itself and exposes its text view and OK button for callers
 * to fill and handle.
 */
package br.com.valsatro.app.view.card

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import br.com.valsatro.app.R

class ShowcaseCard @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var txtChat: TextView
    lateinit var btnOk: Button

    init {
        inflate(context, R.layout.card_showcase, this)
        txtChat = findViewById(R.id.txtChat)
        btnOk = findViewById(R.id.btnOk)

        // Both views are raised above their siblings so they draw on top inside their parent.
        txtChat.bringToFront()
        btnOk.bringToFront()
    }
}
