/*
 * Shows six ride figures held in Global (runtime, distance, average speed, maximum speed, average
 * energy, energy used) as a striped list, with a back button and a reset button. On creation it
 * requests the ride characteristic over Bluetooth. When disconnected it warns instead, and in demo
 * mode it does neither. It then converts the stored distance and speed values to the unit in
 * Global.SE_UNITS, fills the static extensions array with matching suffixes, and builds the list.
 * Reset is not handled here: outside demo mode it calls the host activity through
 * onResetClickedListener, which onAttach obtains by casting the activity.
 */
package cat.torrot.torrotmuvi.view.fragments.ride;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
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

public class FM_Ride extends Fragment implements View.OnClickListener {

    private TextView title_ride;
    private TextView txt_btn_reset;
    private RelativeLayout btnBack;
    private LinearLayout btnReset;

    private ArrayList<item_singleText> listSingleitems;
    private ListView RideList;

    private String[] RideTitles;
    /**
     * Static so the static setRideUnits can fill it; setUpVars allocates a new five-slot array
     * each time before calling it.
     */
    private static String[] extensions;

    /**
     * Host activity, set in onAttach; the only path by which the reset button reaches the rest of
     * the app.
     */
    onResetClickedListener mCallback;

    public FM_Ride() {}

    /**
     * Implemented by the host activity; its single method is called when Reset is pressed outside
     * demo mode.
     */
    public interface onResetClickedListener {
        void onResetClickedListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_ride, container, false);
        // Keeps the display awake while this screen is shown; the flag lives on the host
        // activity's window.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Issued before the views exist; the list built later in this method shows the ride values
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

        title_ride = view.findViewById(R.id.txt_ride_title);
        txt_btn_reset = view.findViewById(R.id.txt_ride_btn_reset);
        RideList = view.findViewById(R.id.Ride_listview);
        RideList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        btnBack = view.findViewById(R.id.Ride_btn_back);
        btnReset = view.findViewById(R.id.Ride_btn_reset);
    }

    private void setUpVars() {
        title_ride.setTypeface(Global.arial_bold);
        txt_btn_reset.setTypeface(Global.arial_bold);

        listSingleitems = new ArrayList<>();

        // Must be allocated before setRideUnits writes into it and before fillList reads from it.
        extensions = new String[5];
        setRideUnits();

        RideTitles = new String[6];
        RideTitles[0] = getResources().getString(R.string.ride_title_runtime);
        RideTitles[1] = getResources().getString(R.string.ride_title_distance);
        RideTitles[2] = getResources().getString(R.string.ride_title_avgspeed);
        RideTitles[3] = getResources().getString(R.string.ride_title_maxspeed);
        RideTitles[4] = getResources().getString(R.string.ride_title_avgenergy);
        RideTitles[5] = getResources().getString(R.string.ride_title_energyused);

        fillList();
    }

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    //Methods ----------------------------------------------------------------------

    //Fill the listview
    private void fillList() {
        // extensions[0..4] pair with rows 1 to 5 (distance, average speed, maximum speed, average
        // energy, energy used); runtime takes no suffix.
        listSingleitems.clear();
        listSingleitems.add(new item_singleText(RideTitles[0], Global.RIDE_RUNTIME, Global.white_color));
        listSingleitems.add(new item_singleText(RideTitles[1], Global.RIDE_DISTANCE + extensions[0], Global.grey_color));
        listSingleitems.add(new item_singleText(RideTitles[2], Global.RIDE_AVGSPEED + extensions[1], Global.white_color));
        listSingleitems.add(new item_singleText(RideTitles[3], Global.RIDE_MAXSPEED + extensions[2], Global.grey_color));
        listSingleitems.add(new item_singleText(RideTitles[4], Global.RIDE_AVGENERGY + extensions[3], Global.white_color));
        listSingleitems.add(new item_singleText(RideTitles[5], Global.RIDE_ENERGYUSED + extensions[4], Global.grey_color));

        // Rows alternate white and grey from the top; each fill builds a fresh adapter.
        SingleTextAdapter adapter = new SingleTextAdapter(listSingleitems, getContext());
        RideList.setAdapter(adapter);
    }

    //Back button actions
    private void actionBack() {
        getActivity().onBackPressed();
    }

    //Key menu button actions (reset)
    private void actionReset() {
        // In demo mode the Reset button does nothing.
        if(!Global.isDemo) {
            mCallback.onResetClickedListener(); //Let the activity handle the reset request
        }
    }

    //Fragment communication interface -----------------------------------

    //This is called when an activity is attached to the fragment
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement onResetClickedListener, the cast throws, the
            // error is only printed, and mCallback keeps its previous value.
            mCallback = (onResetClickedListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    //OnClick Listener
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.Ride_btn_back:
                actionBack();
                break;
            case R.id.Ride_btn_reset:
                actionReset();
                break;
            default:
                break;
        }
    }

    //BLE methods ---------------------------------------------------------------------------

    public static void setRideUnits() {

        // Picks suffixes for Global.SE_UNITS. When Global.RIDE_UNITS says the ride values were
        // last in the other system, it converts distance, average speed and maximum speed in
        // place. Average energy and energy used (Wh) are never converted here. Matching ignores
        // case.
        if(Global.SE_UNITS.equalsIgnoreCase("Km")) {
            extensions[0] = " km";
            extensions[1] = " km/h";
            extensions[2] = " km/h";
            extensions[3] = " Wh/km";
            extensions[4] = " Wh";

            if(Global.RIDE_UNITS.equalsIgnoreCase("Miles")) {
                // A comma decimal separator is turned into a dot first; with RIDE_DISTANCE "3,2"
                // the string becomes "3.2" and parses as 3.2 before going to km.
                Global.RIDE_DISTANCE = Global.convertMilesToKm(Double.parseDouble(Global.RIDE_DISTANCE.replace(',','.')));
                Global.RIDE_AVGSPEED = Global.convertMilesToKm(Double.parseDouble(Global.RIDE_AVGSPEED.replace(',','.')));
                Global.RIDE_MAXSPEED = Global.convertMilesToKm(Double.parseDouble(Global.RIDE_MAXSPEED.replace(',','.')));
            }
        } else if (Global.SE_UNITS.equalsIgnoreCase("Miles")) {
            extensions[0] = " miles";
            extensions[1] = " miles/h";
            extensions[2] = " miles/h";
            extensions[3] = " Wh/miles";
            extensions[4] = " Wh";

            if( Global.RIDE_UNITS.equalsIgnoreCase("Km")) {
                Global.RIDE_DISTANCE = Global.convertKmToMiles(Double.parseDouble(Global.RIDE_DISTANCE.replace(',','.')));
                Global.RIDE_AVGSPEED = Global.convertKmToMiles(Double.parseDouble(Global.RIDE_AVGSPEED.replace(',','.')));
                Global.RIDE_MAXSPEED = Global.convertKmToMiles(Double.parseDouble(Global.RIDE_MAXSPEED.replace(',','.')));
            }
        }

        // Saving the display system here stops a repeat call from converting the same values
        // twice: once both fields read "Km", no branch converts again.
        Global.RIDE_UNITS = Global.SE_UNITS;
    }

    //Read BLE characteristic values
    private void readBLECharacteristicValues(){
        // Demo mode skips both the Bluetooth read and the disconnect warning.
        if(!Global.isDemo){
            if(Global.BLE_CONNECTED){
                BluetoothService.readCharacteristic(Global.MU_02_RIDE_CHARA);
            } else {
                Toast.makeText(getContext(), getString(R.string.ble_disconnected), Toast.LENGTH_LONG).show();
            }
        }
    }
}
