/*
 * Single-input dialog built through make() and chained setters, then shown with open(). Its
 * setContentView override makes every inherited constructor load dialog_alert_field, from which
 * the edit field is taken. OK or the keyboard's Done action runs save(): a built-in date or time
 * check chosen by setType, then the optional Validation, then the Callback with the text, then
 * dismiss; a failed check keeps the dialog open with the text selected. The back key in the field
 * cancels the dialog.
 */
package br.com.valsatro.app.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.util.Mask;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.view.BackKeyListenerEditText;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class TNDialogField extends TNDialogConfirm {

    private BackKeyListenerEditText field;
    private Validation validation = null;
    private Type type = Type.Text;
    private Callback callback = null;
    private Validator validator;
    private String defaultValue = "";
    private String title = "";
    private String subtitle = null;

    private TNDialogField(Context context) {
        super(context);

        field = (BackKeyListenerEditText) findViewById(R.id.dialog_select_field);
        // Errors are shown as a Snackbar on the dialog window's root view, so they appear inside
        // the dialog.
        validator = new Validator(field, getWindow().getDecorView().getRootView());

        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    save();
                    return true;
                }
                return false;
            }
        });

        // Replaces the listener TNDialogConfirm set, so OK runs save() instead of
        // OnConfirmListener.onConfirm; the cancel button still goes through
        // TNDialogConfirm.onClick.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        field.setBackKeyListener(new BackKeyListenerEditText.OnBackKeyListener() {
            @Override
            public void onBackKey() {
                cancel();
            }
        });

        field.selectAll();
    }

    public static TNDialogField make(Context context) {
        return new TNDialogField(context);
    }

    private void save() {
        String input = field.getText().toString();

        if (!standardValidation()) {
            return;
        }

        // A missing Validation counts as passing.
        if ((validation == null) || validation.validate(validator)) {
            if (callback != null) {
                callback.onInput(input);
            }
            dismiss();
        } else {
            // standardValidation failures return earlier and rely on showError for the same
            // selection and focus.
            field.selectAll();
            field.requestFocus();
        }
    }

    private void setTextWatcher() {
        if (type == Type.Time) {
            // Watchers are only added, so each setType call adds a mask and keeps any added
            // earlier.
            field.addTextChangedListener(new Mask("##:##", field));
        }
        if (type == Type.Date) {
            field.addTextChangedListener(new Mask("##/##/####", field));
        }

        field.setSelectAllOnFocus(true);
    }

    private boolean standardValidation() {
        String input = field.getText().toString();

        if (type == Type.Date) {
            try {
                // The pattern comes from the date_mask string resource; with leniency off,
                // out-of-range field values are rejected rather than rolled over.
                SimpleDateFormat formatter = new SimpleDateFormat(ValsaTroApplication.context.getString(R.string.date_mask));
                formatter.setLenient(false);

                formatter.parse(input);
            } catch (ParseException e) {
                validator.showError(R.string.edittext_standard_error_date_invalid);
                return false;
            }
        } else if (type == Type.Time) {
            // Whole-string 24-hour match with two-digit hours: "23:59" passes, while "24:00" and
            // "9:30" fail.
            Pattern pattern = Pattern.compile("([01][0-9]|2[0-3]):[0-5][0-9]");
            if (!pattern.matcher(field.getText().toString()).matches()) {
                validator.showError(R.string.edittext_standard_error_time_invalid);
                return false;
            }
        }
        return true;
    }

    public Callback getCallback() {
        return callback;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

    public Validation getValidation() {
        return validation;
    }

    public void open() {
        show();
    }

    public TNDialogField setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public TNDialogField setCancelText(String cancelText) {
        super.setCancelTxt(cancelText);
        return this;
    }

    public TNDialogField setConfirmText(String confirmText) {
        super.setConfirmTxt(confirmText);
        return this;
    }

    /**
     * Ignores layoutResID, so the setContentView calls in TNDialog's and TNDialogConfirm's
     * constructors both inflate dialog_alert_field.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.dialog_alert_field);
    }

    /**
     * defaultValue keeps the plain String.valueOf text, e.g. "2.5" for 2.5f, while the field shows
     * that text after setTNText.
     */
    public TNDialogField setDefaulValue(float value) {
        defaultValue = String.valueOf(value);
        field.setText(TNtextUtil.Companion.setTNText(String.valueOf(value)));
        return this;
    }

    public TNDialogField setDefaulValue(int value) {
        defaultValue = String.valueOf(value);
        field.setText(TNtextUtil.Companion.setTNText(String.valueOf(value)));
        return this;
    }

    /**
     * A null value is stored as null but reaches the field as the text "null" through
     * String.valueOf.
     */
    public TNDialogField setDefaultValue(String value) {
        this.defaultValue = value;
        field.setText(TNtextUtil.Companion.setTNText(String.valueOf(value)));
        return this;
    }

    public TNDialogField setOnDismissCallback(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    public TNDialogField setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TNDialogField setTitleDialog(String title) {
        super.setTitle(title);
        this.title = title;
        return this;
    }

    /**
     * The type sets the keyboard input type, adds a mask for Date and Time, and picks the check
     * run by standardValidation.
     */
    public TNDialogField setType(Type type) {
        this.type = type;
        field.setInputType(type.getInputTypeMask());
        setTextWatcher();
        return this;
    }

    public TNDialogField setValidation(Validation validation) {
        this.validation = validation;
        return this;
    }

    @Override
    public void show() {
        // Requests the soft keyboard to be visible as soon as the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    public TNDialogField get() {
        return this;
    }

    /**
     * Gives validations access to the input field's value and shows errors for it.
     */
    public static class Validator {
        private BackKeyListenerEditText editText = null;
        private View view = null;

        public Validator(BackKeyListenerEditText editText, View view) {
            this.editText = editText;
            this.view = view;
        }

        public String getValue() {
            return editText.getText().toString();
        }

        public void showError(int resourceId) {
            showError(editText.getContext().getResources().getString(resourceId));
        }

        /**
         * After the long Snackbar with the error background, the text is selected and focused so
         * the user can retype it.
         */
        public void showError(String message) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(editText.getContext().getResources().getColor(R.color.snackbar_error_background));
            snackbar.show();
            editText.selectAll();
            editText.requestFocus();
        }
    }

    /**
     * Used for setting a validation function for the input in TNDialogField.
     * Returning false keeps the dialog open.
     */
    public interface Validation {
        boolean validate(Validator validator);
    }

    public enum Type {
        Text(0),
        Integer(1),
        Float(2),
        Date(3),
        Time(4);

        /**
         * Indexed by each constant's value, so this order must follow Text, Integer, Float, Date,
         * Time; only Float adds the decimal flag.
         */
        private static final int[] inputTypes = {InputType.TYPE_CLASS_TEXT | 48, InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_NUMBER};

        public final int value;

        Type(int value) {
            this.value = value;
        }

        public int getInputTypeMask() {
            return inputTypes[value];
        }

        public int getValue() {
            return value;
        }
    }

    public interface Callback {
        /**
         * Receives the field text as typed, only after every check has passed.
         */
        void onInput(String input);
    }

    public interface DismissCallback {
        void onDismiss(String input);
    }
}
