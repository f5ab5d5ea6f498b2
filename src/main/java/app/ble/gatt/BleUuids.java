/*
 * Holds three GATT characteristic UUIDs as static constants, each parsed once by UUID.fromString
 * in the static initializer when the class is first loaded.
 */
package app.ble.gatt;

import java.util.UUID;

public class BleUuids {
    // Optical pen notify chars.
    public static final UUID opticalPenNotifyCharUuid;

    // Local storage write chars.
    public static final UUID localStorageWriteCharUuid;

    // OTA process char.
    public static final UUID otaProcessCharUuid;

    static {
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        // The fields are static and final, so this block must assign each exactly once, and a
        // malformed string would make UUID.fromString throw during class initialization.
        opticalPenNotifyCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f100-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f102-0000-1000-8000-00805f9b34fb");
        localStorageWriteCharUuid = UUID.fromString("0000f101-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f200-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000f201-0000-1000-8000-00805f9b34fb");
        otaProcessCharUuid = UUID.fromString("0000f202-0000-1000-8000-00805f9b34fb");
    }
}
