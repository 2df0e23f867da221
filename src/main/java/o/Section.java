/*
 * Receives device state change callbacks and ignores every one of them.
 */
package o;

public final class Section implements wy.DeviceStateReceiver {
    @Override
    public final void onDeviceStateChange(ww deviceState) {
    }
}
