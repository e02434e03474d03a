/*
 * Lists the Bluetooth devices found by BluetoothScanService, runs a timed scan, and on a tap saves
 * the device address, bonds if needed, starts BluetoothService and notifies the host. Starting a
 * scan clears the shared device list, raises Global.startScan, shows the progress bar and starts a
 * static Timer that refreshes the list every second. After SCANTIME, a Handler stops the timer,
 * sets Global.stopScan and restores the button. In demo mode two fixed entries are shown instead.
 * A bond-state receiver continues the connection when pairing finishes, and onStop stops the timer
 * and unregisters that receiver.
 */
package cat.torrot.torrotmuvi.view.fragments.support;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.adapters.ScanDeviceAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.model.item_sdevice;
import cat.torrot.torrotmuvi.services.BluetoothScanService;
import cat.torrot.torrotmuvi.services.BluetoothService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class FM_ScanDevices extends Fragment implements View.OnClickListener {

    /**
     * Request code that identifies the coarse location permission result in
     * onRequestPermissionsResult.
     */
    private static final int requestcode = 64; //location permission
    /**
     * Request code that identifies the return from the location settings screen in
     * onActivityResult.
     */
    private static final int requestcode_intent = 65; //settings permission

    //call backs
    onDeviceClickedListener mCallback;
    /**
     * Static, so it is shared by every instance; null means no refresh is running, which lets
     * timerpantalla avoid stacking a second timer on repeated starts.
     */
    private static Timer timerScan;

    //UI varables
    private TextView title_scan, header_name, header_addr;
    private LinearLayout btnStartScan;
    private TextView txt_btn_startScan;
    private ProgressBar progbar_scan;
    private ListView ScanList;
    private RelativeLayout btnBack;

    //list variables
    private ArrayList<item_sdevice> listSDeviceitems;
    /**
     * Wraps listSDeviceitems; fillList clears and refills that same list in place, so
     * notifyDataSetChanged is enough to show new contents.
     */
    private ScanDeviceAdapter adapter;

    /**
     * Length of one scan window in milliseconds, used as the Handler delay in actionStartScan.
     */
    private static int SCANTIME = 10000; //10 seconds

    //CALL BACKS
    public interface onDeviceClickedListener {
        /**
         * Implemented by the host to move on once a connection to the chosen device has been
         * started.
         */
        public void onDeviceClickedListener();
    }
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fm_scandevices, container, false);

        //keep screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //INITIALIZE UI VARIABLES
        initializeUI(view);

        //SET UP VARIABLES
        setUpVars();

        //SET UP BUTTONS
        setUpButtons();

        //check location permission
        if (Build.VERSION.SDK_INT >= 23) {
            // Asked on every view creation on API 23 and above, where Bluetooth scan results
            // require a location permission; the request goes through the activity with
            // requestcode.
            getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestcode);
        }

        return view;
    }

    /******************************************************************************************
    // CALL BACKS
    //******************************************************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // Opens the location settings screen only when the permission was granted.
            case requestcode:
                // An empty result array, as when the request is interrupted, is treated like a
                // denial and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("added-160506: accepted coarse location");

                    Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Started from the activity with requestcode_intent so the return can be told
                    // apart in onActivityResult.
                    getActivity().startActivityForResult(intent1, requestcode_intent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // The return from location settings is only logged; the scan is not started from here.
            case requestcode_intent:
                Timber.d("added-160506: accepted location source");
                break;

            default:
                break;
        }
    }

    //******************************************************************************************
    // INITIALIZE UI VARIABLES
    //******************************************************************************************
    private void initializeUI(View view) {

        // Shared navigation state: not on the menu, and the parent screen is support.
        Global.isMenu = false;
        Global.loadFMParent = "support";

        //title
        title_scan = view.findViewById(R.id.txt_ScanDevices_title);

        //list headers
        header_name = view.findViewById(R.id.txt_headerlist_scan_name);
        header_addr = view.findViewById(R.id.txt_headerlist_scan_addr);

        //progressbar
        progbar_scan = view.findViewById(R.id.progbar_scan);

        //buttons
        btnBack = view.findViewById(R.id.ScanDevices_btn_back);
        btnStartScan = view.findViewById(R.id.Btn_StartScan);

        //text
        txt_btn_startScan = view.findViewById(R.id.txt_btn_startscan);

        //list
        ScanList = view.findViewById(R.id.ScanDevices_listview);
        // Only one device row can be checked at a time.
        ScanList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    //******************************************************************************************
    // SET UP VARIABLES
    //******************************************************************************************

    private void setUpVars() {

        //typeface
        title_scan.setTypeface(Global.arial_bold);

        header_name.setTypeface(Global.arial_bold);
        header_addr.setTypeface(Global.arial_bold);
        txt_btn_startScan.setTypeface(Global.arial_bold);

        //elements

        if (!Global.isDemo) {
            //start scanning button visible
            btnStartScan.setVisibility(View.VISIBLE);

            listSDeviceitems = new ArrayList<>();
            // Filled before the adapter is created so the adapter starts with whatever devices are
            // already known.
            fillList();

            adapter = new ScanDeviceAdapter(listSDeviceitems, getContext());
            ScanList.setAdapter(adapter);

            //now reset refresh list after everything
            Global.refreshList = false;
        }
        else {

            listSDeviceitems = new ArrayList<>();
            fillList();

            adapter = new ScanDeviceAdapter(listSDeviceitems, getContext());
            ScanList.setAdapter(adapter);
        }
    }

    //******************************************************************************************
    // SET UP BUTTONS
    //******************************************************************************************

    private void setUpButtons() {
        btnBack.setOnClickListener(this);
        btnStartScan.setOnClickListener(this);
    }

    //******************************************************************************************
    // FILL LIST
    //******************************************************************************************

    private void fillList() {

        //clear list
        listSDeviceitems.clear();

        // Demo mode skips the shared scan results and shows two fixed entries from the else branch
        // below.
        if (!Global.isDemo) {

            //check if scan found devices
            try {
                // Any exception while reading the shared list, such as a null list, is logged by
                // the catch below, and listSDeviceitems keeps whatever had been added.
                if (BluetoothScanService.devices.size() > 0) {

                    //fill list
                    for (int i = 0; i < BluetoothScanService.devices.size(); ++i) {

                        BluetoothDevice device = BluetoothScanService.devices.get(i);
                        // Row colour is picked by index through Global.getColorByIndex, so rows
                        // keep a steady colour as the list grows.
                        listSDeviceitems.add(new item_sdevice(device.getName(), device.getAddress(), Global.getColorByIndex(i)));
                    }

                    //now reset refresh list after everything
                    Global.refreshList = false;

                    //implement item click
                    ScanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            //stop scan if it's running
                            if (!Global.stopScan) {
                                stopTimer();
                                Global.stopScan = true;
                            }

                            //save address to keep it stored
                            Global.BLE_ADDRESS = listSDeviceitems.get(position).getAddress();
                            SavePrefs.setAddress(getContext());

                            //stop scan
                            Global.stopScan = true;

                            // Same position used on the shared device list, relying on the order
                            // fillList copied it in.
                            BluetoothDevice device = BluetoothScanService.devices.get(position);

                            //if it's already paired (bonded) just continue to connect
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                actionContinueToConnect();
                            }

                            //else let's pair it
                            else {
                                Global.showToast(getString(R.string.info_pairing), getContext());
                                pairDevice(device);
                            }

                            //start to listen intents from bluetooth system
                            getActivity().registerReceiver(mPairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                        }
                    });
                }
                }

                catch (Exception e) {
                    Timber.e(e.getMessage());
                }
            }

            else {

                // Adds entries until two exist: at size 0 (even) the first, white entry; at size 1
                // (odd) the second, grey entry; then the loop ends.
                while (listSDeviceitems.size() < 2) {
                    if (listSDeviceitems.size() % 2 == 0) {
                        listSDeviceitems.add(new item_sdevice("BTdevice 1","90:30:DV:SE:7B:91", Global.white_color));
                    } else {
                        listSDeviceitems.add(new item_sdevice("BTdevice 2","A0:37:52:B8:E9:13", Global.grey_color));
                    }

                }
            }

    }
    //******************************************************************************************
    // METHOD TO REFRESH LIST WHILE SCANNING
    //******************************************************************************************

    private void timerpantalla() {

        try {

            // Only one timer is created; a second start while one is running keeps the existing
            // timer.
            if (timerScan == null) {

                //timer to reload list every second
                timerScan = new Timer();
                // First run after 1000 ms, then every 1000 ms until stopTimer cancels it.
                timerScan.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        //update UI from fragment
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                fillList();
                                // Tells the ListView that the list filled in place by fillList has
                                // changed.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                }, 1000, 1000);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //******************************************************************************************
    // METHOD STOP THE TIMER TO RELOAD THE LIST
    //******************************************************************************************

    private void stopTimer() {

        if (timerScan != null) {

            // Cancel and then null the field so the next timerpantalla call can create a fresh
            // timer.
            timerScan.cancel();
            timerScan = null;
        }
    }

    //******************************************************************************************
    // METHOD TO START THE SCAN
    //******************************************************************************************

    private void actionStartScan() {

        // When the shared device list is null, the whole scan start is skipped and the UI is left
        // unchanged.
        if (BluetoothScanService.devices != null) {
        //clear scan devices list
        if (BluetoothScanService.devices.size() > 0) {
            BluetoothScanService.devices.clear();
        }

        //scan started
        Global.startScan = true;

        //set ui
        btnStartScan.setVisibility(View.INVISIBLE);
        progbar_scan.setVisibility(View.VISIBLE);

        //start timer
        timerpantalla();

        // Created during onClick on the UI thread, so the stop Runnable runs there and can change
        // views. Example: a start tap at 0 s gives list refreshes at 1 s through 9 s and the stop
        // at 10 s.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                //stop timer
                stopTimer();

                //scan stopped
                Global.stopScan = true;

                //set ui
                progbar_scan.setVisibility(View.GONE);
                btnStartScan.setVisibility(View.VISIBLE);
            }

        }, SCANTIME);
        }
    }

    //******************************************************************************************
    // ON CLICK LISTENER
    //******************************************************************************************

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            //scan for devices
            case R.id.Btn_StartScan:
                actionStartScan();
                break;

            //back fragment
            case R.id.ScanDevices_btn_back:
                actionBack();
                break;

            default:
                break;
        }
    }

    //******************************************************************************************
    // MAKE ACTION BACK
    //******************************************************************************************

    private void actionBack() {
        // Back is left to the activity, which handles its own back stack.
        getActivity().onBackPressed();
    }

    //******************************************************************************************
    // FRAGMENT LISTENERS
    //******************************************************************************************

    @Override
    public void onStop() {
        // Runs before the cleanup so the fragment's stop bookkeeping happens first.
        super.onStop();

        //if user exits the activity
        stopTimer();
        // Leaving the screen ends scanning in shared state even if the SCANTIME delay has not
        // elapsed.
        Global.stopScan = true;

        //stop listen intents from bluetooth system
        try {
            // Throws when no receiver was registered, for example when no device was tapped; that
            // exception is caught and printed.
            getActivity().unregisterReceiver(mPairReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
   }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);

        //implement callback
        try {
            // A host that does not implement onDeviceClickedListener only has the cast failure
            // printed, leaving mCallback null.
            mCallback = (onDeviceClickedListener) context;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    //******************************************************************************************
    // PAIR AND UNPAIR
    //******************************************************************************************

    private void pairDevice(BluetoothDevice device) {

        try {

            // Looks up createBond by name with no parameters and calls it on the device; any
            // failure is printed and no bonding starts.
            Method m = device.getClass().getMethod("createBond", (Class[]) null);
            m.invoke(device, (Object[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls removeBond by name in the same way; failures are only printed.
     */
    private void unpairDevice(BluetoothDevice device) {

        try {

            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //******************************************************************************************
    // PAIR RECEIVER
    //******************************************************************************************

    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                // ERROR is the default for a missing extra, so neither state branch below matches
                // it.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                //Paired
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {

                    Global.showToast(getString(R.string.info_paired), context);
                    actionContinueToConnect();

                }

                //Unpaired
                else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {

                    // A BONDED to NONE transition only shows a message.
                    Global.showToast("Unpaired", context);
                }
            }
        }
    };

    /******************************************************************************************
    // CONTINUE TO ACTIVITY
    //******************************************************************************************/
    private void actionContinueToConnect() {

        //set connection
        Global.CONN_connect = true;

        //intent
        if (!Global.BLEServiceStarted) {

            // Built with the application context, which outlives this fragment and its activity.
            Intent CONTROL_BLE = new Intent(getActivity().getApplication(), BluetoothService.class);
            getActivity().startService(CONTROL_BLE);

            //set service started
            Global.BLEServiceStarted = true;
        }

        // Called on every path, whether the service was just started or already running.
        mCallback.onDeviceClickedListener();
    }

}
