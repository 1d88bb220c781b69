/*
 * Single-choice list dialog: a title from a string resource and a ListView backed by an
 * ArrayAdapter over an array or List. Tapping a row records it as positionSelected, redraws the
 * list, reports the position to the OnItemSelectedListener and dismisses. Only the row at
 * positionSelected shows a check mark.
 */
package br.com.valsatro.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.valsatro.app.R;

import java.util.List;

public class TNDialogSelect<T> extends Dialog {

    TextView titleView;
    ListView listView;
    int tag;
    OnItemSelectedListener itemSelectedListener;
    /**
     * -1 matches no row, so no check shows until a row is tapped or setPositionSelected is called.
     */
    int positionSelected = -1;

    public TNDialogSelect(Context context, int title, T[] items) {
        this(context, title);
        listView.setAdapter(new SelectItemAdapter(context, items));
    }

    public int getPositionSelected() {
        return positionSelected;
    }

    public int getTag() {
        return tag;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.itemSelectedListener = onItemSelectedListener;
    }

    /**
     * Does not refresh the list; rows already drawn change only at their next getView.
     */
    public void setPositionSelected(int positionSelected) {
        this.positionSelected = positionSelected;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public TNDialogSelect(Context context, int title, List<T> items) {
        this(context, title);
        listView.setAdapter(new SelectItemAdapter(context, items));
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TNDialogSelect<?> dialog, int position);
    }

    /**
     * The other constructors call this one first, so the layout and listView exist before they set
     * the adapter.
     */
    public TNDialogSelect(Context context, int title) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        setContentView(R.layout.dialog_select);

        titleView = (TextView) findViewById(R.id.dialog_select_title);
        titleView.setText(title);

        listView = (ListView) findViewById(R.id.dialog_select_list);
    }

    private class SelectItemAdapter extends ArrayAdapter<T> {

        public SelectItemAdapter(Context context, T[] items) {
            super(context, R.layout.dialog_select_item, R.id.dialog_select_item_txt, items);
        }

        public SelectItemAdapter(Context context, List<T> items) {
            super(context, R.layout.dialog_select_item, R.id.dialog_select_item_txt, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            View check = view.findViewById(R.id.dialog_select_item_check);
            // Both branches are needed because a recycled row may still show an earlier check;
            // with positionSelected at 2, only row 2 shows it.
            if (position == positionSelected) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
            // Each bind replaces the row's click listener, so a recycled view reports its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionSelected = position;
                    notifyDataSetChanged();
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(TNDialogSelect.this, position);
                    }
                    dismiss();
                }
            });

            return view;
        }
    }
}
