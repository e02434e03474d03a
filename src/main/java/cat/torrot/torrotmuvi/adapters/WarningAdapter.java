/*
 * Fills a list view with warning rows, one inflated item_warning layout for each item_warning in
 * the given list, showing its error text and message over its own background colour. getView
 * either inflates a new row or reuses a recycled one. A new row has its three child views found
 * once and kept in a Fila holder stored as the view's tag. Either way, the item at the requested
 * position is then bound into those views.
 */
package cat.torrot.torrotmuvi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_warning;

import java.util.ArrayList;

public class WarningAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so changes to the caller's list change what getCount and
     * getView report; the list view redraws only after notifyDataSetChanged.
     */
    private ArrayList<item_warning> arrayitems;
    private Context context;

    public WarningAdapter(ArrayList<item_warning> data, Context context) {
        arrayitems = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrayitems.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an item's ID shifts when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Fila fila;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_warning, parent, false);
            fila = new Fila();
            fila.txtError = convertView.findViewById(R.id.txterrorWarning);
            fila.txtError.setText(arrayitems.get(position).getError());
            fila.txtError.setTypeface(Global.arial_regular);
            fila.txtMsg = convertView.findViewById(R.id.txtmsgWarning);
            fila.txtMsg.setText(arrayitems.get(position).getMessage());
            fila.txtMsg.setTypeface(Global.arial_regular);
            fila.LLcontent = convertView.findViewById(R.id.LLitem_warning);
            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
            convertView.setTag(fila);
        } else {
            // A recycled row already carries its Fila, which skips the three findViewById lookups.
            fila = (Fila) convertView.getTag();
        }

        // Binding runs for every row, new or recycled, because a recycled row still shows the item
        // it last held until these lines overwrite it.
        fila.txtError.setText(arrayitems.get(position).getError());
        fila.txtError.setTypeface(Global.arial_regular);
        fila.txtMsg.setText(arrayitems.get(position).getMessage());
        fila.txtMsg.setTypeface(Global.arial_regular);
        fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());

        return convertView;
    }

    /**
     * Holds one row's views so they are looked up once per inflated row.
     */
    static class Fila {
        TextView txtError, txtMsg;
        LinearLayout LLcontent;
    }
}
