/*
 * Runnable that makes the engine's processor either write or read the driver, as chosen by the
 * flag at construction, then logs and calls RemoteActionCompatParcelizer on the driver's
 * IconCompatParcelizer result.
 */
package o;

public class StopWorkRunnable implements Runnable {
    private static final String TAG = LogUtil.write("StopWorkRunnable");
    private final Engine endpoint;
    private final ChromeCcdSerialDriver driver;
    private final boolean shouldWrite;

    public StopWorkRunnable(Engine engine, ChromeCcdSerialDriver driver, boolean shouldWrite) {
        this.endpoint = engine;
        this.driver = driver;
        this.shouldWrite = shouldWrite;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.shouldWrite) {
            this.endpoint.getProcessor().write(this.driver);
        } else {
            this.endpoint.getProcessor().read(this.driver);
        }
        LogUtil.write();
        this.driver.IconCompatParcelizer().RemoteActionCompatParcelizer();
    }
}
