/*
 * Holds one device address string, readable through the public field or getAddress.
 */
package app.ble.gatt;

public class DeviceAddress {
    public String address;

    public DeviceAddress(String deviceAddress) {
        this.address = deviceAddress;
    }

    public String getAddress() {
        return this.address;
    }
}
