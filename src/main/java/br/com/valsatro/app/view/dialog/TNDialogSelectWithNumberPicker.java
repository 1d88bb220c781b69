package br.com.valsatro.app.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import br.com.valsatro.app.R;
import br.com.valsatro.app.util.TNUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-picker value chooser. The first picker holds whole units 0 to 10; the second holds a quarter
 * index 0 to 3 labelled by fractionalValues.
 */
public class TNDialogSelectWithNumberPicker {


    protected Context context;
    protected ViewGroup dialogRootView;
    protected ViewGroup numberPickerRootView = null;
    protected List<NumberPicker> numberPickers;
    protected String title;
    protected AlertDialog.Builder alertBuilder;

    public static String[] fractionalValues = TNUtil.INSTANCE.getFractions();

    public TNDialogSelectWithNumberPicker(){
    }

    public TNDialogSelectWithNumberPicker(Context context, ViewGroup rootViewDialog) {
        this.context = context;
        this.dialogRootView = rootViewDialog;
        // This runs before any setRootViewNumberPicker call, so the pickers are added to the
        // dialog root.
        setNumberPickers(new ArrayList<NumberPicker>(2));
    }

    public void clearNumberPickers() {
        // With no number picker root set, this empties the dialog root itself.
        getNumberPickerRootView().removeAllViews();
    }

    /**
     * Crias alert aonde tem 2 numberPickers
     * @param onValueSelectedListener item selecionado
     */
    public void createAlert(final onValueSelectedListener onValueSelectedListener) {
        // Setando titulo, cancel e ok
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(dialogRootView);
        alertBuilder.setTitle(getTitle());

        alertBuilder.setCancelable(true);

        alertBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Worked example: units 2 and quarter index 3 give 2 + 3 × 0.25 = 2.75. The list
                // needs at least two pickers.
                onValueSelectedListener.onValueSelected(getNpList().get(0).getValue() + (getNpList().get(1).getValue() * 0.25f));
            }
        });

        // A null listener still dismisses the dialog.
        alertBuilder.setNegativeButton(context.getString(R.string.cancel), null);
    }

    /**
     * Retorna context
     *
     * @return retorna o contexto informado
     */
    public Context getContext() {
        return context;
    }

    /**
     * Retorna raiz do UI do dialog
     *
     * @return root
     */
    public ViewGroup getDialogRootView() {
        return dialogRootView;
    }

    /**
     * Retorna a lista de numPicker
     *
     * @return List de numPicker
     */
    public List<NumberPicker> getNpList() {
        return numberPickers;
    }

    /**
     * Retorna raiz dos numPickers, ou a raiz do dialog se nao definida
     *
     * @return root
     */
    public ViewGroup getNumberPickerRootView() {
        return numberPickerRootView != null ? numberPickerRootView : dialogRootView;
    }

    /**
     * Retorna titulo do dialog
     *
     * @return titulo
     */
    public String getTitle() {
        return title;
    }

    /**
     * Configura context do dialog
     *
     * @param context contexto
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Configura um List de NumberPickers
     *
     * @param npList numpickers
     */
    public void setNpList(List<NumberPicker> npList) {
        // Removes every view from the picker root, not only the old pickers.
        clearNumberPickers();
        this.numberPickers = npList;
        // The list must keep pickers 0 and 1 for createAlert and setNpValue.
        for (int i = 0; i < npList.size(); i++) {
            getNumberPickerRootView().addView(numberPickers.get(i));
        }
    }

    /**
     * Configura um valor inicial para o dialog
     *
     * @param value valor
     */
    public void setNpValue(double value) {
        // Example: 2.75 gives picker 0 = 2 and picker 1 = (int)(0.75 / 0.25) = 3. Fractions
        // between quarters round down, so 2.6 selects 2.5.
        getNpList().get(0).setValue((int) value);
        double decimalPart = value - ((int) value);
        getNpList().get(1).setValue((int) (decimalPart / 0.25));
    }

    /**
     * Configura um valor maximo para o numPicker
     *
     * @param np    numeroPicker
     * @param value valor
     */
    public void setNumberPickerMaxValue(NumberPicker np, int value) {
        np.setMaxValue(value);
    }

    /**
     * Configura um valor minimo para o numPicker
     *
     * @param np    numeroPicker
     * @param value valor
     */
    public void setNumberPickerMinValue(NumberPicker np, int value) {
        np.setMinValue(value);
    }

    /**
     * Configura os 2 numberPickers das unidades e frações
     *
     * @param numberPickers list numPickers
     */
    public void setNumberPickers(List<NumberPicker> numberPickers) {
        this.numberPickers = numberPickers;
        this.numberPickers.add(new NumberPicker(context));
        new NumberPicker(context).setGravity(Gravity.CENTER_HORIZONTAL);
        this.numberPickers.add(new NumberPicker(context));
        this.numberPickers.get(0).setMinValue(0);
        this.numberPickers.get(0).setMaxValue(10);
        this.numberPickers.get(0).setGravity(Gravity.CENTER_HORIZONTAL);
        this.numberPickers.get(1).setMinValue(0);
        this.numberPickers.get(1).setMaxValue(3);
        this.numberPickers.get(1).setMinValue(0);
        this.numberPickers.get(1).setMaxValue(3);


        // The labels must cover indices 0 to 3.
        this.numberPickers.get(1).setDisplayedValues(fractionalValues);
        this.numberPickers.get(0).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.numberPickers.get(1).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.numberPickers.get(1).setGravity(Gravity.CENTER_HORIZONTAL);

        for (int i = 0; i < numberPickers.size(); i++) {
            getNumberPickerRootView().addView(this.numberPickers.get(i));
        }
    }

    /**
     * Definir raiz do UI do dialog
     *
     * @param rootViewDialog root
     */
    public void setRootViewDialog(ViewGroup rootViewDialog) {
        this.dialogRootView = rootViewDialog;
    }

    /**
     * Configura a raiz da numPicker
     *
     * @param rootView root
     */
    public void setRootViewNumberPicker(ViewGroup rootView) {
        this.numberPickerRootView = rootView;
    }

    /**
     * Configura o tiulo do alert
     *
     * @param title titulo
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Exibe o alert criado por createAlert.
     *
     * @return retorna o alert do TNDialogSelectWithNumberPicker.
     */
    public AlertDialog showAlert() {
        // createAlert must run first; alertBuilder is only set there.
        AlertDialog dialog = alertBuilder.create();
        dialog.show();

        return dialog;
    }

    public interface onValueSelectedListener {
        void onValueSelected(double value);
    }
}
