package internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.Arrays;

/**
 * Base of a Bluetooth connection manager: the device's adapter, the stored last device and the
 * reports to its {@link ManagerListener}, posted on the manager's handler.
 */
public abstract class BtManagerBase {

    /** A device tried within this time (ms) is not tried again automatically. */
    private static final long RECONNECT_DELAY = 30000L;

    /** The device's Bluetooth adapter, null if the device has none. */
    public static BluetoothAdapter adapter;

    protected final ManagerContext ctx;
    protected final Handler handler;
    protected final ManagerListener listener;
    private String deviceName;

    public BtManagerBase(ManagerContext ctx, Handler h, ManagerListener l) {
        this.ctx = ctx;
        this.handler = h;
        this.listener = l;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** @return true when the device has Bluetooth and it is on */
    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Connect to a device: the last one, else one the user picks. */
    public abstract void selectDevice(Context context);

    /** Close the connection. */
    public abstract void disconnect();

    /**
     * @param lastConnectTime time of the last connection attempt, 0 if none
     * @return address of the last connected device, null when none or when it was tried recently
     */
    protected String readLastDeviceAddress(long lastConnectTime) {
        if (lastConnectTime > 0 && System.currentTimeMillis() - lastConnectTime < RECONNECT_DELAY) {
            return null;
        }
        return ctx.getLastDeviceAddress();
    }

    /** @return name the connected device gave, null if none yet */
    public String getDeviceName() {
        return deviceName;
    }

    protected void setDeviceName(String name) {
        deviceName = name;
        handler.post(() -> listener.onDeviceName(name));
    }

    /** Report [length] bytes of [buf] from [offset] as data of the device. */
    protected void sendBytes(int offset, int length, byte[] buf) {
        final byte[] data = Arrays.copyOfRange(buf, offset, offset + length);
        handler.post(() -> listener.onData(data));
    }

    protected void onDeviceConnected(BluetoothDevice device) {
        ctx.setLastDeviceAddress(device.getAddress());
        handler.post(() -> listener.onConnected(device));
    }

    protected void onDisconnected() {
        handler.post(listener::onDisconnected);
    }

    /** The user closed the device chooser. */
    public void cancelSelection() {
        handler.post(listener::onSelectionCancelled);
    }
}
