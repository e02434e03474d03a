/*
 * Keeps the device's Bluetooth adapter enabled and, whenever Global.CONN_connect is raised, opens
 * a GATT connection to Global.BLE_ADDRESS from a polling loop on the IntentService worker thread.
 * The GATT callback rebroadcasts connection changes as intents, and a receiver registered on
 * connect turns them into service discovery, characteristic lookup, or teardown followed by a
 * reconnect request. Reads and writes go through three static FIFO queues: a new request starts at
 * once only when nothing else is queued, and otherwise waits for a completion callback to pop the
 * finished head and start the next item, pending writes first, then descriptors, then reads.
 * Values from reads and notifications are decoded from big-endian byte fields into display strings
 * and faultCodes flags held in Global.
 */
package cat.torrot.torrotmuvi.services;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import cat.torrot.torrotmuvi.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import timber.log.Timber;

/**
 * onHandleIntent blocks the single worker thread in its loop until stopBLEService becomes true, so
 * further intents sent to this service are not handled while the loop runs.
 */
public class BluetoothService extends IntentService {

    public static final String LOG_TAG = "BluetoothService";
    /**
     * Map keys for the per-service and per-characteristic name/UUID entries built in
     * displayGattServices.
     */
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    /**
     * These action strings are sent by broadcastUpdate and matched by the filter from
     * makeGattUpdateIntentFilter, so the receiver registered in connect gets each of them.
     */
    public static final String ACTION_GATT_CONNECTED = "cat.otcenginnering.muvi.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "cat.otcenginnering.muvi.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "cat.otcenginnering.muvi.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "cat.otcenginnering.muvi.ACTION_DATA_AVAILABLE";
    /**
     * Carries the text that broadcastUpdate picks from the first byte of a characteristic value.
     */
    public static final String EXTRA_DATA = "cat.otcenginnering.muvi.EXTRA_DATA";
    //POLL INTERVAL OF THE SERVICE LOOP IN MS
    private static final int TEMPS = 1000;

    //BLE CONNECTION STATUS CODES
    private static final int STATE_DISCONNECTED = 0;
    /**
     * connect sets CONNECTING; the GATT callback sets CONNECTED or DISCONNECTED, and the receiver
     * resets it to DISCONNECTED on teardown.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * connect checks for DISCONNECTED to decide whether the held GATT reference may be reused.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    //FIFO QUEUE
    private static Queue<String> descriptorWriteQueueS = new LinkedList<>();
    /**
     * The head of each queue is the operation in flight, or the next to start; completion
     * callbacks remove the head whatever the status, then start the new head.
     */
    private static Queue<BluetoothGattCharacteristic> characteristicReadQueue = new LinkedList<>();
    private static Queue<BluetoothGattCharacteristic> characteristicWriteQueue = new LinkedList<>();

    /**
     * Static so the static read/write helpers can reach it; null means no connection, and every
     * helper checks for that before using it.
     */
    private static BluetoothGatt mBluetoothGatt;

    /**
     * Address of the last new connection, compared in connect to decide whether the held GATT
     * client can simply reconnect.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Volatile because stopService may run on another thread while the worker loop reads it on
     * each pass.
     */
    public static volatile boolean stopBLEService=false;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public BluetoothService() {
        super(LOG_TAG);
    }

    /**
     * Runs on the worker thread and polls every TEMPS ms: it re-enables the adapter if needed and
     * serves one connect request per raised flag, until stopService sets stopBLEService.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d( "init bluetooth");
        // Cleared on entry so a flag left true by an earlier stopService does not end this new
        // loop at once.
        stopBLEService=false;
        // Stored in Global because the static helpers test Global.mBluetoothAdapter for null
        // before touching the GATT client.
        Global.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        Global.mBluetoothAdapter = Global.bluetoothManager.getAdapter();
        while(!stopBLEService){
            if (!Global.mBluetoothAdapter.isEnabled()) {
                Timber.d("Bluetooth is NOT Enabled!");
                // enable() only starts switching the adapter on, so the check runs again on the
                // next pass until isEnabled reports true.
                Global.mBluetoothAdapter.enable();
                Timber.d("habilitat");
            }
            if(Global.CONN_connect){
                // Cleared before connecting so each raised flag gives one attempt; the receiver
                // raises it again on disconnect, which makes the loop reconnect within about one
                // TEMPS period.
                Global.CONN_connect=false;
                connect(Global.BLE_ADDRESS);
                Timber.d("Connecting ... " + Global.BLE_ADDRESS);
            }
            // Sets the delay between passes, so a connect request waits up to TEMPS ms before it
            // is served.
            SystemClock.sleep(TEMPS);
        }
    }

    /**
     * Reuses stopService so the loop ends and the GATT client is released when the service is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
    }

    /**
     * Static so other classes can stop the service; the flag ends the worker loop on its next
     * pass, and the connection is then dropped and released.
     */
    public static void stopService(){
        stopBLEService=true;
        // Disconnect runs before close because close sets mBluetoothGatt to null, after which
        // disconnect would return early.
        disconnect();
        close();
        Timber.d("stopped");
    }


