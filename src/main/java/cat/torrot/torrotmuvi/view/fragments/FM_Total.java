/*
 * Shows six running totals held in Global (runtime, odometer, average speed, average energy,
 * energy used, service due) as a striped list, with a back button as the only control. On creation
 * it first asks the Bluetooth service to read the totals characteristic. When disconnected it
 * shows a warning instead, and in demo mode it does neither. It then binds the views, picks unit
 * suffixes, converts the stored totals to the unit system in Global.SE_UNITS, and builds the list
 * from the Global values. The unit step must come before the list is filled, because fillList
 * appends a suffix from the static extensions array that setTotalUnits populates.
 */
package cat.torrot.torrotmuvi.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.adapters.SingleTextAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_singleText;
import cat.torrot.torrotmuvi.services.BluetoothService;

import java.util.ArrayList;

public class FM_Total extends Fragment implements View.OnClickListener {

    private TextView title_total;
    private RelativeLayout btnBack;

    private ArrayList<item_singleText> listSingleitems;
    private SingleTextAdapter adapter;
    private ListView TotalList;

    private String[] TotalTitles;
    /**
     * Static so the static setTotalUnits can write to it; setUpVars replaces it with a fresh
     * five-slot array each time before filling it.
     */
    private static String[] extensions;

    public FM_Total() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fm_total, container, false);
        // Keeps the display awake while the totals are shown; the flag is set on the host
        // activity's window, not on this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Issued before the views exist; the list built later in this method uses whatever totals
        // Global holds at that moment.
        readBLECharacteristicValues();

        initializeUI(view);
        setUpVars();
        setUpButtons();

        return view;
    }

    //Initialize xml elements
    private void initializeUI(View view) {
        Global.isMenu = false;
        Global.loadFMParent = "Menu";

        title_total = view.findViewById(R.id.txt_total_title);
        TotalList = view.findViewById(R.id.Total_listview);
        TotalList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        btnBack = view.findViewById(R.id.Total_btn_back);
    }

    private void setUpVars() {
        title_total.setTypeface(Global.arial_bold);

        listSingleitems = new ArrayList<>();

        // Must be allocated before setTotalUnits, which writes into it, and before fillList, which
        // reads from it.
        extensions = new String[5];
        setTotalUnits();

        TotalTitles = new String[6];
        TotalTitles[0] = getResources().getString(R.string.total_title_runtime);
        TotalTitles[1] = getResources().getString(R.string.total_title_odometer);
        TotalTitles[2] = getResources().getString(R.string.total_title_avgspeed);
        TotalTitles[3] = getResources().getString(R.string.total_title_avgenergy);
        TotalTitles[4] = getResources().getString(R.string.total_title_energyused);
        TotalTitles[5] = getResources().getString(R.string.total_title_servicedue);

        fillList();
    }

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
    }

    //Methods ----------------------------------------------------------------------

    //Fill the listview
    private void fillList() {
        // Clearing first means a repeated call still yields exactly six rows.
        listSingleitems.clear();
        // Runtime carries no unit, so extensions[0..4] pair with the odometer, average speed,
        // average energy, energy used and service due rows.
        listSingleitems.add(new item_singleText(TotalTitles[0], Global.TOTAL_RUNTIME, Global.white_color));
        // Row colours alternate white and grey, starting with white on the runtime row, to stripe
        // the list.
        listSingleitems.add(new item_singleText(TotalTitles[1], Global.TOTAL_ODOMETER + extensions[0], Global.grey_color));
        listSingleitems.add(new item_singleText(TotalTitles[2], Global.TOTAL_AVGSPEED + extensions[1], Global.white_color));
        listSingleitems.add(new item_singleText(TotalTitles[3], Global.TOTAL_AVGENERGY + extensions[2], Global.grey_color));
        listSingleitems.add(new item_singleText(TotalTitles[4], Global.TOTAL_ENERGYUSED + extensions[3], Global.white_color));
        listSingleitems.add(new item_singleText(TotalTitles[5], Global.TOTAL_SERVICEDUE + extensions[4], Global.grey_color));

        // Each fill builds a new adapter and swaps it onto the ListView.
        adapter = new SingleTextAdapter(listSingleitems, getContext());
        TotalList.setAdapter(adapter);
    }

    //Back button actions
    private void actionBack() {
        // Uses the activity's normal back handling rather than a fragment callback.
        getActivity().onBackPressed();
    }

    //OnClick Listener
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.Total_btn_back:
                actionBack();
                break;
            default:
                break;
        }
    }

    //BLE methods ---------------------------------------------------------------------------

    public static void setTotalUnits() {

        // Picks suffixes for the display unit in Global.SE_UNITS. When Global.TOTAL_UNITS says the
        // totals were last in the other system, it converts the odometer, average speed, average
        // energy and service due strings in place. Energy used is in kWh and is left alone.
        // Matching ignores case, so "KM" and "km" take the same branch.
        if(Global.SE_UNITS.equalsIgnoreCase("Km")) {
            extensions[0] = " km";
            extensions[1] = " km/h";
            extensions[2] = " Wh/km";
            extensions[3] = " kWh";
            extensions[4] = " km";

            if(Global.TOTAL_UNITS.equalsIgnoreCase("Miles")) {
                // Values may carry a comma as decimal separator, and it becomes a dot so
                // Double.parseDouble accepts it; "12,5" becomes "12.5" and parses as 12.5 before
                // conversion.
                Global.TOTAL_ODOMETER = Global.convertMilesToKm(Double.parseDouble(Global.TOTAL_ODOMETER.replace(',','.')));
                Global.TOTAL_AVGSPEED = Global.convertMilesToKm(Double.parseDouble(Global.TOTAL_AVGSPEED.replace(',','.')));
                Global.TOTAL_AVGENERGY = Global.convertMilesToKm(Double.parseDouble(Global.TOTAL_AVGENERGY.replace(',','.')));
                Global.TOTAL_SERVICEDUE = Global.convertMilesToKm(Double.parseDouble(Global.TOTAL_SERVICEDUE.replace(',','.')));
            }
        } else if (Global.SE_UNITS.equalsIgnoreCase("Miles")) {
            extensions[0] = " miles";
            extensions[1] = " miles/h";
            extensions[2] = " Wh/miles";
            extensions[3] = " kWh";
            extensions[4] = " miles";

            if( Global.TOTAL_UNITS.equalsIgnoreCase("Km")) {
                Global.TOTAL_ODOMETER = Global.convertKmToMiles(Double.parseDouble(Global.TOTAL_ODOMETER.replace(',','.')));
                Global.TOTAL_AVGSPEED = Global.convertKmToMiles(Double.parseDouble(Global.TOTAL_AVGSPEED.replace(',','.')));
                Global.TOTAL_AVGENERGY = Global.convertKmToMiles(Double.parseDouble(Global.TOTAL_AVGENERGY.replace(',','.')));
                Global.TOTAL_SERVICEDUE = Global.convertKmToMiles(Double.parseDouble(Global.TOTAL_SERVICEDUE.replace(',','.')));
            }
        }

        // Recording the new system makes a second call leave the values alone: after a Miles-to-Km
        // pass both fields read "Km", so neither conversion branch runs again.
        Global.TOTAL_UNITS = Global.SE_UNITS;
    }


    //Read BLE characteristic values
    private void readBLECharacteristicValues(){
        // Demo mode skips both the Bluetooth read and the disconnect warning.
        if(!Global.isDemo){
            if(Global.BLE_CONNECTED){
                BluetoothService.readCharacteristic(Global.MU_03_TOTAL_CHARA);
            } else {
                Toast.makeText(getContext(), getString(R.string.ble_disconnected), Toast.LENGTH_LONG).show();
            }
        }
    }
}
