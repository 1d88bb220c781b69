/*
 * A text view that, when inflated from a layout, rewrites its initial text with
 * TNtextUtil.setTNText so that escaped \n sequences become real line breaks.
 */
package br.com.valsatro.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.valsatro.app.util.TNtextUtil;

/**
 * A TextView whose text from the layout is shown the way TNtextUtil.setTNText formats app texts.
 */
public class TNTextView extends AppCompatTextView {

    /**
     * Built from code there is no layout text to format, and text given later through setText is
     * shown as passed.
     */
    public TNTextView(Context context) {
        super(context);
    }

    public TNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        formatLayoutText();
    }

    public TNTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        formatLayoutText();
    }

    private void formatLayoutText() {
        CharSequence text = getText();
        // Skips empty text, so nothing is written back in that case.
        if (!TextUtils.isEmpty(text)) {
            setText(TNtextUtil.Companion.setTNText(text.toString()));
        }
    }
}