    /**
     * Does nothing without an adapter or GATT client; the resulting state change arrives later
     * through onConnectionStateChange.
     */
    public static void disconnect() {
        if (Global.mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.d("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Releases the GATT client; setting the field to null lets connect and the helpers see that no
     * connection exists.
     */
    public static void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Returns false when the adapter or address is missing, when reconnecting the held client
     * fails, or when no device is returned; otherwise returns true, even for an unbonded device
     * where no connection is attempted.
     */
    public boolean connect(final String address) {
        if (Global.mBluetoothAdapter == null || address == null) {
            Timber.d("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Dropping the reference while disconnected makes the reuse branch below fail, so a fresh
        // connectGatt follows.
        if(mConnectionState==STATE_DISCONNECTED){
            mBluetoothGatt=null;
        }
        // Reuse only happens for the same address with a held client, i.e. after an earlier
        // connect whose state is not yet DISCONNECTED.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Timber.d("Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }
        final BluetoothDevice device = Global.mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Timber.d("Device not found.  Unable to connect.");
            return false;
        }else{
            // Only bonded devices get a GATT connection; for any other bond state the method marks
            // the link as down and still returns true.
            if(device.getBondState() != BluetoothDevice.BOND_BONDED){
                Global.BLE_CONNECTED = false;
            }else{
                // autoConnect is true, so the platform connects when the device becomes available
                // instead of failing after a short attempt.
                mBluetoothGatt = device.connectGatt(this, true, mGattCallback);
                Timber.d("Trying to create a new connection.");
                mBluetoothDeviceAddress = address;
                mConnectionState = STATE_CONNECTING;
                // One registration per new connection; the DISCONNECTED branch of the receiver
                // unregisters it, so the next connect can register again.
                registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
        }
        return true;
    }


    /**
     * Sends a bare intent for the action; the receiver registered in connect handles it.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * EXTRA_DATA defaults to "No Door" and is replaced only when the first byte is 0x10 ("Door
     * Opened") or 0x01 ("Door Closed"); a null or empty value, or any other first byte, keeps the
     * default.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        byte[] values = characteristic.getValue();
        intent.putExtra(EXTRA_DATA, "No Door");
        if (values != null && values.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(values.length);
            for(byte byteChar : values) {
                stringBuilder.append(String.format("%02X ", byteChar));
            }
            if(values[0]==0x10){
                intent.putExtra(EXTRA_DATA, "Door Opened");
            }else if(values[0]==0x01){
                intent.putExtra(EXTRA_DATA, "Door Closed");
            }
        }
        sendBroadcast(intent);
    }

    /**
     * Walks the discovered services, builds name/UUID maps per service and characteristic, and
     * records every characteristic in Global.mGattCharacteristics; a null list means no client, so
     * it disconnects instead.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        Timber.d("DisplayGattServices");
        if (gattServices == null) {
            disconnect();
            return;
        }
        String uuid = null;
        String unknownServiceString = "unknow service";
        String unknownCharaString = "unknow characteristc";
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData
                = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Replaced on each call; entry i holds the characteristics of service i in the order
        // getServices returned them.
        Global.mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();
            // Global.lookup is given the UUID and a fallback string, which serves as the name when
            // the UUID is not recognised.
            currentServiceData.put(
                    LIST_NAME, Global.lookup(uuid, unknownServiceString));
            currentServiceData.put(LIST_UUID, uuid);
            gattServiceData.add(currentServiceData);

            ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                    new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas =
                    new ArrayList<BluetoothGattCharacteristic>();
            Timber.d(gattService.getUuid().toString() + "");
            // Loops through available Characteristics
            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                HashMap<String, String> currentCharaData = new HashMap<String, String>();
                uuid = gattCharacteristic.getUuid().toString();
                currentCharaData.put(
                        LIST_NAME, Global.lookup(uuid, unknownCharaString));
                currentCharaData.put(LIST_UUID, uuid);
                gattCharacteristicGroupData.add(currentCharaData);
                Timber.d(gattCharacteristic.getUuid().toString() + "");
                // The cases compare against the lowercase form that UUID.toString produces, so the
                // Global constants must use that form to match.
                switch(gattCharacteristic.getUuid().toString()){
                    case Global.MU_01_STNGS:
                        // This method runs twice per discovery, once from onServicesDiscovered and
                        // once from the broadcast receiver; when the same object is seen again no
                        // second read is queued.
                        if (Global.MU_01_STNGS_CHARA != gattCharacteristic) {
                            Global.MU_01_STNGS_CHARA = gattCharacteristic;
                            // Finding the settings characteristic marks the link as usable; it is
                            // stored but not read.
                            Global.BLE_CONNECTED = true;
                        }
                        break;
                    case Global.MU_02_RIDE:
                        if (Global.MU_02_RIDE_CHARA != gattCharacteristic) {
                            Global.MU_02_RIDE_CHARA = gattCharacteristic;
                            // readCharacteristic queues the request; with four new characteristics
                            // the first read starts at once and the other three wait for the
                            // onCharacteristicRead chain.
                            readCharacteristic(Global.MU_02_RIDE_CHARA);
                        }
                        break;
                    case Global.MU_03_TOTAL:
                        if (Global.MU_03_TOTAL_CHARA != gattCharacteristic) {
                            Global.MU_03_TOTAL_CHARA = gattCharacteristic;
                            readCharacteristic(Global.MU_03_TOTAL_CHARA);
                        }
                        break;
                    case Global.MU_04_BATT1:
                        if (Global.MU_04_BATT1_CHARA != gattCharacteristic) {
                            Global.MU_04_BATT1_CHARA = gattCharacteristic;
                            readCharacteristic(Global.MU_04_BATT1_CHARA);
                        }
                        break;
                    case Global.MU_05_BATT2:
                        if (Global.MU_05_BATT2_CHARA != gattCharacteristic) {
                            Global.MU_05_BATT2_CHARA = gattCharacteristic;
                            readCharacteristic(Global.MU_05_BATT2_CHARA);
                        }
                        break;
                }
            }
            Global.mGattCharacteristics.add(charas);
            gattCharacteristicData.add(gattCharacteristicGroupData);
        }
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    //connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Only records the state and rebroadcasts it; the receiver does the follow-up work, such
        // as service discovery or teardown, on the main thread.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                broadcastUpdate(ACTION_GATT_CONNECTED);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        // On success both broadcasts the event and processes the services directly, and the
        // receiver processes them again on the broadcast.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Timber.d( "onServicesDiscovered received: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                displayGattServices(getSupportedGattServices());
            } else {
                Timber.d("onServicesDiscovered received: " + status);
            }
        }

        //gets reply from write descriptor
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Timber.d("onDescriptorWrite");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.d("Callback: wrote GATT Descriptor succesfully.");
            } else {
                Timber.d("Callback: Error writing GATT Descriptor: " + status);
            }
            // The head is removed whether or not the write succeeded, so a failed descriptor does
            // not stall the queues.
            descriptorWriteQueueS.remove();  //pop the item that we just finishing writing
            //if there is more to write, do it!
            if (characteristicWriteQueue.size() > 0) {
                if (characteristicWriteQueue.element() != null) {
                    mBluetoothGatt.writeCharacteristic(characteristicWriteQueue.element());
                }
            } else if (descriptorWriteQueueS.size() > 0) {
                Timber.d("left " + descriptorWriteQueueS.size());
                if (descriptorWriteQueueS.element() != null) {
                    setCharacteristicNotificationNQ(descriptorWriteQueueS.element(),true);
                }
            } else if (characteristicReadQueue.size() > 0) {
                if (characteristicReadQueue.element() != null) {
                    mBluetoothGatt.readCharacteristic(characteristicReadQueue.element());
                }
            }
        }

        //gets reply from write cartacteristic
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Timber.d("onCharacterisitcWrite");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.d("Callback: wrote GATT Characteristic succesfully");
            } else {
                Timber.d("Callback: Error writing GATT Characteristic: " + status);
            }
            // The finished write is popped regardless of status, then the same priority picks the
            // next operation.
            characteristicWriteQueue.remove();  //pop the item that we just finishing writing

            //if there is more to write, do it!
            if (characteristicWriteQueue.size() > 0) {
                if (characteristicWriteQueue.element() != null) {
                    mBluetoothGatt.writeCharacteristic(characteristicWriteQueue.element());
                }
            } else if (descriptorWriteQueueS.size() > 0) {
                if (descriptorWriteQueueS.element() != null) {
                    setCharacteristicNotificationNQ(descriptorWriteQueueS.element(),true);
                }
            } else if (characteristicReadQueue.size() > 0) {
                if (characteristicReadQueue.element() != null) {
                    mBluetoothGatt.readCharacteristic(characteristicReadQueue.element());
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Timber.d("onCharacterisitcRead");
            // Popped before decoding so the next-operation check below sees the following request;
            // a failed read is skipped without decoding.
            characteristicReadQueue.remove();//pop the item that we just finishing reading
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setValues(characteristic);
                // The batteries screen rebuilds its list on this broadcast.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                Timber.d("Read: " + characteristic.getUuid().toString());
            } else {
                Timber.d("onCharactersticRead error: " + status);
            }

            // Same priority as the write callbacks: a write queued while this read was in flight
            // runs before the remaining reads.
            if (characteristicWriteQueue.size() > 0) {
                if (characteristicWriteQueue.element() != null) {
                    mBluetoothGatt.writeCharacteristic(characteristicWriteQueue.element());
                }
            } else if (descriptorWriteQueueS.size() > 0) {
                if (descriptorWriteQueueS.element() != null) {
                    setCharacteristicNotificationNQ(descriptorWriteQueueS.element(),true);
                }
            } else if (characteristicReadQueue.size() > 0) {
                if (characteristicReadQueue.element() != null) {
                    mBluetoothGatt.readCharacteristic(characteristicReadQueue.element());
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Timber.d("onCharacteristicChanged");
            // Notifications use the same decoding as reads but are not tied to any queue, so
            // nothing is popped here.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            setValues(characteristic);
        }

        // Fields are big-endian on the wire: the bytes are passed to getIntFromNbytes highest
        // index first, which treats element 0 as least significant, so bytes[0] ends up most
        // significant.
        public void setValues(BluetoothGattCharacteristic characteristic) {
            byte[] bytes = characteristic.getValue();
            try {
                Timber.d(characteristic.getUuid().toString());
                switch (characteristic.getUuid().toString()) {
                    case Global.MU_02_RIDE:
                        // Example: bytes[0]=0x01 and bytes[1]=0x2C give {0x2C,0x01} = 44 + 256 =
                        // 300, which getRunTimeFromArr splits into "5h 0min".
                        int[] hmrunTime = getRunTimeFromArr(getIntFromNbytes(new byte[]{bytes[1], bytes[0]}));
                        Global.RIDE_RUNTIME = hmrunTime[0] + "h " + hmrunTime[1] + "min";
                        Global.RIDE_DISTANCE = String.valueOf(getIntFromNbytes(new byte[]{bytes[3], bytes[2]}));
                        Global.RIDE_AVGSPEED = String.valueOf(getIntFromNbytes(new byte[]{bytes[4]}));
                        Global.RIDE_MAXSPEED = String.valueOf(getIntFromNbytes(new byte[]{bytes[5]}));
                        // Fresh values come in km, so the ride screen converts them once when needed.
                        Global.RIDE_UNITS = "Km";
                        Global.RIDE_AVGENERGY = String.valueOf(getIntFromNbytes(new byte[]{bytes[6]}));
                        // Three-byte field: bytes 7..9 with bytes[7] most significant, e.g. 0x00
                        // 0x01 0x00 gives 256.
                        Global.RIDE_ENERGYUSED = String.valueOf(getIntFromNbytes(new byte[]{bytes[9], bytes[8], bytes[7]}));
                        // Bytes 10..15 set faultCodes 0..42 in blocks of eight, one block per
                        // byte.
                        obtainFaultCodesFromByte(bytes[10], 1);
                        obtainFaultCodesFromByte(bytes[11], 2);
                        obtainFaultCodesFromByte(bytes[12], 3);
                        obtainFaultCodesFromByte(bytes[13], 4);
                        obtainFaultCodesFromByte(bytes[14], 5);
                        obtainFaultCodesFromByte(bytes[15], 6);
                        break;
                    case Global.MU_03_TOTAL:
                        // Three-byte minute count split into hours and minutes, e.g. 0x00 0x01
                        // 0x2C gives 300 and "5h 0min".
                        int[] hmtotalruntime = getRunTimeFromArr(getIntFromNbytes(new byte[]{bytes[2], bytes[1], bytes[0]}));
                        Global.TOTAL_RUNTIME = hmtotalruntime[0] + "h " + hmtotalruntime[1] + "min";
                        Global.TOTAL_ODOMETER = String.valueOf(getIntFromNbytes(new byte[]{bytes[5], bytes[4], bytes[3]}));
                        Global.TOTAL_AVGSPEED = String.valueOf(getIntFromNbytes(new byte[]{bytes[6]}));
                        Global.TOTAL_AVGENERGY = String.valueOf(getIntFromNbytes(new byte[]{bytes[7]}));
                        // Four-byte field summed in an int: a top byte (bytes[8]) of 0x80 or more
                        // wraps the result to a negative value.
                        Global.TOTAL_ENERGYUSED = String.valueOf(getIntFromNbytes(new byte[]{bytes[11], bytes[10], bytes[9], bytes[8]}));
                        Global.TOTAL_SERVICEDUE = String.valueOf(getIntFromNbytes(new byte[]{bytes[13], bytes[12]}));
                        Global.TOTAL_UNITS = "Km";
                        break;
                    case Global.MU_04_BATT1:
                        Global.BAT1_SOC = String.valueOf(getIntFromNbytes(new byte[]{bytes[0]}));
                        // Two-byte value in tenths, e.g. bytes[1]=0x01 and bytes[2]=0xF4 give 500
                        // and the string "50.0".
                        Global.BAT1_VOLTAGE = Float.toString(getIntFromNbytes(new byte[]{bytes[2], bytes[1]}) / 10f);
                        Global.BAT1_CAPACITY = Float.toString(getIntFromNbytes(new byte[]{bytes[4], bytes[3]}) / 10f);
                        Global.BAT1_ENERGY = String.valueOf(getIntFromNbytes(new byte[]{bytes[6], bytes[5]}));
                        Global.BAT1_CYCLES = String.valueOf(getIntFromNbytes(new byte[]{bytes[8], bytes[7]}));
                        Global.BAT1_DAYS = String.valueOf(getIntFromNbytes(new byte[]{bytes[9]}));
                        // Integer division truncates, e.g. 1234 becomes "123".
                        Global.BAT1_KM = String.valueOf((getIntFromNbytes(new byte[]{bytes[12], bytes[11], bytes[10]})) / 10);
                        break;
                    case Global.MU_05_BATT2:
                        Global.BAT2_SOC = String.valueOf(getIntFromNbytes(new byte[]{bytes[0]}));
                        Global.BAT2_VOLTAGE = Float.toString(getIntFromNbytes(new byte[]{bytes[2], bytes[1]}) / 10f);
                        Global.BAT2_CAPACITY = Float.toString(getIntFromNbytes(new byte[]{bytes[4], bytes[3]}) / 10f);
                        Global.BAT2_ENERGY = String.valueOf(getIntFromNbytes(new byte[]{bytes[6], bytes[5]}));
                        Global.BAT2_CYCLES = String.valueOf(getIntFromNbytes(new byte[]{bytes[8], bytes[7]}));
                        Global.BAT2_DAYS = String.valueOf(getIntFromNbytes(new byte[]{bytes[9]}));
                        Global.BAT2_KM = String.valueOf((getIntFromNbytes(new byte[]{bytes[12], bytes[11], bytes[10]})) / 10);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // colByte 1..6 selects a block of faultCodes starting at (colByte-1)*8, and bit k of val
        // sets entry base+k active or inactive; e.g. val 0x05 with colByte 2 activates entries 8
        // and 10 and clears 9 and 11..15.
        private void obtainFaultCodesFromByte(byte val, int colByte) {
            try {
                Timber.d("FaultCodes: " + colByte + " value -> " + String.valueOf(val));
                switch (colByte) {
                    case 1:
                        // val is sign-extended to int, but bit 7 stays set for negative bytes, so
                        // the 0x0080 test is correct for every byte value.
                        if ((val & 0x0001) == 0x0001) {
                            Global.faultCodes[0].setActive(true);
                        } else Global.faultCodes[0].setActive(false);
                        if ((val & 0x0002) == 0x0002) {
                            Global.faultCodes[1].setActive(true);
                        } else Global.faultCodes[1].setActive(false);
                        if ((val & 0x0004) == 0x0004) {
                            Global.faultCodes[2].setActive(true);
                        } else  Global.faultCodes[2].setActive(false);
                        if ((val & 0x0008) == 0x0008) {
                            Global.faultCodes[3].setActive(true);
                        } else  Global.faultCodes[3].setActive(false);
                        if ((val & 0x0010) == 0x0010) {
                            Global.faultCodes[4].setActive(true);
                        } else Global.faultCodes[4].setActive(false);
                        if ((val & 0x0020) == 0x0020) {
                            Global.faultCodes[5].setActive(true);
                        } else  Global.faultCodes[5].setActive(false);
                        if ((val & 0x0040) == 0x0040) {
                            Global.faultCodes[6].setActive(true);
                        } else  Global.faultCodes[6].setActive(false);
                        if ((val & 0x0080) == 0x0080) {
                            Global.faultCodes[7].setActive(true);
                        } else  Global.faultCodes[7].setActive(false);
                        break;
                    case 2:
                        if ((val & 0x0001) == 0x0001) {
                            Global.faultCodes[8].setActive(true);
                        } else Global.faultCodes[8].setActive(false);
                        if ((val & 0x0002) == 0x0002) {
                            Global.faultCodes[9].setActive(true);
                        } else Global.faultCodes[9].setActive(false);
                        if ((val & 0x0004) == 0x0004) {
                            Global.faultCodes[10].setActive(true);
                        } else  Global.faultCodes[10].setActive(false);
                        if ((val & 0x0008) == 0x0008) {
                            Global.faultCodes[11].setActive(true);
                        } else  Global.faultCodes[11].setActive(false);
                        if ((val & 0x0010) == 0x0010) {
                            Global.faultCodes[12].setActive(true);
                        } else Global.faultCodes[12].setActive(false);
                        if ((val & 0x0020) == 0x0020) {
                            Global.faultCodes[13].setActive(true);
                        } else  Global.faultCodes[13].setActive(false);
                        if ((val & 0x0040) == 0x0040) {
                            Global.faultCodes[14].setActive(true);
                        } else  Global.faultCodes[14].setActive(false);
                        if ((val & 0x0080) == 0x0080) {
                            Global.faultCodes[15].setActive(true);
                        } else  Global.faultCodes[15].setActive(false);
                        break;
                    case 3:
                        if ((val & 0x0001) == 0x0001) {
                            Global.faultCodes[16].setActive(true);
                        } else Global.faultCodes[16].setActive(false);
                        if ((val & 0x0002) == 0x0002) {
                            Global.faultCodes[17].setActive(true);
                        } else Global.faultCodes[17].setActive(false);
                        if ((val & 0x0004) == 0x0004) {
                            Global.faultCodes[18].setActive(true);
                        } else  Global.faultCodes[18].setActive(false);
                        if ((val & 0x0008) == 0x0008) {
                            Global.faultCodes[19].setActive(true);
                        } else  Global.faultCodes[19].setActive(false);
                        if ((val & 0x0010) == 0x0010) {
                            Global.faultCodes[20].setActive(true);
                        } else Global.faultCodes[20].setActive(false);
                        if ((val & 0x0020) == 0x0020) {
                            Global.faultCodes[21].setActive(true);
                        } else  Global.faultCodes[21].setActive(false);
                        if ((val & 0x0040) == 0x0040) {
                            Global.faultCodes[22].setActive(true);
                        } else  Global.faultCodes[22].setActive(false);
                        if ((val & 0x0080) == 0x0080) {
                            Global.faultCodes[23].setActive(true);
                        } else  Global.faultCodes[23].setActive(false);
                        break;
                    case 4:
                        if ((val & 0x0001) == 0x0001) {
                            Global.faultCodes[24].setActive(true);
                        } else Global.faultCodes[24].setActive(false);
                        if ((val & 0x0002) == 0x0002) {
                            Global.faultCodes[25].setActive(true);
                        } else Global.faultCodes[25].setActive(false);
                        if ((val & 0x0004) == 0x0004) {
                            Global.faultCodes[26].setActive(true);
                        } else  Global.faultCodes[26].setActive(false);
                        if ((val & 0x0008) == 0x0008) {
                            Global.faultCodes[27].setActive(true);
                        } else  Global.faultCodes[27].setActive(false);
                        if ((val & 0x0010) == 0x0010) {
                            Global.faultCodes[28].setActive(true);
                        } else Global.faultCodes[28].setActive(false);
                        if ((val & 0x0020) == 0x0020) {
                            Global.faultCodes[29].setActive(true);
                        } else  Global.faultCodes[29].setActive(false);
                        if ((val & 0x0040) == 0x0040) {
                            Global.faultCodes[30].setActive(true);
                        } else  Global.faultCodes[30].setActive(false);
                        if ((val & 0x0080) == 0x0080) {
                            Global.faultCodes[31].setActive(true);
                        } else  Global.faultCodes[31].setActive(false);
                        break;
                    case 5:
                        if ((val & 0x0001) == 0x0001) {
                            Global.faultCodes[32].setActive(true);
                        } else Global.faultCodes[32].setActive(false);
                        if ((val & 0x0002) == 0x0002) {
                            Global.faultCodes[33].setActive(true);
                        } else Global.faultCodes[33].setActive(false);
                        if ((val & 0x0004) == 0x0004) {
                            Global.faultCodes[34].setActive(true);
                        } else  Global.faultCodes[34].setActive(false);
                        if ((val & 0x0008) == 0x0008) {
                            Global.faultCodes[35].setActive(true);
                        } else  Global.faultCodes[35].setActive(false);
                        if ((val & 0x0010) == 0x0010) {
                            Global.faultCodes[36].setActive(true);
                        } else Global.faultCodes[36].setActive(false);
                        if ((val & 0x0020) == 0x0020) {
                            Global.faultCodes[37].setActive(true);
                        } else  Global.faultCodes[37].setActive(false);
                        if ((val & 0x0040) == 0x0040) {
                            Global.faultCodes[38].setActive(true);
                        } else  Global.faultCodes[38].setActive(false);
                        if ((val & 0x0080) == 0x0080) {
                            Global.faultCodes[39].setActive(true);
                        } else  Global.faultCodes[39].setActive(false);
                        break;
                    // Only bits 0..2 are used in the sixth byte, giving entries 40..42; higher
                    // bits are ignored, as is any colByte outside 1..6.
                    case 6:
                        if ((val & 0x0001) == 0x0001) {
                            Global.faultCodes[40].setActive(true);
                        } else Global.faultCodes[40].setActive(false);
                        if ((val & 0x0002) == 0x0002) {
                            Global.faultCodes[41].setActive(true);
                        } else Global.faultCodes[41].setActive(false);
                        if ((val & 0x0004) == 0x0004) {
                            Global.faultCodes[42].setActive(true);
                        } else  Global.faultCodes[42].setActive(false);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Splits a minute count into {hours, minutes}, e.g. 125 gives {2, 5}.
        private int[] getRunTimeFromArr(int val) {
            final int[] org = {0, 0};
            int hour = val / 60;
            int min = val % 60;
            org[0] = hour;
            org[1] = min;
            return org;
        }

        // Treats element 0 as least significant and adds 256 to negative bytes so each counts as
        // 0..255; e.g. {(byte)0xFF, 0x01} gives 255 + 256 = 511.
        private int getIntFromNbytes(final byte[] array) {
            int result = 0;
            int shift = 1;
            for (int i = 0; i < array.length; i++) {
                // Shift is 1, 256, 65536 and 16777216 for indexes 0..3, which is the longest input
                // any caller passes.
                if (i != 0) shift = 1 << (8 * i); //it takes a integer and in position i put the i*8bit left shift
                int num = 0;
                if (array[i] < 0) {
                    num = (256 + array[i]);
                } else num = array[i];
                result += num * shift;
                Timber.d("array ->" + num);
            }
            Timber.d("result -> " + result);
            return result;
        }

        // Adding 0x100 forces three hex digits so dropping the first leaves a zero-padded pair,
        // e.g. 0x0A gives "10a" then "0a"; the output is lowercase.
        public String getHexString(byte[] b) throws Exception {
            String result = "";
            for (int i = 0; i < b.length; i++) {
                result +=
                        Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
            }
            return result;
        }

        // Integer.parseInt throws NumberFormatException for text that is not valid hex.
        public int HexToDec(String hex) {
            return Integer.parseInt(hex, 16);
        }

        // Codes below 32 and from 127 to 160 inclusive become "n/a", e.g. 10 gives "n/a" and 65
        // gives "A".
        public String CheckCode(int code) {
            String myChar = Character.toString ((char) code);
            String string = "";
            // Show only if it's in the printable character range
            if (code < 32 || (code > 126 && code < 161)) {
                string = "n/a";
            } else {
                string = myChar;
            }
            return string;
        }

        // Turns each hex pair into one character through CheckCode, e.g. "4142" gives "AB" and
        // odd-length "141" is padded to "0141", giving "n/aA".
        public String convertHexToString(final String hexValue) {
            String result = "";
            String theHex = hexValue;

            // Add a leading 0 if string length is uneven
            if (theHex.length() % 2 == 1) {
                theHex = "0" + theHex;
            }
            for (int i = 0; i < theHex.length() - 1; i += 2) {

                final String output = theHex.substring(i, (i + 2));
                final int decimal = Integer.parseInt(output, 16);
                final String outputAsChar = CheckCode(decimal);
                // Add the result to an ongoing String, non printable codes as "n/a"
                result += outputAsChar;
            }
            return result;
        }

    };

    /**
     * Static entry point for reads: without a connection the request is dropped, not queued;
     * otherwise it starts at once only when it is the sole queued operation of any kind.
     */
    public static void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (Global.mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.d("BluetoothAdapter not initialized");
            return;
        }
        // Queued before the start check, so the size test of 1 means this request is the only
        // pending read.
        characteristicReadQueue.add(characteristic);//Put the value you want to read into Queue
        if ((characteristicReadQueue.size() == 1) && (descriptorWriteQueueS.size() == 0) &&
                (characteristicWriteQueue.size() == 0)) {
            try {
                mBluetoothGatt.readCharacteristic(characteristic);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the characteristic by UUID string inside Global.MU_SERVICE, enables local
     * notifications, then writes the client configuration descriptor; that write completes in
     * onDescriptorWrite, which pops descriptorWriteQueueS.
     */
    public void setCharacteristicNotificationNQ(String characteristic, boolean enabled) {
        if (Global.mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.d("BluetoothAdapter not initialized");
            return;
        }
        UUID sUUID = UUID.fromString(Global.MU_SERVICE);
        BluetoothGattCharacteristic mCharacteristic =
                mBluetoothGatt.getService(sUUID).getCharacteristic(UUID.fromString(characteristic));
        mBluetoothGatt.setCharacteristicNotification(mCharacteristic, enabled);

        BluetoothGattDescriptor descriptor =
                mCharacteristic.getDescriptor(UUID.fromString(Global.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
            Timber.d("noti");
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (Global.mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.d("BluetoothAdapter not initialized");
            return;
        }
    }

    /**
     * Writes a single byte to the named characteristic of Global.MU_SERVICE; a missing connection,
     * service or characteristic returns quietly without queueing.
     */
    public static void writeValueToUUID(String characteristic, byte values) {
        if (Global.mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.d( "BluetoothAdapter not initialized");
            return;
        }
        UUID sUUID = UUID.fromString(Global.MU_SERVICE);
        BluetoothGattService mService = mBluetoothGatt.getService(sUUID);
        if (mService == null) {
            Timber.d("Service es null");
            return;
        }
        BluetoothGattCharacteristic mCharacteristic =
                mService.getCharacteristic(UUID.fromString(characteristic));
        if (mCharacteristic == null) {
            Timber.d("characteristic es null");
            return;
        }
        mCharacteristic.setValue(new byte[]{values});
        characteristicWriteQueue.add(mCharacteristic);
        // Starts the write only when it is the sole pending operation; otherwise a completion
        // callback starts it, and writes go before descriptors and reads.
        if ((characteristicReadQueue.size() == 0) && (descriptorWriteQueueS.size() == 0) &&
                (characteristicWriteQueue.size() == 1)) {
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * Builds a 7-byte settings value: byte 0 units, bytes 1..4 the low 32 bits of unixtime most
     * significant first, byte 5 restrip, byte 6 dashboard; each int keeps only its low 8 bits.
     */
    public static void writeValueToUUIDSTNGS(int units, long unixtime, int restrip, int dashboard) {
        if (Global.mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.d( "BluetoothAdapter not initialized");
            return;
        }
        UUID sUUID = UUID.fromString(Global.MU_SERVICE);
        BluetoothGattService mService = mBluetoothGatt.getService(sUUID);
        if (mService == null) {
            Timber.d("Service es null");
            return;
        }
        BluetoothGattCharacteristic mCharacteristic =
                mService.getCharacteristic(UUID.fromString(Global.MU_01_STNGS));
        if (mCharacteristic == null) {
            Timber.d("characteristic es null");
            return;
        }
        Timber.d(" units: " + units + " unixtime: " + unixtime + " restrip: " + restrip + " dashboard: " + dashboard);
        byte[] v = new byte[7];
        v[0] = (byte) units;
        // E.g. unixtime 0x12345678 gives bytes 0x12 0x34 0x56 0x78; bits above 32 are dropped.
        v[1] = (byte) ((unixtime & 0xff000000L) >> 24);
        v[2] = (byte) ((unixtime & 0x00ff0000L) >> 16);
        v[3] = (byte) ((unixtime & 0x0000ff00L) >> 8);
        v[4] = (byte) (unixtime & 0x000000ffL);
        v[5] = (byte) restrip;
        v[6] = (byte) dashboard;
        mCharacteristic.setValue(v);
        characteristicWriteQueue.add(mCharacteristic);
        // Same start rule as writeValueToUUID, so settings writes keep their place in the write
        // queue.
        if ((characteristicReadQueue.size() == 0) && (descriptorWriteQueueS.size() == 0) &&
                (characteristicWriteQueue.size() == 1)) {
            mBluetoothGatt.writeCharacteristic(mCharacteristic);
        }
    }

    /**
     * Returns null without a client, which makes displayGattServices disconnect.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * Registered in connect and runs on the main thread, turning the callback's broadcasts into
     * discovery, characteristic setup and teardown.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Timber.d("BROADCAST " + action);
            if (ACTION_GATT_CONNECTED.equals(action)) {
                Timber.d( "CONNECTED - OK");
                Global.BLE_CONNECTED = true;
                Global.BLE_STATS_SENT=false;
                // The result arrives in onServicesDiscovered, which starts the characteristic
                // lookup.
                mBluetoothGatt.discoverServices();
            } else if (ACTION_GATT_DISCONNECTED.equals(action)) {
                Timber.d( "DISCONNECTED");
                // Unregistered first because the next connect registers the receiver again,
                // keeping one registration per connection.
                unregisterReceiver(mGattUpdateReceiver);
                disconnect();
                close();
                // Operations in flight on the closed client never complete, so a stale head would
                // block the start checks (size 0 or 1) for every later request.
                descriptorWriteQueueS.clear();
                characteristicReadQueue.clear();
                characteristicWriteQueue.clear();
                Global.BLE_CONNECTED = false;
                mConnectionState = STATE_DISCONNECTED;
                // The worker loop sees this flag within about one TEMPS period and reconnects to
                // the same address.
                Global.CONN_connect=true;
                stopBLEService=false;
                Timber.d("ADRESS: " + Global.BLE_ADDRESS);
            } else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Timber.d( "SERVICES DISCOVERED");
                // Second processing of the same services; the identity checks in
                // displayGattServices prevent duplicate reads.
                displayGattServices(getSupportedGattServices());
            } else if (ACTION_DATA_AVAILABLE.equals(action)) {
                Timber.d( "DATA AVAILABLE");

            }
        }
    };

    /**
     * Lists the four actions this class broadcasts so the receiver registered in connect gets
     * every event.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

}
