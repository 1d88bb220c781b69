/*
 * EditText that tells an optional listener about back key presses before the input method receives
 * them.
 */
package br.com.valsatro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackKeyListenerEditText extends EditText {
    OnBackKeyListener backKeyListener;

    public BackKeyListenerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackKeyListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackKeyListenerEditText(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // On back, the listener is called if one is set. Returning false leaves the event
        // unconsumed, so the keyboard and normal back handling still receive it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyListener != null) {
                backKeyListener.onBackKey();
            }
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * Passing null stops further notifications.
     */
    public void setBackKeyListener(OnBackKeyListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    public interface OnBackKeyListener {
        void onBackKey();
    }
}
