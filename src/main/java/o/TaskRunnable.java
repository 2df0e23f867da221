/*
 * Defers a setEnabled call with the stored flag to the delegate that
 * MeasurementTaskHost.getDelegate returns for the stored host.
 */
package o;

final class TaskRunnable implements Runnable {
    final MeasurementTaskHost host;
    final boolean flag;

    @Override
    public final void run() {
        MeasurementTaskHost.getDelegate(host).setEnabled(flag);
    }

    TaskRunnable(MeasurementTaskHost measurementTaskHost, boolean z) {
        host = measurementTaskHost;
        flag = z;
    }
}
