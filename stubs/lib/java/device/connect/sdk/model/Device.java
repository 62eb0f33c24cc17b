// Stands in for Device of the light's connect SDK (device.connect.sdk), which is not served.
package device.connect.sdk.model;

import com.vise.baseble.model.BluetoothLeDevice;

/**
 * A light that was found, carrying its Bluetooth device.
 */
public class Device {
    private final BluetoothLeDevice deviceData;

    public Device(BluetoothLeDevice deviceData) {
        this.deviceData = deviceData;
    }

    public BluetoothLeDevice getDeviceData() {
        return deviceData;
    }
}
