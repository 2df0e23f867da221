package internal;

/**
 * What a Bluetooth connection manager ({@link BtManagerBase}) keeps between its connections: the
 * address of the device it last connected to.
 */
public interface ManagerContext {

    /** @return address of the device last connected to, empty or null if none */
    String getLastDeviceAddress();

    /** Keep [address] as the device last connected to. */
    void setLastDeviceAddress(String address);
}
