package o;

/**
 * Device state changes are received and ignored, because the callback body is empty.
 */
public final class Section implements AccessResult.Listener {
    @Override
    public final void onDeviceStateChanged(DeviceState deviceState) {
    }
}
