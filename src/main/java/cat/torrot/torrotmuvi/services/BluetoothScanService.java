/*
 * Runs Bluetooth discovery on the IntentService worker thread. It loops until `stopScanService` is
 * set, and every five seconds it polls the shared `Global.startScan` and `Global.stopScan` flags.
 * A start request begins a BLE scan on SDK 19 and below, and classic discovery with a broadcast
 * receiver above it. Both callbacks append each new device once to the static `devices` list,
 * increment `Global.btle_devices` and raise `Global.refreshList` so readers know the list changed.
 * `stopBTService` empties the list and ends the loop.
 */
package cat.torrot.torrotmuvi.services;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import cat.torrot.torrotmuvi.global.Global;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothScanService extends IntentService {

    public static final String LOG_TAG = "BluetoothScan";
    private Set<BluetoothDevice> bondedDevices;
    private boolean isApi19 =false;
    public static ArrayList<BluetoothDevice> devices;
    /**
     * Volatile because the worker loop reads it while `stopBTService` may set it from another
     * thread.
     */
    public static volatile boolean stopScanService = false;
    /**
     * Tracks whether `mReceiver` is registered, so a stop request unregisters only after a
     * matching registration.
     */
    private static boolean receiverRegistered = false;
    /**
     * The pause after each pass also bounds how long a start or stop request can wait before the
     * loop notices it: up to 5000 ms.
     */
    private final static int TEMPS = 5 * 1000;   // temps de scan

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The device arrives as a parcelable extra of the `ACTION_FOUND` broadcast.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                try {
                 // A device is added only when it is not already in `devices`, so each address is
                 // counted once in `Global.btle_devices`, whether or not it is bonded.
                 if ((bondedDevices.size()>0) && (bondedDevices.contains(device)) && !devices.contains(device)) {
                     devices.add(device);
                     Global.btle_devices++;
                     Global.refreshList = true ;
                 }else if (!devices.contains(device)) {
                             devices.add(device);
                             Global.btle_devices++;
                             Global.refreshList = true ;
                         }
                } catch (NullPointerException e) {
                    // If a null is hit here, the trace is printed and this device is dropped
                    // without stopping discovery.
                    e.printStackTrace();
                }
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                     try {
                         // Same duplicate check as the classic path, so repeated advertisements
                         // from one device add it once.
                         if (!devices.contains(device)) {
                         devices.add(device);
                         Global.btle_devices++;
                         Global.refreshList = true;
                         }
                     } catch (NullPointerException e) {
                         e.printStackTrace();
                     }
                }
            };

    public BluetoothScanService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cleared on each new intent, so the service can scan again after an earlier
        // `stopBTService`.
        stopScanService = false ;
        // A fresh list per run; anything holding the old static reference no longer sees new
        // devices.
        devices = new ArrayList<>();
        Global.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        Global.mBluetoothAdapter = Global.bluetoothManager.getAdapter();

        if (Build.VERSION.SDK_INT <= 19) {
            isApi19 = true;
        }

        // With a null adapter the body does nothing and there is no sleep, so the loop only ends
        // once `stopScanService` is set.
        while (!stopScanService) {

            if (Global.mBluetoothAdapter != null) {

                if (!Global.mBluetoothAdapter.isEnabled())
                    Global.mBluetoothAdapter.enable();

                // Requests are acted on only here, once per pass, after the radio has been asked
                // to turn on.
                actionScan() ;

                SystemClock.sleep(TEMPS);
            }
        }
    }


    private void actionScan() {

        // Start is checked before stop, so if both flags are set in one pass only the start runs,
        // and the stop waits for the next pass.
        if (Global.startScan ) {
            Global.startScan = false ;

            bondedDevices = Global.mBluetoothAdapter.getBondedDevices();

            if (isApi19){
                Global.mBluetoothAdapter.startLeScan(mLeScanCallback);
            }else {
                Global.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

                // Registered before `startDiscovery` so the started and found broadcasts of this
                // discovery reach `mReceiver`.
                registerReceiver(mReceiver, filter);
                receiverRegistered = true;

                Global.mBluetoothAdapter.startDiscovery();
            }

        } else if (Global.stopScan ) {
            Global.stopScan = false ;

            if (isApi19){
                Global.mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }else {

                if (receiverRegistered) {

                    // Discovery is cancelled before the receiver is removed, so no more found
                    // broadcasts are pending for it.
                    if (Global.mBluetoothAdapter.isDiscovering()) {
                        Global.mBluetoothAdapter.cancelDiscovery();
                    }

                    unregisterReceiver(mReceiver);
                    receiverRegistered = false ;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopBTService() ;
    }

    /**
     * Static so other components can stop the scan. The finally block sets the stop flag even if
     * clearing fails, and the loop exits after its current sleep.
     */
    public static void stopBTService(){
        try {
            if (devices != null)
                devices.clear();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            stopScanService = true;
        }
    }
}
