package internal;

import android.bluetooth.BluetoothDevice;

/**
 * Receives what a Bluetooth connection manager ({@link BtManagerBase}) reports, on the manager's
 * handler.
 */
public interface ManagerListener {

    /** The manager is connected to [device]. */
    void onConnected(BluetoothDevice device);

    /** The connection was closed or lost. */
    void onDisconnected();

    /** The connected device gave its name. */
    void onDeviceName(String name);

    /** The connected device sent [data]. */
    void onData(byte[] data);

    /** The user closed the device chooser without choosing. */
    void onSelectionCancelled();
}
