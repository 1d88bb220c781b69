/* Stand-in for the emoji-appcompat EmojiAppCompatEditText (not served here): a plain
   AppCompatEditText under that name; the platform's own fonts draw the emoji. */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiAppCompatEditText extends AppCompatEditText {

    public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
