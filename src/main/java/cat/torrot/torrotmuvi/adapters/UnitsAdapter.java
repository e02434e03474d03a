/*
 * Fills unit list rows from item_units entries, each with a bold title, a state icon and a
 * background colour. getView inflates item_units only when no recycled view is supplied and caches
 * the child views in a Fila holder set as the tag. It then fills every field from the item at the
 * position, so reused rows show the correct entry.
 */
package cat.torrot.torrotmuvi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_units;

import java.util.ArrayList;

public class UnitsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<item_units> arrayitems;

    /**
     * Stores the caller's list without copying it; the count and the rows follow its current
     * contents.
     */
    public UnitsAdapter(ArrayList<item_units> item, Context context){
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
        // Returns the position as the id, so ids change when the list is reordered.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fila fila;
        // Only a missing convertView leads to inflation; the parent provides layout parameters,
        // and the row is not attached.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_units, parent, false);
            fila = new Fila();
            fila.txtTitle = convertView.findViewById(R.id.txt_item_units_title);
            fila.txtTitle.setText(arrayitems.get(position).getTitle());
            fila.txtTitle.setTypeface(Global.arial_bold);
            fila.stateicon = convertView.findViewById(R.id.item_units_icon);
            fila.stateicon.setImageResource(arrayitems.get(position).getState_icon());
            fila.LLcontent = convertView.findViewById(R.id.LLitem_units);
            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());

            // The tag holds the holder so the else branch can reuse these looked-up views.
            convertView.setTag(fila);
        }else{
            fila = (Fila)convertView.getTag();
        }

        // The title, icon and colour are applied on every call, since a recycled row still shows
        // its previous item.
        fila.txtTitle.setText(arrayitems.get(position).getTitle());
        fila.txtTitle.setTypeface(Global.arial_bold);
        fila.stateicon.setImageResource(arrayitems.get(position).getState_icon());
        fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
        return convertView;
    }

    /**
     * Caches one row's title, state icon and container.
     */
    static class Fila{
        TextView txtTitle;
        ImageView stateicon;
        LinearLayout LLcontent;
    }

}
