/*
 * Fills list rows from item_doubleText entries: a bold title plus two labelled values, all over a
 * background colour. getView inflates item_doubletext only when no recycled view is supplied and
 * keeps the looked-up views in a Fila holder stored as the tag. It then rewrites each value from
 * the item at the position. The two label views only get a typeface, so their text comes from the
 * layout itself.
 */
package cat.torrot.torrotmuvi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_doubleText;

import java.util.ArrayList;

public class DoubleTextAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<item_doubleText> arrayitems;

    /**
     * Keeps a reference to the caller's list; getCount and getItem index it directly, so a
     * position outside 0..size-1 throws.
     */
    public DoubleTextAdapter(ArrayList<item_doubleText> item,Context context){
        this.arrayitems = item;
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
        // Uses the position as the id, so ids are not stable across changes to the list.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fila fila;
        // Runs only when the list passes no reusable row; the inflated view takes layout
        // parameters from parent without being attached to it.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_doubletext, parent, false);
            fila = new Fila();
            fila.txtTitle = convertView.findViewById(R.id.txt_title_item_double);
            fila.txtTitle.setText(arrayitems.get(position).getTitle());
            fila.txtTitle.setTypeface(Global.arial_bold);
            // The first and second label views only get a typeface, here and below; their text is
            // whatever the layout defines.
            fila.txttitlefirst = convertView.findViewById(R.id.txt_title_first_value);
            fila.txttitlefirst.setTypeface(Global.arial_regular);
            fila.txttitlesecond = convertView.findViewById(R.id.txt_title_second_value);
            fila.txttitlesecond.setTypeface(Global.arial_regular);
            fila.txtFirst = convertView.findViewById(R.id.txt_value_first);
            fila.txtFirst.setText(arrayitems.get(position).getfirstValue());
            fila.txtFirst.setTypeface(Global.arial_regular);
            fila.txtSecond = convertView.findViewById(R.id.txt_value_second);
            fila.txtSecond.setText(arrayitems.get(position).getsecondValue());
            fila.txtSecond.setTypeface(Global.arial_regular);
            fila.LLcontent = convertView.findViewById(R.id.LLitem_double);
            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
            // The holder goes into the tag so the else branch can recover these views when the row
            // is recycled.
            convertView.setTag(fila);
        }else{
            fila = (Fila)convertView.getTag();
        }

        // All item-dependent fields are set again for both new and recycled rows, because a
        // recycled row still shows another position's values.
        fila.txtTitle.setText(arrayitems.get(position).getTitle());
        fila.txtTitle.setTypeface(Global.arial_bold);

        fila.txttitlefirst.setTypeface(Global.arial_regular);
        fila.txttitlesecond.setTypeface(Global.arial_regular);

        fila.txtFirst.setText(arrayitems.get(position).getfirstValue());
        fila.txtFirst.setTypeface(Global.arial_regular);

        fila.txtSecond.setText(arrayitems.get(position).getsecondValue());
        fila.txtSecond.setTypeface(Global.arial_regular);

        fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());

        return convertView;
    }

    /**
     * Caches the five text views and the container of one row.
     */
    static class Fila{
        TextView txtTitle,txttitlefirst,txttitlesecond,txtFirst,txtSecond;
        LinearLayout LLcontent;
    }

}
