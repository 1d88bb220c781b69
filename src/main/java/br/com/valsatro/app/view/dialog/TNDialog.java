/*
 * Builds a one-button alert from the dialog_alert layout: the constructor inflates it, hides the
 * cancel view and makes the OK view dismiss, and the setters fill in the title, message and button
 * text.
 */
package br.com.valsatro.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.valsatro.app.R;

public class TNDialog extends Dialog implements View.OnClickListener {

    TextView titleView;
    TextView msgView;
    TextView confirmView;
    /**
     * Stored and returned as is; the dialog itself never reads it.
     */
    int tag;

    public TNDialog(Context context) {
        // setContentView is called from the constructor, so a subclass override of it decides
        // which layout is actually inflated here.
        super(context, R.style.TNDialogOverlay);
        setContentView(R.layout.dialog_alert);

        titleView = (TextView) findViewById(R.id.dialog_select_title);
        msgView = (TextView) findViewById(R.id.dialog_select_msg);

        findViewById(R.id.dialog_select_cancel).setVisibility(View.GONE);

        confirmView = (TextView) findViewById(R.id.dialog_select_ok);
        confirmView.setOnClickListener(this);
    }

    public int getTag() {
        return tag;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setConfirmTxt(String text) {
        confirmView.setText(text);
    }

    public void setMsg(String message) {
        msgView.setText(message);
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTitle(String titulo) {
        titleView.setText(titulo);
    }

    /**
     * The int overloads take a string resource ID, as TextView.setText(int) does.
     */
    public void setConfirmTxt(int text) {
        confirmView.setText(text);
    }

    public void setMsg(int message) {
        msgView.setText(message);
    }

    @Override
    public void setTitle(int titulo) {
        titleView.setText(titulo);
    }
}
