// Stands in for ConnectCallback of the light's connect SDK (device.connect.sdk), which is not served.
package device.connect.sdk.callback;

import device.connect.sdk.error.ConnectError;
import device.connect.sdk.model.Device;

public interface ConnectCallback {
    void onConnected(Device device);

    void onFailed(ConnectError error);

    /**
     * Whether the phone's Bluetooth is switched on.
     */
    void onStatusChanged(boolean enabled);
}
