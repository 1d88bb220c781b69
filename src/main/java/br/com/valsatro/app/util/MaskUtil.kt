package br.com.valsatro.app.util

import android.text.TextWatcher
import android.widget.EditText

/** The Brazilian document, mobile and date masks for input fields. */
object MaskUtil {

    enum class MaskType(val pattern: String) {
        CPF("###.###.###-##"), Mobile("(##) #####-####"), Date("##/##/####")
    }

    @JvmStatic
    fun insert(editText: EditText, maskType: MaskType): TextWatcher = Mask(maskType.pattern, editText)
}
