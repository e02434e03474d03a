/*
 * Shows the values of two batteries side by side in a seven-row list, one row per quantity with a
 * unit suffix. On opening it asks BluetoothService to read both battery characteristics, builds
 * the list from the BAT1_ and BAT2_ values already in Global, and rebuilds it whenever the service
 * broadcasts ACTION_DATA_AVAILABLE. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so it lives only as long as the view.
 */
package cat.torrot.torrotmuvi.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cat.torrot.torrotmuvi.adapters.DoubleTextAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.item_doubleText;
import cat.torrot.torrotmuvi.services.BluetoothService;

import java.util.ArrayList;

public class FM_Batteries extends Fragment implements View.OnClickListener {

    //Componentes
    private TextView title_batteries;
    private RelativeLayout btnBack;
    private ListView BatteriesList;
    private String BatteriesTitles[];
    private ArrayList<item_doubleText> listDoubleitems;
    private DoubleTextAdapter adapter;

    /** Rebuilds the list each time the service has parsed a read answer into Global. */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_batteries, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The read is requested before the list is built. The list first shows the Global values
        // present at that moment, and dataReceiver rebuilds it when the answers arrive.
        readBLECharacteristicValues();
        initializeUI(view);
        setUpVars();
        setUpButtons();
        // The receiver is registered only after setUpVars has created the titles and the list that
        // fillList needs; a broadcast handled earlier would find them null.
        getActivity().registerReceiver(dataReceiver, new IntentFilter(BluetoothService.ACTION_DATA_AVAILABLE));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the single registration made in onCreateView, so each view creation and
        // destruction pair registers and unregisters once.
        getActivity().unregisterReceiver(dataReceiver);
    }

    private void initializeUI(View view) {
        // Shared flags read elsewhere: FM_Menu sets isMenu to true and this screen sets it to
        // false, while both set loadFMParent to Menu.
        Global.isMenu = false;
        Global.loadFMParent = "Menu";

        //Get Controls
        title_batteries = view.findViewById(R.id.txt_batteries_title);
        BatteriesList = view.findViewById(R.id.Batteries_listview);
        BatteriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        btnBack = view.findViewById(R.id.Batteries_btn_back);
    }

    private void setUpVars() {
        title_batteries.setTypeface(Global.arial_bold);
        listDoubleitems = new ArrayList<>();
        // Row titles. Index i pairs with units[i] in fillList, so the two arrays must keep the
        // same order and a length of 7.
        BatteriesTitles = new String[7];
        BatteriesTitles[0] = getResources().getString(R.string.bat_title_soc);
        BatteriesTitles[1] = getResources().getString(R.string.bat_title_voltage);
        BatteriesTitles[2] = getResources().getString(R.string.bat_title_capacity);
        BatteriesTitles[3] = getResources().getString(R.string.bat_title_energy);
        BatteriesTitles[4] = getResources().getString(R.string.bat_title_cycles);
        BatteriesTitles[5] = getResources().getString(R.string.bat_title_days);
        BatteriesTitles[6] = getResources().getString(R.string.bat_title_km);
        fillList();
    }

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
    }

    /**
     * Rebuilds all seven rows from the current Global values and installs a new adapter. Each
     * value becomes text by string concatenation with its unit; for example, a BAT1_SOC of 80
     * shows 80% and a BAT1_CYCLES of 12 shows 12 Cycles. Row colors alternate starting with white,
     * so rows 0, 2, 4 and 6 are white and rows 1, 3 and 5 are grey.
     */
    private void fillList() {
        listDoubleitems.clear();
        // The last three units carry a leading space, while the first four attach directly to the
        // number.
        String units[] = {"%","V","Ah","Wh"," Cycles"," Days"," Km"};
        int c1 = Global.white_color;
        int c2 = Global.grey_color;
        listDoubleitems.add(new item_doubleText(BatteriesTitles[0], Global.BAT1_SOC + units[0], Global.BAT2_SOC + units[0], c1));
        listDoubleitems.add(new item_doubleText(BatteriesTitles[1], Global.BAT1_VOLTAGE + units[1], Global.BAT2_VOLTAGE + units[1], c2));
        listDoubleitems.add(new item_doubleText(BatteriesTitles[2], Global.BAT1_CAPACITY + units[2], Global.BAT2_CAPACITY + units[2], c1));
        listDoubleitems.add(new item_doubleText(BatteriesTitles[3], Global.BAT1_ENERGY + units[3], Global.BAT2_ENERGY + units[3], c2));
        listDoubleitems.add(new item_doubleText(BatteriesTitles[4], Global.BAT1_CYCLES + units[4], Global.BAT2_CYCLES + units[4], c1));
        listDoubleitems.add(new item_doubleText(BatteriesTitles[5], Global.BAT1_DAYS + units[5], Global.BAT2_DAYS + units[5], c2));
        listDoubleitems.add(new item_doubleText(BatteriesTitles[6], Global.BAT1_KM + units[6], Global.BAT2_KM + units[6], c1));
        adapter = new DoubleTextAdapter(listDoubleitems, getContext());
        BatteriesList.setAdapter(adapter);
    }

    private void actionBack() {
        getActivity().onBackPressed();
    }

    /**
     * In demo mode nothing is read and no message is shown. Otherwise both characteristics are
     * read when connected. When disconnected, a long toast appears and the list keeps whatever
     * Global already held.
     */
    private void readBLECharacteristicValues() {
        if (!Global.isDemo) {
            if (Global.BLE_CONNECTED) {
                BluetoothService.readCharacteristic(Global.MU_04_BATT1_CHARA);
                BluetoothService.readCharacteristic(Global.MU_05_BATT2_CHARA);
            } else {
                Toast.makeText(getContext(), getString(R.string.ble_disconnected), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.Batteries_btn_back) {
            actionBack();
        }
    }
}
