// The app's BLE helper: one GATT connection a light, written to through its registered characteristic.
package com.appkit.core.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.vise.baseble.common.PropertyType;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The first registerProperty of a device opens its GATT connection, and the first after it drops
 * opens a new one. Writes made before its services are discovered wait, and all writes go out one
 * at a time, in order.
 */
public class BleManager {
    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot each build a
     * manager.
     */
    private static BleManager instance;
    /**
     * Application context from init; connection() passes it to connectGatt, so init must run
     * before the first call that reaches connection().
     */
    private Context context;
    /**
     * Keyed by device address and guarded by the manager's lock, which both connection() and the
     * disconnect callback take.
     */
    private final Map<String, Connection> connections = new HashMap<>();

    private BleManager() {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Names the service, characteristic and (for notify, may be null) descriptor used for type.
     */
    public void registerProperty(BluetoothLeDevice device, PropertyType type, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        // The array order service, characteristic, descriptor is what characteristic() and
        // applyNotify read back by index 0, 1 and 2.
        connection(device).register(type, new UUID[]{serviceUuid, characteristicUuid, descriptorUuid});
    }

    public void setNotify(BluetoothLeDevice device, boolean enable) {
        connection(device).setNotify(enable);
    }

    public void writeData(BluetoothLeDevice device, byte[] data) {
        connection(device).write(data);
    }

    /**
     * Any of the three public methods reaches here, so a call for an address with no entry starts
     * connectGatt with autoConnect false, and the new Connection receives its callbacks.
     */
    private synchronized Connection connection(BluetoothLeDevice device) {
        Connection connection = connections.get(device.getAddress());
        if (connection == null) {
            connection = new Connection(device.getAddress());
            connections.put(device.getAddress(), connection);
            device.getDevice().connectGatt(context, false, connection);
        }
        return connection;
    }

    private class Connection extends BluetoothGattCallback {
        private final String address;
        /**
         * Registering the same type again replaces its UUIDs.
         */
        private final Map<PropertyType, UUID[]> properties = new EnumMap<>(PropertyType.class);
        /**
         * Bytes waiting for the write characteristic, sent oldest first by writeNext.
         */
        private final ArrayDeque<byte[]> pending = new ArrayDeque<>();
        /**
         * Set only after a successful service discovery and cleared on disconnect; while it is
         * null, characteristic() returns null, which holds back writes and notify setup.
         */
        private BluetoothGatt gatt;
        /**
         * Stays null until setNotify is called, so applyNotify does nothing before the caller has
         * chosen on or off.
         */
        private Boolean notify;
        /**
         * True while one characteristic write is outstanding; onCharacteristicWrite clears it, so
         * only one write is in flight at a time.
         */
        private boolean writing;

        Connection(String address) {
            this.address = address;
        }

        synchronized void register(PropertyType type, UUID[] uuids) {
            properties.put(type, uuids);
            // A registration can arrive after discovery, so it tries the notify setup and the
            // queue at once.
            applyNotify();
            writeNext();
        }

        synchronized void setNotify(boolean enable) {
            notify = enable;
            applyNotify();
        }

        synchronized void write(byte[] data) {
            pending.add(data);
            writeNext();
        }

        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Characteristics can be looked up only after discovery, and onServicesDiscovered
                // continues from there.
                gatt.discoverServices();
            } else {
                // the light dropped: the next registerProperty connects again
                this.gatt = null;
                writing = false;
                gatt.close();
                synchronized (BleManager.this) {
                    // The two-argument remove drops the entry only if it still maps to this
                    // object, so a newer connection for the address is kept. The lock order is
                    // Connection then manager; connection() takes no Connection lock while it
                    // holds the manager lock.
                    connections.remove(address, this);
                }
            }
        }

        @Override
        public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery leaves gatt null, so queued writes stay queued.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            this.gatt = gatt;
            applyNotify();
            writeNext();
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any completion, whatever its status, frees the slot for the next queued entry.
            writing = false;
            writeNext();
        }

        private BluetoothGattCharacteristic characteristic(PropertyType type) {
            UUID[] uuids = properties.get(type);
            // Null when services are not yet discovered, the type is not registered, or the device
            // lacks the service.
            BluetoothGattService service = gatt == null || uuids == null ? null : gatt.getService(uuids[0]);
            return service == null ? null : service.getCharacteristic(uuids[1]);
        }

        private void applyNotify() {
            BluetoothGattCharacteristic characteristic = characteristic(PropertyType.PROPERTY_NOTIFY);
            if (characteristic == null || notify == null) return;
            gatt.setCharacteristicNotification(characteristic, notify);
            // Without a descriptor, only the local notification flag changes and nothing is
            // written to the device.
            UUID descriptorUuid = properties.get(PropertyType.PROPERTY_NOTIFY)[2];
            BluetoothGattDescriptor descriptor = descriptorUuid == null ? null : characteristic.getDescriptor(descriptorUuid);
            if (descriptor != null) {
                descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        private void writeNext() {
            BluetoothGattCharacteristic characteristic = characteristic(PropertyType.PROPERTY_WRITE);
            // Each of these early returns is retried later by register, onServicesDiscovered,
            // onCharacteristicWrite or the next write.
            if (characteristic == null || writing || pending.isEmpty()) return;
            writing = true;
            characteristic.setValue(pending.poll());
            // A false return means no write was started and no onCharacteristicWrite will follow,
            // so the flag is cleared to let the next trigger send.
            if (!gatt.writeCharacteristic(characteristic)) {
                writing = false;
            }
        }
    }
}
