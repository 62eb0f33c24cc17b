// Stands in for ConnectError of the light's connect SDK (device.connect.sdk), which is not served.
package device.connect.sdk.error;

/**
 * Why no device was found; the reason is the message.
 */
public class ConnectError extends Exception {
    public ConnectError(String message) {
        super(message);
    }
}
