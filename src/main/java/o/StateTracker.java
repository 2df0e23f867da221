/*
 * Stores each new state in a holder and passes two kinds on to an adapter: IconCompatParcelizer
 * states as they are, CustomActionResultReceiver states as their read() value. Other kinds are
 * only stored.
 */
package o;

public class StateTracker implements CdcAcmSerialDriver {
    private final KotlinJsonAdapter<CdcAcmSerialDriver.write.IconCompatParcelizer> adapter = KotlinJsonAdapter.IconCompatParcelizer();
    private final FloatingActionButton$BaseBehavior<CdcAcmSerialDriver.write> state = new FloatingActionButton$BaseBehavior<>();

    public void updateState(CdcAcmSerialDriver.write newState) {
        this.state.IconCompatParcelizer(newState);
        if (newState instanceof CdcAcmSerialDriver.write.IconCompatParcelizer) {
            this.adapter.MediaBrowserCompat$CustomActionResultReceiver((CdcAcmSerialDriver.write.IconCompatParcelizer) newState);
        } else if (newState instanceof CdcAcmSerialDriver.write.CustomActionResultReceiver) {
            this.adapter.IconCompatParcelizer(((CdcAcmSerialDriver.write.CustomActionResultReceiver) newState).read());
        }
    }

    public StateTracker() {
        // Field initializers run before this body, so both fields exist when the first state is
        // pushed.
        updateState(CdcAcmSerialDriver.write);
    }
}
