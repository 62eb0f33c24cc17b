// Stands in for DeviceManager of the light's connect SDK (device.connect.sdk), which is not served:
// finds the light among the Bluetooth devices the phone is bonded with, by its name.
package device.connect.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.vise.baseble.model.BluetoothLeDevice;

import java.util.Set;

import device.connect.sdk.callback.ConnectCallback;
import device.connect.sdk.error.ConnectError;
import device.connect.sdk.model.Device;

public class DeviceManager {
    private static DeviceManager instance;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Calls back on the calling thread: onStatusChanged with whether Bluetooth is on, then
     * onConnected with the first bonded device called deviceName, or onFailed when the phone has
     * no Bluetooth or no such device. Opening the GATT connection is left to the user of the
     * device.
     */
    public void connect(String deviceName, ConnectCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.onFailed(new ConnectError("Bluetooth is not available"));
            return;
        }
        callback.onStatusChanged(adapter.isEnabled());
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices != null) {
            for (BluetoothDevice device : bondedDevices) {
                if (deviceName.equals(device.getName())) {
                    callback.onConnected(new Device(new BluetoothLeDevice(device)));
                    return;
                }
            }
        }
        callback.onFailed(new ConnectError("No bonded device named " + deviceName));
    }
}
