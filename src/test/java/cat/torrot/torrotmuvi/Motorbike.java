package cat.torrot.torrotmuvi;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import cat.torrot.torrotmuvi.global.Global;

import java.util.List;
import java.util.UUID;

/**
 * Test helper: the motorbike's side, played only through Robolectric's Bluetooth shadows. It bonds
 * the device, and once the app has opened a GATT connection it offers the motorbike's service with
 * its five characteristics and reports the connection.
 */
public class Motorbike {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final byte[] RIDE = {0x00, 0x7D, 0x01, 0x2C, 35, 70, 40, 0x00, 0x05, (byte) 0xDC, 0x01, 0, 0, 0, 0, 0x02};
    public static final byte[] TOTAL = {0x00, 0x01, 0x2C, 0x00, 0x4E, 0x20, 30, 45, 0x00, 0x00, 0x03, (byte) 0xE8, 0x09, (byte) 0xC4};
    public static final byte[] BATT1 = {95, 0x01, (byte) 0xF4, 0x00, (byte) 0x96, 0x04, 0x4C, 0x00, 0x64, 2, 0x00, 0x03, 0x66};
    public static final byte[] BATT2 = {90, 0x01, (byte) 0x9C, 0x00, 0x78, 0x04, (byte) 0xB0, 0x00, 0x69, 3, 0x00, 0x02, (byte) 0x80};

    public final BluetoothDevice device;
    public final BluetoothGattService service = new BluetoothGattService(UUID.fromString(Global.MU_SERVICE),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);

    public Motorbike(Context context) {
        device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        add(Global.MU_01_STNGS, new byte[7]);
        add(Global.MU_02_RIDE, RIDE);
        add(Global.MU_03_TOTAL, TOTAL);
        add(Global.MU_04_BATT1, BATT1);
        add(Global.MU_05_BATT2, BATT2);
    }

    private void add(String uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(value);
        service.addCharacteristic(c);
    }

    public BluetoothGattCharacteristic characteristic(String uuid) {
        return service.getCharacteristic(UUID.fromString(uuid));
    }

    /** The newest GATT connection the app opened, or null. */
    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** Waits for the app to open a GATT connection, then answers it. */
    public boolean connect(AppDriver app, int connections) {
        if (!app.waitFor(() -> shadowOf(device).getBluetoothGatts().size() >= connections, 5000)) return false;
        shadowOf(gatt()).addDiscoverableService(service);
        shadowOf(gatt()).notifyConnection(ADDRESS);
        return app.waitFor(() -> Global.BLE_CONNECTED, 5000);
    }
}
