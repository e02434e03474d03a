/*
 * Fills navigation list rows from item_nav entries, each with a title in regular Arial and an
 * icon. getView inflates the item layout through the activity's inflater when no recycled view is
 * given and keeps the views in a Fila holder set as the tag. It then resets the title and icon
 * from the item at the position.
 */
package cat.torrot.torrotmuvi.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_nav;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<item_nav> arrayitems;

    /**
     * The list is kept by reference, so later changes to it show up in getCount and getView.
     */
    public NavigationAdapter(Activity activity, ArrayList<item_nav> items) {
        this.activity = activity;
        arrayitems = items;
    }

    @Override
    public int getCount() { return arrayitems.size(); }

    @Override
    public Object getItem(int position) {
        return arrayitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fila fila;
        if(convertView==null){
            LayoutInflater inflater = activity.getLayoutInflater();
            // With a null root, the inflated row's layout_* attributes are not resolved against a
            // parent, and the ListView applies its own default parameters.
            convertView = inflater.inflate(R.layout.item,null);
            fila = new Fila();
            fila.title_item = convertView.findViewById(R.id.title_item);
            fila.title_item.setText(arrayitems.get(position).getTitle());
            fila.title_item.setTypeface(Global.arial_regular);
            fila.icon = convertView.findViewById(R.id.icon);
            fila.icon.setImageResource(arrayitems.get(position).getIcon());
            convertView.setTag(fila);
        }else{
            fila = (Fila)convertView.getTag();
        }

        // Rewrites the title and icon every time, because a recycled row still shows the item it
        // last displayed.
        fila.title_item.setText(arrayitems.get(position).getTitle());
        fila.title_item.setTypeface(Global.arial_regular);
        fila.icon.setImageResource(arrayitems.get(position).getIcon());

        return convertView;
    }

    /**
     * Public holder caching the title and icon views of one row.
     */
    public static class Fila{
        TextView title_item;
        ImageView icon;
    }

}
