/* Stand-in for the FancyButton library's button (not served here): a plain AppCompatButton under
   that name, showing the text and colours its layout gives it. */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FancyButton extends AppCompatButton {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
