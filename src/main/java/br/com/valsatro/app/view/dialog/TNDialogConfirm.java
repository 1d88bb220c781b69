/*
 * Turns the alert into a two-button confirm dialog. Its constructors inflate dialog_alert again,
 * which gives a fresh view whose cancel view is visible unless isGone is true, and bind both
 * buttons to onClick. A registered OnConfirmListener is told of a cancel and asked whether a
 * confirm may close the dialog. The String setters pass text through
 * TNtextUtil.Companion.setTNText twice, while the int setters load resource strings unchanged.
 */
package br.com.valsatro.app.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.util.TNtextUtil;

public class TNDialogConfirm extends TNDialog implements View.OnClickListener {

    /**
     * These hide TNDialog's fields of the same name; the overridden setters write to these, which
     * point at the views inflated by this class's own setContentView call.
     */
    TextView titleView;
    TextView msgView;
    TextView cancelView;
    TextView confirmView;
    int tag;
    OnConfirmListener confirmListener;

    public TNDialogConfirm(Context context) {
        super(context);
        // Replaces the content inflated by TNDialog's constructor, so the GONE set there on the
        // cancel view no longer applies.
        setContentView(R.layout.dialog_alert);

        titleView = (TextView) findViewById(R.id.dialog_select_title);
        msgView = (TextView) findViewById(R.id.dialog_select_msg);

        cancelView = (TextView) findViewById(R.id.dialog_select_cancel);
        cancelView.setOnClickListener(this);

        confirmView = (TextView) findViewById(R.id.dialog_select_ok);
        confirmView.setOnClickListener(this);
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the two buttons match no case and do nothing.
        switch (v.getId()) {
            case R.id.dialog_select_cancel:
                if (confirmListener != null) {
                    confirmListener.onCancel(this);
                }
                // Cancel always dismisses, whatever the listener does.
                dismiss();
                break;
            case R.id.dialog_select_ok:
                // With no listener a confirm closes the dialog; a listener returning false keeps
                // it shown.
                boolean close = true;
                if (confirmListener != null) {
                    close = confirmListener.onConfirm(this);
                }
                if (close) {
                    dismiss();
                }
                break;
        }
    }

    public void setCancelTxt(String text) {
        cancelView.setText(
                TNtextUtil.Companion.setTNText(
                        TNtextUtil.Companion.setTNText(text)
                )
        );
    }

    @Override
    public void setConfirmTxt(String text) {
        confirmView.setText(
                TNtextUtil.Companion.setTNText(
                        TNtextUtil.Companion.setTNText(text)
                )
        );
    }

    @Override
    public void setMsg(String message) {
        this.msgView.setText(
                TNtextUtil.Companion.setTNText(
                        TNtextUtil.Companion.setTNText(message)
                )
        );
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.confirmListener = onConfirmListener;
    }

    @Override
    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public void setTitle(String titulo) {
        this.titleView.setText(
                TNtextUtil.Companion.setTNText(
                        TNtextUtil.Companion.setTNText(titulo)
                )
        );
    }

    public void setCancelTxt(int text) {
        cancelView.setText(text);
    }

    @Override
    public void setConfirmTxt(int text) {
        confirmView.setText(text);
    }

    @Override
    public void setMsg(int message) {
        msgView.setText(message);
    }

    @Override
    public void setTitle(int titulo) {
        titleView.setText(titulo);
    }

    public interface OnConfirmListener {

        void onCancel(TNDialogConfirm dialog);

        boolean onConfirm(TNDialogConfirm dialog);
    }

    public interface OnCancelListener {
        void onCancel(TNDialogConfirm dialog);

        boolean onConfirm(TNDialogConfirm dialog);
    }

    public TNDialogConfirm(Context context, boolean isGone) {
        super(context);
        setContentView(R.layout.dialog_alert);

        titleView = (TextView) findViewById(R.id.dialog_select_title);
        msgView = (TextView) findViewById(R.id.dialog_select_msg);

        cancelView = (TextView) findViewById(R.id.dialog_select_cancel);
        cancelView.setOnClickListener(this);
        // The listener is still attached, but a GONE view cannot be tapped, so only OK remains.
        if (isGone) {
            cancelView.setVisibility(View.GONE);
        }
        confirmView = (TextView) findViewById(R.id.dialog_select_ok);
        confirmView.setOnClickListener(this);
    }
}
