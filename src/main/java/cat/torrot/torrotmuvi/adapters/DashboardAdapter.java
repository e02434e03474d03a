/*
 * Fills list rows from item_dash entries, each row holding a bold title, three images and a
 * background colour. getView inflates the item_dash layout only when no recycled view is passed
 * in. It caches the child views in a Fila holder kept as the view's tag. Every field is then reset
 * from the item at the given position, so a reused row never keeps the previous item's content.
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
import cat.torrot.torrotmuvi.model.item_dash;

import java.util.ArrayList;

public class DashboardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<item_dash> arrayitems;

    /**
     * The list is stored as given, not copied, and getCount and getItem read it directly; a null
     * list fails on the first getCount.
     */
    public DashboardAdapter(ArrayList<item_dash> item,Context context){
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
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fila fila;
        // A null convertView means the list has no spare row, so one is inflated with the parent
        // for layout parameters but not attached.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_dash, parent, false);
            fila = new Fila();
            fila.txtTitle = convertView.findViewById(R.id.txt_item_dash_title);
            fila.txtTitle.setText(arrayitems.get(position).getTitle());
            fila.txtTitle.setTypeface(Global.arial_bold);
            fila.frameState = convertView.findViewById(R.id.item_dash_frame);
            fila.frameState.setImageResource(arrayitems.get(position).getFrame_state());
            fila.dashicon = convertView.findViewById(R.id.item_dash_icon);
            fila.dashicon.setImageResource(arrayitems.get(position).getDash_icon());
            fila.stateicon = convertView.findViewById(R.id.item_dash_state);
            fila.stateicon.setImageResource(arrayitems.get(position).getState_icon());
            fila.LLcontent = convertView.findViewById(R.id.LLitem_dash);
            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());


            // Storing the holder as the tag lets the else branch reuse the looked-up views without
            // calling findViewById again.
            convertView.setTag(fila);
        }else{
            fila = (Fila)convertView.getTag();
        }

        // These lines repeat the setup from the inflate branch because a recycled row arrives
        // still showing another position's item.
        fila.txtTitle.setText(arrayitems.get(position).getTitle());
        fila.txtTitle.setTypeface(Global.arial_bold);
        fila.frameState.setImageResource(arrayitems.get(position).getFrame_state());
        fila.dashicon.setImageResource(arrayitems.get(position).getDash_icon());
        fila.stateicon.setImageResource(arrayitems.get(position).getState_icon());
        fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    static class Fila{
        TextView txtTitle;
        ImageView dashicon,frameState,stateicon;
        LinearLayout LLcontent;
    }

}
