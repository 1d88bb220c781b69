/*
 * Rewrites the field after each edit. All non-digits are stripped, and the digits are poured back
 * into the pattern. Because replacing the Editable fires afterTextChanged again, the updating flag
 * makes that nested call return at once.
 */
package br.com.valsatro.app.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats what is typed into an EditText with a pattern where '#' takes one digit and any other
 * character is put in between, e.g. "##/##/####" turns "25122020" into "25/12/2020".
 */
class Mask(private val pattern: String, private val editText: EditText) : TextWatcher {

    private var updating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        if (updating || editable == null) return
        val masked = apply(pattern, editable.toString())
        // Skipping an unchanged text avoids a useless replace and a cursor jump.
        if (masked == editable.toString()) return
        updating = true
        editable.replace(0, editable.length, masked)
        updating = false
        // The cursor is clamped to the field's real length and placed at the end.
        editText.setSelection(minOf(masked.length, editText.length()))
    }

    companion object {
        private fun apply(pattern: String, text: String): String {
            val digits = text.filter { it.isDigit() }
            val out = StringBuilder()
            var next = 0
            for (c in pattern) {
                // Output stops at the first slot past the last digit, so a separator is only added
                // before a digit: "###.###" with "123" gives "123", not "123.". Digits beyond the
                // pattern's '#' count are dropped.
                if (next >= digits.length) break
                if (c == '#') out.append(digits[next++]) else out.append(c)
            }
            return out.toString()
        }
    }
}
