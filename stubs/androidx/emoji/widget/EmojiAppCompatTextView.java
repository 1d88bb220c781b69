/* Stand-in for the emoji-appcompat EmojiAppCompatTextView (not served here): a plain
   AppCompatTextView under that name; the platform's own fonts draw the emoji. */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiAppCompatTextView extends AppCompatTextView {

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
