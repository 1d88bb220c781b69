/*
 * Formats an EditText as the user types by laying input characters over a mask in which '#' marks
 * each slot, filling unused slots with '_' and appending an optional suffix. afterTextChanged
 * strips the text back to the input characters, reapplies the mask and replaces the whole text.
 * That replacement fires the watcher again, and the isMaskAlreadyApplied flag makes the second
 * pass only move the cursor to goToSelect. The constructor writes the empty placeholder and suffix
 * before the watcher is registered, then puts the cursor at the start after the first layout.
 */
package br.com.quarenex.chat

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewTreeObserver
import android.widget.EditText

/**
 * *********** MASKWATCHER *****************
 * Applies masks and suffixes to chat input fields
 */
class MaskWatcher(mask: String?, editText: EditText, suffix: String?) : TextWatcher {

    private var mask: String? = null
    private var editText: EditText
    /**
     * Set just before the whole-text replace, so the re-entrant call that the replace causes
     * restores the cursor instead of reformatting.
     */
    private var isMaskAlreadyApplied = false
    /**
     * Length of the masked text, which is the cursor position just after the last filled slot.
     */
    private var goToSelect = 0
    private var suffix: String? = ""

    override fun afterTextChanged(editable: Editable?) {

        // Nothing to format without a mask, placeholder or suffix.
        if (mask.isNullOrEmpty() && placeholder.isNullOrEmpty() && suffix.isNullOrEmpty()) {
            return
        }

        if (isMaskAlreadyApplied) {
            isMaskAlreadyApplied = false
            if (goToSelect <= editText.length()) {
                editText.setSelection(goToSelect)
            }
        } else {
            val maskedString = applyMask(replaceChars("$editable"))

            // The placeholder fills the slots the input has not reached, so the field keeps the
            // full mask length while the user types.
            val full = if (maskedString.length < placeholder.length) {
                maskedString + placeholder.substring(maskedString.length) + suffixWithSpace
            } else {
                maskedString + suffixWithSpace
            }

            // Go to the last edited position.
            goToSelect = maskedString.length
            // An empty editable does not set the flag, so the text written here is formatted once
            // more; that pass finds no input characters, writes the same placeholder again and
            // then sets the flag.
            if ((editable?.length ?: 0) > 0) {
                isMaskAlreadyApplied = true
            }
            editable?.replace(0, editable.length, full)
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Helper method to apply a mask with the character '#' to the string to be formatted.
     * Example
     *
     * mask = "+55-##-#####-####";
     * string = "51999999999";
     * returns: +55-51-99999-9999
     *
     * @param fieldWithoutMask String to be formatted.
     * @return Formatted string with the received mask.
     */
    private fun applyMask(fieldWithoutMask: String): String {
        var blockNumber = 0
        var fieldFormatted = ""
        mask?.let {
            for (char in it.toCharArray()) {
                // Copies one input character per '#', and a literal only while input remains;
                // "1203" on "##/##/####" stops before the second '/' and gives "12/03", which then
                // becomes "12/03_/____" plus the suffix, with the cursor at 5.
                if (char == '#' && fieldWithoutMask.length > blockNumber) {
                    fieldFormatted += fieldWithoutMask[blockNumber]
                    blockNumber++
                } else {
                    if (fieldWithoutMask.length > blockNumber) {
                        fieldFormatted += char
                    } else {
                        break
                    }
                }
            }
            return fieldFormatted
        } ?: run {
            // Without a mask the cleaned input is returned unchanged, so only the suffix is added.
            return fieldWithoutMask
        }
    }

    /**
     * Replace the chars of field, removing suffix and masks.
     *
     * @param fieldFull String to formatted.
     * @return Unformatted string.
     */
    private fun replaceChars(fieldFull: String): String {
        // Removes the suffix first so it is not read as input; when a mask exists, the listed
        // separator and placeholder characters are then dropped, leaving only what the user typed.
        var field = fieldFull.removeSuffix(suffixWithSpace)
        if (!mask.isNullOrEmpty() || !placeholder.isNullOrEmpty()) {
            field = field
                .replace(".", "").replace("-", "").replace("(", "")
                .replace(")", "").replace("/", "").replace(" ", "")
                .replace("*", "").replace("_", "")
                .replace(":", "").replace("|", "")
        }
        return field
    }

    enum class MaskType(val mask: String) {
        CPFMask("###.###.###-##"), MobileMask("(##) #####-####"), DateMask("##/##/####")
    }

    private var suffixWithSpace = ""
    private var placeholder = ""

    init {
        this.mask = mask
        this.editText = editText
        this.suffix = suffix

        // A null suffix leaves suffixWithSpace empty, so nothing is appended or stripped.
        if (suffix != null) {
            this.suffixWithSpace = " $suffix"
        }

        if (mask != null) {
            placeholder = mask.replace("#", "_")
        }

        editText.setText("$placeholder$suffixWithSpace")
        // Removes itself on the first layout pass, so the cursor moves to the start only once,
        // after the field's text has been laid out.
        editText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                editText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                editText.setSelection(0)
            }
        })
    }
}
