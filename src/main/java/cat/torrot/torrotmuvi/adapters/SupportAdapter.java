/*
 * Fills support list rows from item_support entries, each with a title in regular Arial, an icon
 * and a background colour. getView inflates item_support only when the list has no view to recycle
 * and keeps the views in a Fila holder stored as the tag. It then sets all three fields from the
 * item at the position, for new and reused rows alike.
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
import cat.torrot.torrotmuvi.model.item_support;

import java.util.ArrayList;

public class SupportAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<item_support> arrayitems;

    /**
     * The list is held by reference; callers that change it affect what getCount and getView
     * return.
     */
    public SupportAdapter(ArrayList<item_support> item,Context context){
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
        // The position doubles as the id, so it is not tied to a particular item.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fila fila;
        // A null convertView means a fresh row must be inflated; parent supplies layout
        // parameters, and the row is not attached to it.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_support, parent, false);
            fila = new Fila();
            fila.txtTitle = convertView.findViewById(R.id.txt_item_support_title);
            fila.txtTitle.setText(arrayitems.get(position).getTitle());
            fila.txtTitle.setTypeface(Global.arial_regular);
            fila.icon = convertView.findViewById(R.id.item_support_icon);
            fila.icon.setImageResource(arrayitems.get(position).getIcon());
            fila.LLcontent = convertView.findViewById(R.id.LLitem_support);
            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());

            // Keeping the holder in the tag avoids repeated view lookups when this row is
            // recycled.
            convertView.setTag(fila);
        }else{
            fila = (Fila)convertView.getTag();
        }

        // These lines run for recycled rows too, replacing the title, icon and colour left over
        // from the item the row last showed.
        fila.txtTitle.setText(arrayitems.get(position).getTitle());
        fila.txtTitle.setTypeface(Global.arial_regular);
        fila.icon.setImageResource(arrayitems.get(position).getIcon());
        fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
        return convertView;
    }

    /**
     * Caches the title, icon and container of one row.
     */
    static class Fila{
        TextView txtTitle;
        ImageView icon;
        LinearLayout LLcontent;
    }

}
