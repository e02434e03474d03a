/*
 * Fills list rows from item_sdevice entries, each showing a name and an address in regular Arial
 * over a background colour. getView inflates item_sdevice only when no recycled view is passed and
 * keeps the views in a Fila holder stored as the tag. A recycled row is refilled from the item at
 * the position only when a holder is found in its tag.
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
import cat.torrot.torrotmuvi.model.item_sdevice;

import java.util.ArrayList;

public class ScanDeviceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<item_sdevice> arrayitems;

    /**
     * Keeps the caller's list by reference, not a copy; the count and items always reflect its
     * current contents.
     */
    public ScanDeviceAdapter(ArrayList<item_sdevice> item,Context context){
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
        // Returns the position as the id, so the id of an entry changes if items before it are
        // removed.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fila fila;
        // A null convertView means no row can be reused, so a new one is inflated and its views
        // are looked up once.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sdevice, parent, false);
            fila = new Fila();
            fila.txtName = convertView.findViewById(R.id.txtnameSD);
            fila.txtName.setText(arrayitems.get(position).getName());
            fila.txtName.setTypeface(Global.arial_regular);
            fila.txtAddress = convertView.findViewById(R.id.txtaddrSD);
            fila.txtAddress.setText(arrayitems.get(position).getAddress());
            fila.txtAddress.setTypeface(Global.arial_regular);
            fila.LLcontent = convertView.findViewById(R.id.LLitem_sdevice);
            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
            // The tag carries the holder, so later calls with this view skip findViewById.
            convertView.setTag(fila);
        }else{
            fila = (Fila)convertView.getTag();
        }

        // A recycled view without a holder in its tag is returned as it is, with its old name,
        // address and colour.
        if(fila!=null){
            fila.txtName.setText(arrayitems.get(position).getName());
            fila.txtName.setTypeface(Global.arial_regular);

            fila.txtAddress.setText(arrayitems.get(position).getAddress());
            fila.txtAddress.setTypeface(Global.arial_regular);

            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
        }

        return convertView;
    }

    /**
     * Caches the name and address text views and the container of one row.
     */
    static class Fila{
        TextView txtName,txtAddress;
        LinearLayout LLcontent;
    }

}
