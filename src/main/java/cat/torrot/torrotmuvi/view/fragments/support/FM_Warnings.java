/*
 * Shows the vehicle's active fault codes as a single-choice list, with a back button that hands
 * control to the host activity. Each time the view is created, it first asks BluetoothService to
 * read the ride characteristic if a connection exists, or shows a disconnected toast. It then
 * looks up the views, fills the list, attaches the adapter and wires the button. Rows come from
 * the shared Global.faultCodes array, or from two fixed sample rows when Global.isDemo is set.
 */
package cat.torrot.torrotmuvi.view.fragments.support;

import android.content.Context;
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
import cat.torrot.torrotmuvi.adapters.WarningAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.model.FaultCode;
import cat.torrot.torrotmuvi.model.item_warning;
import cat.torrot.torrotmuvi.services.BluetoothService;
import cat.torrot.torrotmuvi.view.fragments.onFragmentBackPressed;

import java.util.ArrayList;

public class FM_Warnings extends Fragment implements View.OnClickListener {

    /**
     * Captured from the host context in onAttach and left unset if the host does not implement
     * onFragmentBackPressed, so the back button relies on the host implementing it.
     */
    private onFragmentBackPressed onBackPressed;
    /**
     * Sent to the host with every back request to identify this fragment.
     */
    private final String TAG = "Warnings";

    private TextView title_warnings, header_error,header_message;
    private ListView WarningList;
    private RelativeLayout btnBack;
    private WarningAdapter adapter;
    /**
     * Backing list handed to WarningAdapter; fillList clears and refills it in place.
     */
    private ArrayList<item_warning> listWarningitems;

    public FM_Warnings() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fm_warnings,container,false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before the views exist, which is why the disconnected case can only use a toast and
        // never touches the layout.
        readBLECharacteristicValues();
        initializeUI(view);
        setUpVars();
        setUpButtons();
        return view;
    }

    private void initializeUI(View view){
        Global.isMenu = false;
        Global.loadFMParent = "support";

        title_warnings = view.findViewById(R.id.txt_warnings_title);
        header_error = view.findViewById(R.id.txt_headerlist_warn_error);
        header_message = view.findViewById(R.id.txt_headerlist_warn_msg);

        WarningList = view.findViewById(R.id.Warnings_listview);
        WarningList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        btnBack = view.findViewById(R.id.Warnings_btn_back);
    }

    private void setUpVars(){
        title_warnings.setTypeface(Global.arial_bold);
        header_error.setTypeface(Global.arial_bold);
        header_message.setTypeface(Global.arial_bold);

        // The list has to exist before fillList, because fillList starts by clearing it.
        listWarningitems = new ArrayList<>();
        if (!Global.isDemo) {
            fillList();
            adapter = new WarningAdapter(listWarningitems, getContext());
            WarningList.setAdapter(adapter);
        } else {
            fillList();
            adapter = new WarningAdapter(listWarningitems, getContext());
            WarningList.setAdapter(adapter);
        }
    }

    private void setUpButtons(){
        btnBack.setOnClickListener(this);
    }

    /**
     * Clearing first means repeated calls rebuild the rows instead of appending duplicates.
     */
    private void fillList(){
        listWarningitems.clear();
        if (!Global.isDemo) {
            // Collect the active fault codes, then list them in order
            ArrayList<FaultCode> activeFaults = new ArrayList<>();
            // Only the first Global.NUM_FAULTCODES entries of the array are scanned, and only
            // those whose isActive() is true are kept, in array order.
            for (int i = 0; i < Global.NUM_FAULTCODES; i++){
                FaultCode fault = Global.faultCodes[i];
                if (fault.isActive()) {
                    activeFaults.add(fault);
                }
            }
            // The colour index is the row's position among active faults, not the fault's array
            // index: if faults 0 and 3 are active, they get colours 0 and 1.
            for (int i = 0; i < activeFaults.size(); i++){
                FaultCode fault = activeFaults.get(i);
                listWarningitems.add(new item_warning(fault.getId(), fault.getDesc() , Global.getColorByIndex(i)));
            }
        } else {
            // Even sizes add the A1234 row and odd sizes add the B9999 row, so an empty list ends
            // with exactly those two rows, alternating white and grey.
            while (listWarningitems.size() < 2) {
                if(listWarningitems.size() % 2 == 0) {
                    listWarningitems.add(new item_warning("A1234", "MOTOR DRIVER ERROR" , Global.white_color));
                }else{
                    listWarningitems.add(new item_warning("B9999", "BATTERY 2 OVERHEAT" , Global.grey_color));
                }
            }
        }
    }

    private void actionBack(){
        onBackPressed.onFragmentBackPressed(TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity doubles as the back-press listener.
            onBackPressed = ((onFragmentBackPressed) context);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.Warnings_btn_back:
                actionBack();
                break;
            default:break;
        }
    }

    private void readBLECharacteristicValues() {
        if (!Global.isDemo){
            if (Global.BLE_CONNECTED) {
                BluetoothService.readCharacteristic(Global.MU_02_RIDE_CHARA);
            } else {
                Toast.makeText(getContext(),getString(R.string.ble_disconnected),Toast.LENGTH_LONG).show();
            }
        }
    }
}
