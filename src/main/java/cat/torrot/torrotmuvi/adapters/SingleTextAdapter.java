/*
 * Fills settings rows from item_singleText entries, showing a title, a value and a background
 * colour. For items whose isBtnVisible is true, the value section is swapped for a pair of buttons
 * that set a time. The manual button opens TimePickerFragment, whose onTimeSet later writes the
 * chosen time into Global. The automatic button writes the current time to Global, both as HH:mm
 * text and as a unix timestamp, and sets the BLE sync flag. Both buttons call into the FM_Settings
 * passed to the three-argument constructor, so only adapters built with that constructor can
 * handle the clicks.
 */
package cat.torrot.torrotmuvi.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.Dialog.TimePickerFragment;
import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.UnixTime;
import cat.torrot.torrotmuvi.model.item_singleText;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Settings;

import java.util.ArrayList;

import timber.log.Timber;

public class SingleTextAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<item_singleText> arrayitems;
    private FM_Settings fmSettings;

    public SingleTextAdapter(ArrayList<item_singleText> item,Context context){
        this.arrayitems = item;
        this.context = context;
    }
    /**
     * Only this constructor sets fmSettings, which showTimePickerDialog and hourAuto both use.
     */
    public SingleTextAdapter(ArrayList<item_singleText> item,Context context, FM_Settings fmSettings){
        this.arrayitems = item;
        this.context = context;
        this.fmSettings = fmSettings;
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
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty Global.SE_TIME is seeded with the current time, Global.getDate(). A time stored
        // by the picker or hourAuto stays.
        if(Global.SE_TIME.length() <= 0) Global.SE_TIME = Global.getDate();
        Fila fila;
        // Runs only when no recycled row is offered; the button and section views are looked up
        // here once and kept in the holder.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_singletext, parent, false);
            fila = new Fila();
            fila.txtTitle = convertView.findViewById(R.id.txt_title_item_single);
            fila.txtTitle.setText(arrayitems.get(position).getTitle());
            fila.txtTitle.setTypeface(Global.arial_bold);
            fila.txtValue = convertView.findViewById(R.id.txt_value_item_single);
            fila.txtValue.setText(arrayitems.get(position).getValue());
            fila.txtValue.setTypeface(Global.arial_regular);
            fila.LLcontent  = convertView.findViewById(R.id.LLitem_single);
            fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());
            fila.btnHourAuto = convertView.findViewById(R.id.btnHourAuto);
            fila.btnHourManual = convertView.findViewById(R.id.btnHourManual);
            fila.RL_item_s_l2 = convertView.findViewById(R.id.RL_item_s_l2);
            fila.rl_item_2_opB = convertView.findViewById(R.id.rl_item_2_opB);
            convertView.setTag(fila);
        }else{
            fila = (Fila)convertView.getTag();
        }

        fila.txtTitle.setText(arrayitems.get(position).getTitle());
        fila.txtTitle.setTypeface(Global.arial_bold);
        // The button fonts and colours are set on every call, both for new rows and for recycled
        // ones.
        fila.btnHourManual.setTypeface(Global.arial_bold);
        fila.btnHourAuto.setTypeface(Global.arial_bold);

        fila.btnHourAuto.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        fila.btnHourAuto.setTextColor(ContextCompat.getColor(context, R.color.white));
        fila.btnHourManual.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        fila.btnHourManual.setTextColor(ContextCompat.getColor(context, R.color.white));

        fila.txtValue.setText(arrayitems.get(position).getValue());
        fila.txtValue.setTypeface(Global.arial_regular);
        fila.LLcontent.setBackgroundColor(arrayitems.get(position).getColor());

        // Exactly one of the two sections is visible. Both visibilities are set on each call
        // because a recycled row may have come from an item with the opposite flag.
        if(arrayitems.get(position).isBtnVisible()){
            fila.RL_item_s_l2.setVisibility(View.GONE);
            fila.rl_item_2_opB.setVisibility(View.VISIBLE);
        }else {
            fila.RL_item_s_l2.setVisibility(View.VISIBLE);
            fila.rl_item_2_opB.setVisibility(View.GONE);
        }

        // setOnClickListener replaces any earlier listener, so a recycled row never keeps two. The
        // listeners do not use the position.
        fila.btnHourManual.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Global.applyHour = true;
                showTimePickerDialog(v);
            }
        });
        fila.btnHourAuto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // hourAuto does nothing unless applyHour is true; setting the flag just before the
                // call lets every tap run it, and hourAuto clears the flag at the end.
                Global.applyHour = true;
                hourAuto();
            }
        });
        return convertView;
    }


    /**
     * The context must be an Activity for the cast to its fragment manager. show returns before
     * the user picks a time, so the confirm button and fillList here run before
     * TimePickerFragment.onTimeSet stores the new time in Global.SE_TIME.
     */
    public void showTimePickerDialog(View v) {
        Global.canvisSettings = true;
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(((Activity) context).getFragmentManager(), "timePicker");
        fmSettings.getBtnConfirm().setVisibility(View.VISIBLE);
        fmSettings.fillList();
    }

    private void hourAuto() {
        if (Global.applyHour){
            // Both the timestamp and the HH:mm text are derived from the current moment; SE_TIME
            // holds the displayed form and BLE_SE_TIME the numeric one.
            long unixTime = UnixTime.getUnixTimestamp(UnixTime.getCurrentDate());
            Timber.d(" unixTime BLE -> "+unixTime);
            Global.SE_TIME = UnixTime.getTimeHHmmFromUnix();
            Global.BLE_SE_Sync = true;
            Global.BLE_SE_TIME = unixTime;

            fmSettings.getBtnConfirm().setVisibility(View.VISIBLE);

            Global.canvisSettings = true;
            // Clearing applyHour stops later calls from doing anything until a button sets the
            // flag again.
            Global.applyHour = false;
        }
    }

    /**
     * Caches one row's text views, its two buttons and the two sections that isBtnVisible switches
     * between.
     */
    static class Fila{
        TextView txtTitle,txtValue;
        LinearLayout LLcontent;
        Button btnHourAuto, btnHourManual;
        RelativeLayout RL_item_s_l2;
        LinearLayout rl_item_2_opB;
    }

}
