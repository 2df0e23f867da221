/*
 * Defers a configure call until the task runs: run then fetches the controller from the stored
 * BytesDriver and hands it the stored configuration and callback.
 */
package o;

public class ConfigureTask implements Runnable {

    private BytesDriver bytesDriver;
    private DriverConfiguration driver;
    private androidx.work.WorkerParameters.CustomActionResultReceiver callback;

    public ConfigureTask(BytesDriver bytesDriver, DriverConfiguration configuration, androidx.work.WorkerParameters.CustomActionResultReceiver callback) {
        this.bytesDriver = bytesDriver;
        this.driver = configuration;
        this.callback = callback;
    }

    @Override
    public void run() {
        bytesDriver.getController().configure(this.driver, this.callback);
    }
}
